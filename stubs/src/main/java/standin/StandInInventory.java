// Stand-in for the Paper server's inventories: a type, a title and its slots.
package standin;

import java.util.Arrays;
import java.util.StringJoiner;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInInventory implements PlayerInventory {
    public final InventoryHolder holder;
    public final String type;
    public final Component title;
    public final ItemStack[] items;

    public StandInInventory(InventoryHolder holder, String type, int size, Component title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        items = new ItemStack[size];
    }

    @Override public void setItem(int index, ItemStack item) { items[index] = item; }
    @Override public int firstEmpty() { return Arrays.asList(items).indexOf(null); }
    /**
     * Every slot is returned, whereas Bukkit's getStorageContents may leave out slots that are not
     * storage, such as armor or result slots.
     */
    @Override public ItemStack[] getStorageContents() { return items.clone(); }
    @Override public InventoryHolder getHolder() { return holder; }

    @Override public String toString() {
        StringJoiner filled = new StringJoiner(", ", ": ", "").setEmptyValue("");
        for (int i = 0; i < items.length; i++) if (items[i] != null) filled.add(i + "=" + items[i]);
        return type + ", " + items.length + " Plätze, \"" + ((TextComponent) title).content() + "\"" + filled;
    }
}

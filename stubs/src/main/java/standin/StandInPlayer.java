// Stand-in for the Paper server's player: permissions, 36 storage slots, an ender chest and the inventory open on screen.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public final class StandInPlayer extends StandInEntity implements Player {
    private final String name;
    private final UUID id;
    public boolean online, op;
    public GameMode gameMode = GameMode.SURVIVAL;
    public final Set<String> granted = new HashSet<>();
    public final List<String> messages = new ArrayList<>();
    /**
     * The holder is null here, while on Paper a player's inventory returns the player as its
     * holder and also has armour and off-hand slots.
     */
    public final StandInInventory inventory = new StandInInventory(null, "PLAYER", 36, Component.text("Inventar"));
    public final StandInInventory enderChest = new StandInInventory(null, "ENDER_CHEST", 27, Component.text("Ender Chest"));
    /** The inventory on screen; the player's own when nothing else is open. */
    public StandInInventory open = inventory;

    StandInPlayer(StandInServer server, String name) {
        super(server, new Location(0, 64, 0));
        this.name = name;
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A click on a slot of the open inventory: the item is taken unless a listener cancelled the click. */
    public void click(int slot) {
        if (server.fire(new InventoryClickEvent(open)).isCancelled()) { server.log(name + ": Klick abgebrochen"); return; }
        server.log(name + " nimmt " + open.items[slot]);
        open.items[slot] = null;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    /**
     * Always true here, unlike Paper, which gives false on a player's first join.
     */
    @Override public boolean hasPlayedBefore() { return true; }
    @Override public void sendMessage(String message) { messages.add(message); server.log("[" + name + "] " + message); }

    @Override public boolean hasPermission(String node) {
        // Ops pass every node here, even nodes whose default is false or not-op, which Paper
        // denies to ops.
        return op || granted.contains(node) || server.permissions.getOrDefault(node, false);
    }

    @Override public GameMode getGameMode() { return gameMode; }
    @Override public StandInInventory getInventory() { return inventory; }
    @Override public StandInInventory getEnderChest() { return enderChest; }
    @Override public InventoryView getOpenInventory() { StandInInventory top = open; return () -> top; }

    /**
     * No InventoryOpenEvent is fired here, unlike Paper, where a listener can cancel the opening.
     */
    @Override public InventoryView openInventory(Inventory inventory) {
        open = (StandInInventory) inventory;
        server.log(name + " öffnet " + open);
        return getOpenInventory();
    }

    @Override public void closeInventory() {
        if (open != inventory) server.log(name + " schließt " + open.type);
        open = inventory;
    }

    private InventoryView station(String type, int size, String title) {
        return openInventory(new StandInInventory(null, type, size, Component.text(title)));
    }

    @Override public InventoryView openWorkbench(Location l, boolean force) { return station("WORKBENCH", 10, "Crafting"); }
    @Override public InventoryView openAnvil(Location l, boolean force) { return station("ANVIL", 3, "Repair & Name"); }
    @Override public InventoryView openGrindstone(Location l, boolean force) { return station("GRINDSTONE", 3, "Repair & Disenchant"); }
    @Override public InventoryView openLoom(Location l, boolean force) { return station("LOOM", 4, "Loom"); }
    @Override public InventoryView openSmithingTable(Location l, boolean force) { return station("SMITHING", 4, "Upgrade Gear"); }
    @Override public InventoryView openStonecutter(Location l, boolean force) { return station("STONECUTTER", 2, "Stonecutter"); }
    @Override public InventoryView openCartographyTable(Location l, boolean force) { return station("CARTOGRAPHY", 3, "Cartography Table"); }
    @Override public InventoryView openEnchanting(Location l, boolean force) { return station("ENCHANTING", 2, "Enchant"); }
}

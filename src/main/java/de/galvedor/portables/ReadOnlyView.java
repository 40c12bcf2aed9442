/*
 * A read-only inventory view for the offline ender chest: the view is the holder of its own
 * inventory, Guard cancels every click and drag while such an inventory is on top, and closeAll
 * closes the views still open when the addon stops.
 */
package de.galvedor.portables;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Schreibgeschützte Kopie eines Inventars, z.B. der Enderchest eines Offline-Spielers. */
final class ReadOnlyView implements InventoryHolder {

    private Inventory inventory;

    private ReadOnlyView() {}

    /** Leeres Inventar mit Größe und Titel, das als schreibgeschützt erkannt wird. */
    static Inventory create(int size, String title) {
        ReadOnlyView view = new ReadOnlyView();
        view.inventory = Bukkit.createInventory(view, size, Component.text(title));
        return view.inventory;
    }

    @Override
    public Inventory getInventory() { return inventory; }

    /** Schließt die offene Ansicht jedes Spielers. */
    static void closeAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof ReadOnlyView) player.closeInventory();
        }
    }

    /** Bricht Klicks und Ziehen ab, solange eine Ansicht oben liegt, auch Shift-Klicks aus dem eigenen Inventar. */
    static final class Guard implements Listener {

        @EventHandler
        public void onClick(InventoryClickEvent event) {
            if (event.getInventory().getHolder() instanceof ReadOnlyView) event.setCancelled(true);
        }

        @EventHandler
        public void onDrag(InventoryDragEvent event) {
            if (event.getInventory().getHolder() instanceof ReadOnlyView) event.setCancelled(true);
        }
    }
}

// Stand-in for Bukkit's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends InventoryInteractEvent {
    /**
     * Carries only the top inventory, without Bukkit's view, slot or click.
     */
    public InventoryClickEvent(Inventory top) { super(top); }
}

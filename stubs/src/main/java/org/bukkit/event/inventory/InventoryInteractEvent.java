// Stand-in for Bukkit's InventoryInteractEvent: an action in an open inventory that a listener may cancel.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public abstract class InventoryInteractEvent {
    private final Inventory inventory;
    private boolean cancelled;

    protected InventoryInteractEvent(Inventory top) { inventory = top; }

    /** The inventory on top of the view. */
    public Inventory getInventory() { return inventory; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}

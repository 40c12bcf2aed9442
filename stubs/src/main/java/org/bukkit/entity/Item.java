// Stand-in for Bukkit's Item, an item stack lying in the world.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    int getPickupDelay();
    UUID getThrower();
    UUID getOwner();
    ItemStack getItemStack();
}

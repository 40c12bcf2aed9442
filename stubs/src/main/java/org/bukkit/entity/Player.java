// Stand-in for Paper's Player, with the HumanEntity members the addon calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends Entity, CommandSender, OfflinePlayer {
    GameMode getGameMode();
    PlayerInventory getInventory();
    Inventory getEnderChest();
    InventoryView getOpenInventory();
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    InventoryView openWorkbench(Location location, boolean force);
    InventoryView openAnvil(Location location, boolean force);
    InventoryView openGrindstone(Location location, boolean force);
    InventoryView openLoom(Location location, boolean force);
    InventoryView openSmithingTable(Location location, boolean force);
    InventoryView openStonecutter(Location location, boolean force);
    InventoryView openCartographyTable(Location location, boolean force);
    InventoryView openEnchanting(Location location, boolean force);
}

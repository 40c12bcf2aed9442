// Stand-in for Paper's Server: only the members the addon reaches, directly or through Bukkit.
package org.bukkit;

import java.nio.file.Path;
import java.util.Collection;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public interface Server {
    Path getLevelDirectory();
    Player getPlayer(UUID id);
    Player getPlayerExact(String name);
    OfflinePlayer getOfflinePlayerIfCached(String name);
    OfflinePlayer[] getOfflinePlayers();
    Collection<? extends Player> getOnlinePlayers();
    Inventory createInventory(InventoryHolder holder, int size, Component title);
}

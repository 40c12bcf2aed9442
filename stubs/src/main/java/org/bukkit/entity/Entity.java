// Stand-in for Bukkit's Entity.
package org.bukkit.entity;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.util.Vector;

public interface Entity {
    Location getLocation();
    boolean isDead();
    void setVelocity(Vector velocity);
    List<Entity> getNearbyEntities(double x, double y, double z);
}

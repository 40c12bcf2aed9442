// Stand-in for Bukkit's Location: a point in the stand-in server's one world.
package org.bukkit;

/**
 * Has no world, yaw or pitch, unlike Bukkit's Location.
 */
public class Location {
    private double x, y, z;

    public Location(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Location add(double x, double y, double z) {
        this.x += x; this.y += y; this.z += z;
        return this;
    }

    public double distanceSquared(Location o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public Location clone() { return new Location(x, y, z); }

    @Override
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}

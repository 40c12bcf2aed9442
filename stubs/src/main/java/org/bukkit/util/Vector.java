// Stand-in for Bukkit's Vector.
package org.bukkit.util;

import java.util.Locale;

public class Vector {
    private final double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    /**
     * Rounds to three decimals, unlike Bukkit's plain comma-joined text.
     */
    @Override
    public String toString() { return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", x, y, z); }
}

// Stand-in for org.bukkit.util.EulerAngle (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.util;

public class EulerAngle {
    public static final EulerAngle ZERO = new EulerAngle(0, 0, 0);
    private final double x, y, z;
    public EulerAngle(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    @Override public boolean equals(Object o) { return o instanceof EulerAngle a && a.x == x && a.y == y && a.z == z; }
    @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }
}

// Stand-in for org.bukkit.util.Vector (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.util;

public class Vector implements Cloneable {
    protected double x, y, z;
    public Vector() { }
    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setX(double x) { this.x = x; return this; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector setZ(double z) { this.z = z; return this; }
    public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
    @Override public Vector clone() { return new Vector(x, y, z); }
    /**
     * Components must match exactly; Bukkit's Vector counts them equal when they differ by less
     * than a small epsilon.
     */
    @Override public boolean equals(Object o) { return o instanceof Vector v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }
    @Override public String toString() { return x + "," + y + "," + z; }
}

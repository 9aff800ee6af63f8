// Stand-in for org.bukkit.Location (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0f, 0f); }
    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }
    public World getWorld() { return world; }
    public void setWorld(World world) { this.world = world; }
    public Block getBlock() { return world.getBlockAt(this); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }
    public void setZ(double z) { this.z = z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public float getYaw() { return yaw; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public float getPitch() { return pitch; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    /**
     * Spigot throws IllegalArgumentException when the two locations are in different worlds; this
     * stub adds the coordinates without checking worlds, and so do subtract(Location) and
     * distanceSquared.
     */
    public Location add(Location o) { return add(o.x, o.y, o.z); }
    public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }
    public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public Location subtract(Location o) { return add(-o.x, -o.y, -o.z); }
    public double distanceSquared(Location o) { double a = x - o.x, b = y - o.y, c = z - o.z; return a * a + b * b + c * c; }
    public double distance(Location o) { return Math.sqrt(distanceSquared(o)); }
    public Vector toVector() { return new Vector(x, y, z); }
    /** Unit vector of the yaw/pitch direction (Minecraft convention: yaw 0 = +z, pitch 90 = down). */
    public Vector getDirection() {
        double ry = Math.toRadians(yaw), rp = Math.toRadians(pitch), xz = Math.cos(rp);
        return new Vector(-xz * Math.sin(ry), -Math.sin(rp), xz * Math.cos(ry));
    }

    @Override public Location clone() {
        try { return (Location) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); }
    }
    /**
     * Spigot's equals and hashCode also compare yaw and pitch, but here two locations that differ
     * only in facing are equal.
     */
    @Override public boolean equals(Object o) {
        if (!(o instanceof Location l)) return false;
        return java.util.Objects.equals(world, l.world) && Double.doubleToLongBits(x) == Double.doubleToLongBits(l.x)
                && Double.doubleToLongBits(y) == Double.doubleToLongBits(l.y) && Double.doubleToLongBits(z) == Double.doubleToLongBits(l.z);
    }
    @Override public int hashCode() {
        return java.util.Objects.hash(world, x, y, z);
    }
    @Override public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }
}

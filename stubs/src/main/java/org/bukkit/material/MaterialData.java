// Stand-in for org.bukkit.material.MaterialData (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.material;

import org.bukkit.Material;

/** Legacy (pre-1.13) data of an ItemStack: material plus the damage/data byte. */
public class MaterialData {
    private final Material type;
    private final byte data;
    public MaterialData(Material type, byte data) { this.type = type; this.data = data; }
    public Material getItemType() { return type; }
    public byte getData() { return data; }
    @Override public boolean equals(Object o) { return o instanceof MaterialData m && m.type == type && m.data == data; }
    @Override public int hashCode() { return type.hashCode() * 31 + data; }
    @Override public String toString() { return type + "(" + data + ")"; }
}

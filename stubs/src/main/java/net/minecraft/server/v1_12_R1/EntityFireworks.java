// Stand-in for net.minecraft.server.v1_12_R1.EntityFireworks (CraftBukkit v1_12_R1), only what org.dorrenor.v1_12_R1.VersionUtils calls; compile-only.
package net.minecraft.server.v1_12_R1;

public class EntityFireworks extends Entity {
    public int expectedLifespan;

    public EntityFireworks(World world, double x, double y, double z, ItemStack item) { throw new UnsupportedOperationException(); }
}

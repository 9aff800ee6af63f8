// Stand-in for net.minecraft.server.v1_16_R2.EntityFireworks (CraftBukkit v1_16_R2), only what org.dorrenor.v1_16_R2.VersionUtils calls; compile-only.
package net.minecraft.server.v1_16_R2;

public class EntityFireworks extends Entity {
    public int expectedLifespan;

    /**
     * Always throws; the real constructor creates the rocket at x, y, z.
     */
    public EntityFireworks(World world, double x, double y, double z, ItemStack item) { throw new UnsupportedOperationException(); }
}

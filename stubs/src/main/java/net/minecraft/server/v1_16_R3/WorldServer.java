// Stand-in for net.minecraft.server.v1_16_R3.WorldServer (CraftBukkit v1_16_R3), only what org.dorrenor.v1_16_R3.VersionUtils calls; compile-only.
package net.minecraft.server.v1_16_R3;

public abstract class WorldServer extends World {
    /**
     * Always throws; the real method adds the entity to the world.
     */
    public boolean addEntity(Entity entity) { throw new UnsupportedOperationException(); }
}

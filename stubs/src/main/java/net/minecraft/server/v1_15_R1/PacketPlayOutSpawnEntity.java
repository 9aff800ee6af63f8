// Stand-in for net.minecraft.server.v1_15_R1.PacketPlayOutSpawnEntity (CraftBukkit v1_15_R1), only the constructor org.dorrenor.v1_15_R1.VersionUtils calls; compile-only.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutSpawnEntity implements Packet<Object> {
    /**
     * Always throws; the real constructor builds a spawn packet from the entity.
     */
    public PacketPlayOutSpawnEntity(Entity entity) { throw new UnsupportedOperationException(); }
}

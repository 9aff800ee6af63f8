// Stand-in for net.minecraft.server.v1_13_R2.PacketPlayOutSpawnEntity (CraftBukkit v1_13_R2), only the constructor org.dorrenor.v1_13_R2.VersionUtils calls; compile-only.
package net.minecraft.server.v1_13_R2;

public class PacketPlayOutSpawnEntity implements Packet<Object> {
    public PacketPlayOutSpawnEntity(Entity entity, int objectType) { throw new UnsupportedOperationException(); }
}

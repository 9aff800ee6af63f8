// Stand-in for net.minecraft.server.v1_13_R2.Packet (CraftBukkit v1_13_R2), only what org.dorrenor.v1_13_R2.VersionUtils calls; compile-only.
package net.minecraft.server.v1_13_R2;

public interface Packet<T> {
}

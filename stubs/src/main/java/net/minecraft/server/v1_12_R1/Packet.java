// Stand-in for net.minecraft.server.v1_12_R1.Packet (CraftBukkit v1_12_R1), only what org.dorrenor.v1_12_R1.VersionUtils calls; compile-only.
package net.minecraft.server.v1_12_R1;

public interface Packet<T> {
}

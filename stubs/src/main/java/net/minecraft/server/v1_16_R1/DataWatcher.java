// Stand-in for net.minecraft.server.v1_16_R1.DataWatcher (CraftBukkit v1_16_R1), the type Entity.getDataWatcher() returns; compile-only.
package net.minecraft.server.v1_16_R1;

public class DataWatcher {
}

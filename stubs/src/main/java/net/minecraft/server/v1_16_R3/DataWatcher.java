// Stand-in for net.minecraft.server.v1_16_R3.DataWatcher (CraftBukkit v1_16_R3), the type Entity.getDataWatcher() returns; compile-only.
package net.minecraft.server.v1_16_R3;

public class DataWatcher {
}

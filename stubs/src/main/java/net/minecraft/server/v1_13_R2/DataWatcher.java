// Stand-in for net.minecraft.server.v1_13_R2.DataWatcher (CraftBukkit v1_13_R2), the type Entity.getDataWatcher() returns; compile-only.
package net.minecraft.server.v1_13_R2;

public class DataWatcher {
}

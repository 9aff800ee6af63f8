// Stand-in for net.minecraft.server.v1_15_R1.EntityPlayer (CraftBukkit v1_15_R1), only what org.dorrenor.v1_15_R1.VersionUtils calls; compile-only.
package net.minecraft.server.v1_15_R1;

public abstract class EntityPlayer extends Entity {
    public PlayerConnection playerConnection;
}

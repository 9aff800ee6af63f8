// Stand-in for net.minecraft.server.v1_16_R2.EntityPlayer (CraftBukkit v1_16_R2), only what org.dorrenor.v1_16_R2.VersionUtils calls; compile-only.
package net.minecraft.server.v1_16_R2;

public abstract class EntityPlayer extends Entity {
    public PlayerConnection playerConnection;
}

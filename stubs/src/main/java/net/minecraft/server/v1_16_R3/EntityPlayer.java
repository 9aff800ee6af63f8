// Stand-in for net.minecraft.server.v1_16_R3.EntityPlayer (CraftBukkit v1_16_R3), only what org.dorrenor.v1_16_R3.VersionUtils calls; compile-only.
package net.minecraft.server.v1_16_R3;

public abstract class EntityPlayer extends Entity {
    public PlayerConnection playerConnection;
}

// Stand-in for net.minecraft.world.item.ItemStack (Spigot mappings of v1_21_R4), the type CraftItemStack.asNMSCopy returns; compile-only.
package net.minecraft.world.item;

public final class ItemStack {
}

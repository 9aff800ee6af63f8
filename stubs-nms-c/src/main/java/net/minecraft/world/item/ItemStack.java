// Stand-in for net.minecraft.world.item.ItemStack (Spigot mappings, group C of adapters.md: v1_21_R4), the type CraftItemStack.asNMSCopy returns; compile-only.
package net.minecraft.world.item;

public final class ItemStack {
}

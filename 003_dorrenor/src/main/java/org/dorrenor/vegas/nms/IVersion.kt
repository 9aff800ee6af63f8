/*
 * Declares the per-version operations on server internals: entity ids and spawning, a firework
 * shown to one player, and string NBT tags on items.
 */
package org.dorrenor.vegas.nms

import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

// What every org.dorrenor.<version>.VersionUtils does with the server's own classes
interface IVersion {
	fun getEntityId(entity: Any?): Int
	fun addEntity(loc: Location, entity: Any?)
	fun getEntityBack(entity: Any): Any
	fun createFireWork(player: Player, loc: Location, firework: ItemStack)
	fun setNBTTag(item: ItemStack, tag: String, value: String): ItemStack
	fun getNBTValueByTag(item: ItemStack, tagName: String): String?
}

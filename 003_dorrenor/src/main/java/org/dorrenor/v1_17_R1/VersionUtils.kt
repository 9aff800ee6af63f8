/*
 * Maps the plugin's IVersion calls onto this server build's internal classes by casting entity
 * arguments to Entity and unwrapping worlds, players and item stacks from their CraftBukkit
 * wrappers. createFireWork shows a firework to one player through packets alone, without adding it
 * to any world.
 */
package org.dorrenor.v1_17_R1

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity
import net.minecraft.server.level.WorldServer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.projectile.EntityFireworks
import org.bukkit.Location
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftItemStack
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.nms.IVersion

class VersionUtils : IVersion {
  /**
   * Throws if the location has no world, because world is asserted non-null before the cast.
   */
  private fun getWorld(loc: Location): WorldServer {
    return (loc.world!! as CraftWorld).handle
  }


  /**
   * The player must be a CraftPlayer, and the packet goes through its handle's b field to that
   * player only.
   */
  private fun sendPacket(player: Player?, packet: Packet<*>) {
    (player as CraftPlayer).handle.b.sendPacket(packet)
  }

  override fun getEntityId(entity: Any?) : Int {
    return (entity as Entity).id
  }

  override fun addEntity(loc: Location, entity: Any?) {
    getWorld(loc).addEntity(entity as Entity)
  }

  override fun getEntityBack(entity: Any) : Any {
    return (entity as Entity).bukkitEntity
  }

  override fun createFireWork(player: Player, loc: Location, firework: ItemStack) {
    // The entity is built against the world but never added to it, so only the packets below make
    // it visible.
    val fireworks = EntityFireworks(getWorld(loc), loc.x, loc.y, loc.z, CraftItemStack.asNMSCopy(firework))

    sendPacket(player, PacketPlayOutSpawnEntity(fireworks))
    fireworks.f = 0

    // Sent after field f is set to 0, and followed by the status and destroy packets in this
    // order.
    sendPacket(player, PacketPlayOutEntityMetadata(this.getEntityId(fireworks), fireworks.dataWatcher, false))
    sendPacket(player, PacketPlayOutEntityStatus(fireworks, 17.toByte()))
    sendPacket(player, PacketPlayOutEntityDestroy(getEntityId(fireworks)))
  }

  /**
   * Tags an internal copy, leaving the passed item unchanged, so callers must use the returned
   * stack.
   */
  override fun setNBTTag(item: ItemStack, tag: String, value: String): ItemStack {
    val stack = CraftItemStack.asNMSCopy(item)

    val nbtCompound = stack.orCreateTag
    nbtCompound.setString(tag, value)
    stack.tag = nbtCompound

    return CraftItemStack.asCraftMirror(stack)
  }

  override fun getNBTValueByTag(item: ItemStack, tagName: String): String? {
    // Null only when the item has no tag at all; a missing key in an existing tag is left to
    // getString.
    val nbtCompound = CraftItemStack.asNMSCopy(item).tag ?: return null

    return nbtCompound.getString(tagName)
  }

}

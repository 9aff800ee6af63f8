/*
 * Implements IVersion against the v1_21_R2 server classes. It shows a firework burst to a single
 * player by sending packets straight to that player, adds server entities to a world, and reads or
 * writes string values in an item's persistent data container. The private getWorld and sendPacket
 * helpers turn Bukkit objects into their server-side handles. setNBTTag and getNBTValueByTag build
 * their keys the same way from the Vegas plugin instance, so a value written under one tag string
 * is read back with the same string.
 */
package org.dorrenor.v1_21_R2

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity
import net.minecraft.server.level.WorldServer
import net.minecraft.server.network.ServerCommonPacketListenerImpl
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.projectile.EntityFireworks
import org.bukkit.Location
import org.bukkit.NamespacedKey
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_21_R2.inventory.CraftItemStack
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.nms.IVersion

class VersionUtils : IVersion {

    /**
     * Throws if the location has no world, and the cast fails for any world that is not a
     * CraftWorld.
     */
    private fun getWorld(loc: Location): WorldServer = (loc.world!! as CraftWorld).handle
    private fun sendPacket(player: Player, packet: Packet<*>) {
        (player as CraftPlayer).let { craftPlayer ->
            (craftPlayer.handle.f as ServerCommonPacketListenerImpl).b(packet)
        }
    }

    /**
     * Takes Any? so callers need no server types; the cast throws on null or on anything that is
     * not a server Entity.
     */
    override fun getEntityId(entity: Any?): Int = (entity as Entity).ar()

    override fun addEntity(loc: Location, entity: Any?) {
        getWorld(loc).b(entity as Entity)
    }

    /**
     * Returns the Bukkit wrapper, so callers can go back to the Bukkit API.
     */
    override fun getEntityBack(entity: Any): Any = (entity as Entity).bukkitEntity

    override fun createFireWork(player: Player, loc: Location, firework: ItemStack) {
        // The entity is only used to build packets and is never added to the world, so the server
        // never ticks it and only this player sees it.
        EntityFireworks(getWorld(loc), loc.x, loc.y, loc.z, CraftItemStack.asNMSCopy(firework)).let {
            // Spawn goes first so the client knows the entity id before the metadata, status and
            // destroy packets refer to it.
            sendPacket(player, PacketPlayOutSpawnEntity(it.ar(), it.cG(), loc.x, loc.y, loc.z, it.dM(), it.dO(), it.aq(), 1, it.dz(), it.cA().toDouble()))
            it.e = 0
            // Metadata is sent before the status packet, so the client already has the entity's
            // data when the burst plays.
            sendPacket(player, PacketPlayOutEntityMetadata(getEntityId(it), it.au().b()))
            // status 17 makes the client play the firework burst
            sendPacket(player, PacketPlayOutEntityStatus(it, 17))
            // Removes the client-side entity right after the burst, so nothing stays on the
            // player's screen.
            sendPacket(player, PacketPlayOutEntityDestroy(getEntityId(it)))
        }
    }

    override fun setNBTTag(item: ItemStack, tag: String, value: String): ItemStack {
        // The key is namespaced by this plugin, so the same tag under another namespace is a
        // different key.
        val nmsTypeString = NamespacedKey(Vegas.instance, tag)
        val meta = item.itemMeta!!
        val data = meta.persistentDataContainer
        data.set(nmsTypeString, PersistentDataType.STRING, value)
        // Bukkit's itemMeta returns a copy, so it must be written back or the stored value is
        // lost.
        item.itemMeta = meta
        return item
    }

    override fun getNBTValueByTag(item: ItemStack, tagName: String): String? {
        val nmsTypeString = NamespacedKey(Vegas.instance, tagName)

        // A missing key and a stored empty string both give null. For example, after
        // setNBTTag(item, "id", "") this returns null. An item without meta throws.
        return item.itemMeta!!.persistentDataContainer.getOrDefault(nmsTypeString, PersistentDataType.STRING, "").ifEmpty { null }
    }
}

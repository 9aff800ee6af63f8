/*
 * Bridges the plugin's IVersion calls to server internals: entity ids, placing entities in a
 * world, mapping back to Bukkit entities, a per-player firework, and string tags on items. Each
 * entity method casts its argument to the server Entity type and throws ClassCastException for
 * anything else. Both tag methods key values by a NamespacedKey under Vegas.instance, so a name
 * written by setNBTTag is found by getNBTValueByTag.
 */
package org.dorrenor.v1_21_R4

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
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_21_R4.inventory.CraftItemStack
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.nms.IVersion

class VersionUtils : IVersion {

    private fun getWorld(loc: Location): WorldServer {
        // The !! throws NullPointerException when the location has no world.
        return (loc.world!! as CraftWorld).handle
    }

    private fun sendPacket(player: Player, packet: Packet<*>) {
        ((player as CraftPlayer).handle.f as ServerCommonPacketListenerImpl).b(packet)
    }

    override fun getEntityId(entity: Any?): Int {
        return (entity as Entity).ao()
    }

    override fun addEntity(loc: Location, entity: Any?) {
        getWorld(loc).b(entity as Entity)
    }

    override fun getEntityBack(entity: Any) : Any {
        return (entity as Entity).bukkitEntity
    }

    override fun createFireWork(player: Player, loc: Location, firework: ItemStack) {
        // The entity exists only to feed the packets below: it is never handed to addEntity here,
        // and all packets go to this one player.
        val fireWork = EntityFireworks(getWorld(loc),
            loc.x, loc.y, loc.z, CraftItemStack.asNMSCopy(firework)
        )
        // Spawn is sent first so that the later metadata, status and destroy packets reach a
        // client that already has this id.
        sendPacket(player, PacketPlayOutSpawnEntity(
            fireWork.ao(), fireWork.cG(), loc.x, loc.y,
            loc.z, fireWork.dL(), fireWork.dN(), fireWork.an(),
            1, fireWork.dy(), fireWork.cA() * 1.0)
        )
        fireWork.h = 0
        sendPacket(player, PacketPlayOutEntityMetadata(getEntityId(fireWork), fireWork.ar().b()))
        sendPacket(player, PacketPlayOutEntityStatus(fireWork, 17.toByte()))
        // Destroying straight after the status packet clears the entity from the client before the
        // method returns.
        sendPacket(player, PacketPlayOutEntityDestroy(getEntityId(fireWork)))
    }

    override fun setNBTTag(item: ItemStack, tag: String, value: String): ItemStack {
        val tagKey = NamespacedKey(Vegas.instance, tag)
        val itemMeta = item.itemMeta!!
        val tagContainer = itemMeta.persistentDataContainer
        tagContainer.set(tagKey, PersistentDataType.STRING, value)
        // Assigning the meta back puts the new tag on the item, and the same object is returned.
        item.itemMeta = itemMeta
        return item
    }

    override fun getNBTValueByTag(item: ItemStack, tagName: String) : String? {
        val tagKey = NamespacedKey(Vegas.instance, tagName)
        val itemMeta = item.itemMeta
        val tagContainer = itemMeta!!.persistentDataContainer
        val value = tagContainer.getOrDefault(tagKey, PersistentDataType.STRING, "")
        // The "" fallback covers a missing key, so both an absent tag and an empty stored value
        // yield null.
        if(value == "") {
            return null
        }
        return value
    }
}

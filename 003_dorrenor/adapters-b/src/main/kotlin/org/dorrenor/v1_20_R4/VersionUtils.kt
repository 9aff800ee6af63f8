/*
 * Bridges IVersion calls to server internals for one server revision. Entity methods cast untyped
 * arguments to Entity, and fireworks reach a single player only as packets. Item tags are kept in
 * the Bukkit persistent data container under keys namespaced by the plugin instance.
 */
package org.dorrenor.v1_20_R4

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
import org.bukkit.craftbukkit.v1_20_R4.CraftWorld
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_20_R4.inventory.CraftItemStack
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.nms.IVersion

@Suppress("UnstableApiUsage")
class VersionUtils: IVersion {

    private fun getWorld(loc: Location): WorldServer {
        return (loc.world as CraftWorld).handle
    }

    private fun Player.sendPacket(packet: Packet<*>) {
        ((this as CraftPlayer).handle.c as ServerCommonPacketListenerImpl).b(packet)
    }

    /**
     * A null or non-Entity argument fails the cast and throws.
     */
    override fun getEntityId(entity: Any?): Int {
        return (entity as Entity).al()
    }

    override fun addEntity(loc: Location, entity: Any?) {
        getWorld(loc).b(entity as Entity)
    }

    override fun getEntityBack(entity: Any): Any {
        return (entity as Entity).bukkitEntity
    }

    /**
     * The entity is only constructed and never passed to addEntity, so only `player` learns of it.
     * Spawn is sent first because the later packets name the entity by id, and destroy is sent
     * last.
     */
    override fun createFireWork(player: Player, loc: Location, firework: ItemStack) {
        val fireworks = EntityFireworks(
            getWorld(loc),
            loc.x,
            loc.y,
            loc.z,
            CraftItemStack.asNMSCopy(firework)
        )
        player.sendPacket(PacketPlayOutSpawnEntity(fireworks))
        fireworks.f = 0 // call life
        player.sendPacket(PacketPlayOutEntityMetadata(getEntityId(fireworks), fireworks.ap().b()))
        player.sendPacket(PacketPlayOutEntityStatus(fireworks, 17))
        player.sendPacket(PacketPlayOutEntityDestroy(getEntityId(fireworks)))
    }

    /**
     * getItemMeta returns a copy, so the edited meta is assigned back, and the passed `item`
     * itself is changed and returned. An item with no meta, such as air, makes the `!!` throw.
     */
    override fun setNBTTag(item: ItemStack, tag: String, value: String): ItemStack {
        // NamespacedKey throws for tag names with characters other than lowercase letters, digits
        // and . _ - /.
        val itemName = NamespacedKey(Vegas.instance, tag)
        val meta = item.itemMeta!!
        val container = meta.persistentDataContainer
        container.set(itemName, PersistentDataType.STRING, value)
        item.itemMeta = meta
        return item
    }

    override fun getNBTValueByTag(item: ItemStack, tagName: String): String? {
        val itemName = NamespacedKey(Vegas.instance, tagName)
        val meta = item.itemMeta!!
        val container = meta.persistentDataContainer
        // A missing key reads as the empty default, which ifEmpty turns into null. A stored empty
        // string is therefore also reported as null.
        return container.getOrDefault(itemName, PersistentDataType.STRING, "").ifEmpty { null }
    }
}

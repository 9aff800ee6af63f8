/*
 * Bridges IVersion calls to server internals for one server revision by casting Bukkit objects to
 * their CraftBukkit and server types. Entity methods take untyped arguments and cast them to
 * Entity, and getEntityBack returns the Bukkit wrapper. Fireworks reach a single player only as
 * packets, and tags are set on a copy of the server item stack.
 */
package org.dorrenor.v1_20_R3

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
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftItemStack
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.nms.IVersion

class VersionUtils: IVersion {

    /**
     * Throws when the location's world is null or is not a CraftWorld.
     */
    private fun getWorld(loc: Location): WorldServer {
        return (loc.world as CraftWorld).handle
    }

    private fun Player.sendPacket(packet: Packet<*>) {
        ((this as CraftPlayer).handle.c as ServerCommonPacketListenerImpl).a(packet, null)
    }

    /**
     * A null or non-Entity argument fails the cast and throws.
     */
    override fun getEntityId(entity: Any?): Int {
        return (entity as Entity).aj()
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
        player.sendPacket(PacketPlayOutEntityMetadata(getEntityId(fireworks), fireworks.an().b()))
        player.sendPacket(PacketPlayOutEntityStatus(fireworks, 17))
        player.sendPacket(PacketPlayOutEntityDestroy(getEntityId(fireworks)))
    }

    /**
     * asNMSCopy copies the stack, so `item` stays unchanged and the tag exists only on the
     * returned mirror.
     */
    override fun setNBTTag(item: ItemStack, tag: String, value: String): ItemStack {
        val nmsItem = CraftItemStack.asNMSCopy(item)
        val compound = nmsItem.w()
        compound.a(tag, value)
        nmsItem.c(compound)
        return CraftItemStack.asCraftMirror(nmsItem)
    }

    override fun getNBTValueByTag(item: ItemStack, tagName: String): String? {
        val nbt = CraftItemStack.asNMSCopy(item).v() ?: return null
        return nbt.l(tagName)
    }
}

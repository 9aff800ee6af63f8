/*
 * Implements IVersion against the server's internal classes and keeps no state between calls.
 * getWorld and sendPacket are the only routes to the world and to a player's connection. The
 * entity and world methods cast their arguments to the server's own types. The item methods work
 * on CraftItemStack copies, so they never alter the item passed in.
 */
package org.dorrenor.v1_19_R3

import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity
import net.minecraft.server.level.WorldServer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.projectile.EntityFireworks
import org.bukkit.Location
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.nms.IVersion

class VersionUtils : IVersion {

    // Helper methods
    private fun getWorld(loc: Location): WorldServer {
        return (loc.world as CraftWorld).handle
    }

    private fun sendPacket(player: Player, packet: Packet<*>) {
        (player as CraftPlayer).handle.b.a(packet)
    }

    // ===== Interface Methods =====

    override fun getEntityId(entity: Any?): Int {
        // A null or non-Entity argument throws here, because the cast is to the non-null Entity
        // type.
        return (entity as Entity).af()
    }

    override fun addEntity(loc: Location, entity: Any?) {
        getWorld(loc).b(entity as Entity)
    }

    override fun getEntityBack(entity: Any): Any {
        return (entity as Entity).bukkitEntity
    }

    override fun createFireWork(player: Player, loc: Location, firework: ItemStack) {
        val world = getWorld(loc)
        val fw = EntityFireworks(world, loc.x, loc.y, loc.z, CraftItemStack.asNMSCopy(firework))
        sendPacket(player, PacketPlayOutSpawnEntity(fw))
        // The assignment comes before the metadata packet's argument is built from fw on the next
        // line, so that argument is read after this change.
        fw.f = 0
        sendPacket(player, PacketPlayOutEntityMetadata(getEntityId(fw), fw.aj().b()))
        sendPacket(player, PacketPlayOutEntityStatus(fw, 17.toByte()))
        // The destroy packet goes last and reuses the same id as the spawn packet, so the entity
        // disappears from this player's client right after the status packet.
        sendPacket(player, PacketPlayOutEntityDestroy(getEntityId(fw)))
    }

    override fun setNBTTag(item: ItemStack, tag: String, value: String): ItemStack {
        val stack = CraftItemStack.asNMSCopy(item)
        val compound = stack.v()
        compound.a(tag, value)
        stack.c(compound)
        return CraftItemStack.asCraftMirror(stack)
    }

    override fun getNBTValueByTag(item: ItemStack, tagName: String): String? {
        // Returns null when the copied stack yields no compound; the copy is thrown away after the
        // read.
        val compound = CraftItemStack.asNMSCopy(item).u() ?: return null
        return compound.l(tagName)
    }

}

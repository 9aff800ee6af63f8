/*
 * Implements IVersion against this package version's server classes, converting between Bukkit and
 * internal objects by casting to CraftBukkit types and taking their handles. Fireworks appear to a
 * single player through a sequence of packets without ever entering the world, and NBT string tags
 * are handled on native copies of items.
 */
package org.dorrenor.v1_16_R1

import net.minecraft.server.v1_16_R1.Entity
import net.minecraft.server.v1_16_R1.EntityFireworks
import net.minecraft.server.v1_16_R1.Packet
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityDestroy
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityMetadata
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityStatus
import net.minecraft.server.v1_16_R1.PacketPlayOutSpawnEntity
import net.minecraft.server.v1_16_R1.WorldServer
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.nms.IVersion

class VersionUtils : IVersion {

    /**
     * Throws for a location without a world, or for a world not backed by CraftWorld.
     */
    private fun getWorld(loc: Location): WorldServer {
        val world : World = loc.world!!
        return (world as CraftWorld).handle
    }

    private fun sendPacket(player: Player?, packet: Packet<*>) {
        (player as CraftPlayer)
                .handle
                .playerConnection
                .sendPacket(packet)
    }

    /**
     * The argument must be a server Entity; anything else, including null, throws.
     */
    override fun getEntityId(entity: Any?): Int {
        return (entity as Entity).id
    }

    override fun addEntity(loc: Location, entity: Any?) {
        val world : WorldServer = getWorld(loc)
        world.addEntity(entity as Entity)
    }

    override fun getEntityBack(entity: Any): Any {
        return (entity as Entity).bukkitEntity
    }

    override fun createFireWork(player: Player, loc: Location, firework: ItemStack) {
        val fireworks = EntityFireworks(getWorld(loc), loc.x, loc.y, loc.z, CraftItemStack.asNMSCopy(firework))
        val fireworksId = getEntityId(fireworks)

        sendPacket(player, PacketPlayOutSpawnEntity(fireworks))

        fireworks.expectedLifespan = 0
        sendPacket(player, PacketPlayOutEntityMetadata(fireworksId, fireworks.dataWatcher, false))
        sendPacket(player, PacketPlayOutEntityStatus(fireworks, 17.toByte()))
        // Destroy comes last, after the status packet, so the client removes the entity it was
        // just sent.
        sendPacket(player, PacketPlayOutEntityDestroy(fireworksId))
    }

    override fun setNBTTag(item: ItemStack, tag: String , value: String): ItemStack {
        // Edits a copy, so callers must use the returned stack; for example, setting tag k to v
        // leaves the original item as it was.
        val stack = CraftItemStack.asNMSCopy(item)
        val storage = stack.orCreateTag
        storage.setString(tag, value)
        stack.tag = storage
        return CraftItemStack.asCraftMirror(stack)
    }

    override fun getNBTValueByTag(item: ItemStack, tagName: String): String? {
        // A missing tag compound gives null rather than throwing.
        val tag = CraftItemStack.asNMSCopy(item).tag
        return tag?.getString(tagName)
    }

}

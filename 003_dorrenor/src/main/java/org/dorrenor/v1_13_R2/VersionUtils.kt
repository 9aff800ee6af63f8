/*
 * Adapts the plugin's version-neutral IVersion calls to the 1.13 R2 server internals by casting
 * the untyped Any arguments to server entities and unwrapping Bukkit objects to their Craft types.
 * Firework effects are shown to a single player through a fixed sequence of packets for an entity
 * that is never added to the world. NBT strings are read from and written to server-side copies of
 * item stacks.
 */
package org.dorrenor.v1_13_R2

import net.minecraft.server.v1_13_R2.Entity
import net.minecraft.server.v1_13_R2.EntityFireworks
import net.minecraft.server.v1_13_R2.NBTTagCompound
import net.minecraft.server.v1_13_R2.Packet
import net.minecraft.server.v1_13_R2.PacketPlayOutEntityDestroy
import net.minecraft.server.v1_13_R2.PacketPlayOutEntityMetadata
import net.minecraft.server.v1_13_R2.PacketPlayOutEntityStatus
import net.minecraft.server.v1_13_R2.PacketPlayOutSpawnEntity
import net.minecraft.server.v1_13_R2.WorldServer

import org.bukkit.Location
import org.bukkit.craftbukkit.v1_13_R2.CraftWorld
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.nms.IVersion

class VersionUtils : IVersion {
    /**
     * Unwraps the Bukkit world to the server world; a location whose world is null fails at the !!
     * check.
     */
    private fun getWorld(loc: Location): WorldServer {
        val handle = (loc.world!! as CraftWorld).handle
        return handle
    }

    /**
     * Writes straight to the player's connection; a null Player, or one that is not a CraftPlayer,
     * fails the cast.
     */
    private fun sendPacket(player: Player?, packet: Packet<*>) {
        (player as CraftPlayer).handle.playerConnection.sendPacket(packet)
    }

    /**
     * Callers must pass a server Entity; any other object throws on the cast.
     */
    override fun getEntityId(entity: Any?): Int {
        return (entity as Entity).id
    }

    override fun addEntity(loc: Location, entity: Any?) {
        val world = getWorld(loc)
        world.addEntity(entity as Entity)
    }

    override fun getEntityBack(entity: Any): Any {
        return (entity as Entity).bukkitEntity
    }

    override fun createFireWork(player: Player, loc: Location, firework: ItemStack) {
        // The entity exists only in these packets: it is built against the world but never added,
        // so no other player sees it.
        val entity = EntityFireworks(getWorld(loc), loc.x, loc.y, loc.z, CraftItemStack.asNMSCopy(firework))

        sendPacket(
            player,
            PacketPlayOutSpawnEntity(entity, 76)
        )
        entity.expectedLifespan = 0
        sendPacket(
            player,
            PacketPlayOutEntityMetadata(getEntityId(entity), entity.dataWatcher, false)
        )
        sendPacket(
            player,
            PacketPlayOutEntityStatus(entity, 17.toByte())
        )
        // Sent last so the client drops the entity after the earlier packets have been applied to
        // it.
        sendPacket(
            player,
            PacketPlayOutEntityDestroy(getEntityId(entity))
        )
    }

    override fun setNBTTag(item: ItemStack, tag: String, value: String): ItemStack {
        val stack = CraftItemStack.asNMSCopy(item)
        // orCreateTag returns the stack's compound, creating one when the item has none.
        val compound: NBTTagCompound = stack.orCreateTag
        compound.setString(tag, value)
        stack.tag = compound

        // The edit is made on the copy from asNMSCopy, so callers must use the returned item.
        return CraftItemStack.asCraftMirror(stack)
    }

    override fun getNBTValueByTag(item: ItemStack, tagName: String): String? {
        val stack = CraftItemStack.asNMSCopy(item)
        // Null only when the item has no compound at all; a compound without the key is left to
        // getString.
        val tag = stack.tag ?: return null
        return tag.getString(tagName)
    }
}

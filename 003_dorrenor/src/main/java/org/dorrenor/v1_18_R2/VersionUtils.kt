/*
 * Implements IVersion for the v1_18_R2 CraftBukkit classes, turning the interface's Any-typed
 * entity arguments into server Entity objects by casting them. Two private helpers, getWorld and
 * sendPacket, unwrap a Bukkit Location and Player into server handles, and the public methods rely
 * on them. createFireWork sends a single player four packets in order: spawn, metadata, status and
 * destroy. The NBT read and write both act on a server copy of the stack, so the caller's item is
 * left untouched. There are no fields, so calls share no state.
 */
package org.dorrenor.v1_18_R2

import net.minecraft.nbt.NBTTagCompound
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata
import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity
import net.minecraft.server.level.WorldServer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.projectile.EntityFireworks
import org.bukkit.Location
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer
import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.nms.IVersion

class VersionUtils : IVersion {
    private fun getWorld(loc: Location): WorldServer {
        // Throws if the location has no world (!!) or if that world is not a CraftWorld.
        return (loc.world!! as CraftWorld).handle
    }

    private fun sendPacket(player: Player, packet: Packet<*>) {
        (player as CraftPlayer).handle.b.a(packet)
    }

    override fun getEntityId(entity: Any?): Int {
        // The cast throws for null or for anything that is not a server Entity.
        return (entity as Entity).ae()
    }

    override fun addEntity(loc: Location, entity: Any?) {
        val world = this.getWorld(loc)
        // The entity goes into loc's world; loc's x, y and z are not used here.
        world.b(entity as Entity)
    }

    override fun getEntityBack(entity: Any): Any {
        return (entity as Entity).bukkitEntity
    }

    override fun createFireWork(player: Player, loc: Location, firework: ItemStack) {
        val fireworks = EntityFireworks(this.getWorld(loc), loc.getX(), loc.getY(), loc.getZ(), CraftItemStack.asNMSCopy(firework))
        this.sendPacket(player, PacketPlayOutSpawnEntity(fireworks))
        // Set between building the spawn packet and reading ai() for the metadata packet, so the
        // new f value reaches the client only through the metadata.
        fireworks.f = 0
        this.sendPacket(player, PacketPlayOutEntityMetadata(this.getEntityId(fireworks), fireworks.ai(), false))
        this.sendPacket(player, PacketPlayOutEntityStatus(fireworks, 17.toByte()))
        val ids = IntArray(1)
        ids[0] = this.getEntityId(fireworks)
        // This firework is never given to addEntity, so only this player's client sees it, and the
        // destroy packet, built from a one-element id array, drops it straight after status byte
        // 17.
        this.sendPacket(player, PacketPlayOutEntityDestroy(*ids))
    }

    override fun setNBTTag(item: ItemStack, tag: String, value: String): ItemStack{
        // asNMSCopy makes a copy, so the tag is written to that copy and the original item keeps
        // its old tags; the returned mirror holds the change.
        val stack: net.minecraft.world.item.ItemStack = CraftItemStack.asNMSCopy(item)
        val compound: NBTTagCompound = stack.u()
        compound.a(tag, value)
        stack.c(compound)
        return CraftItemStack.asCraftMirror(stack)
    }

    override fun getNBTValueByTag(item: ItemStack, tagName: String): String? {
        val stack: net.minecraft.world.item.ItemStack = CraftItemStack.asNMSCopy(item)
        // Returns null, skipping l, when t() gives null.
        return stack.t()?.l(tagName)
    }
}

/*
 * Decorates a casino table block with invisible, invulnerable, gravity-free armor stands and
 * removes them again. createDecor shows particles, then, depending on three ConfigData switches,
 * spawns a ring of concrete-holding stands, a carpet-wearing stand and a glass-wearing stand, and
 * finally messages the player. Every stand is named with the block's x/y/z plus a fixed suffix,
 * and removeDecoration deletes only nearby stands whose name matches that exact string.
 */
package org.dorrenor.vegas.services

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.util.EulerAngle
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.nms.MultiItems

class TableDecoration {
    private val colorUtil = ColorUtil()
    private val multiItems = MultiItems()
    fun createDecor(player: Player, block: Block, name: String) {
        val particleUtil = Vegas.particleUtil
        particleUtil.createParticles(block.location, name)
        // Centres the anchor on the block; loc is shared and its yaw is rewritten for each stand,
        // so the carpet and glass stands inherit the last yaw set.
        val loc = block.location.add(0.5, -0.1, 0.5)
        if (ConfigData.CASINO_TABLE_SPAWN_CONCRETE()) {
            // Twelve stands share one position and differ only in yaw, 30 degrees apart: 0 to 150
            // here, -30 to -180 below. Gray goes on even i, so the colours alternate all the way
            // round: 0 is gray, 330 (i=1, -30) is the configured colour and 300 (i=2, -60) is
            // gray.
            for (i in 0..5) {
                loc.yaw = (30 * i).toFloat()
                createConcreteCircle(block, loc, i, name)
            }
            for (i in 1..6) {
                loc.yaw = (-30 * i).toFloat()
                createConcreteCircle(block, loc, i, name)
            }
        }
        if (ConfigData.CASINO_TABLE_SPAWN_CARPET()) createCarpet(block, loc, name)
        if (ConfigData.CASINO_TABLE_SPAWN_GLASS()) createGlass(block, loc)
        player.sendMessage(colorUtil.colorText(ConfigData.TABLE_PLACED()))
    }


    private fun createConcreteCircle(block: Block, loc: Location, i: Int, name: String) {
        val stand = block.world.spawnEntity(
            loc.clone().add(0.0, ConfigData.CASINO_TABLE_Y_MOVE(), 0.0),
            EntityType.ARMOR_STAND
        ) as ArmorStand
        // The name tags the stand with the table's block coordinates so removeDecoration can find it
        stand.customName = "" + block.location.blockX + '/' + block.location.blockY + '/' + block.location.blockZ + "/zz895"
        stand.canPickupItems = false
        stand.setGravity(false)
        stand.isCustomNameVisible = false
        stand.setInvulnerable(true)
        stand.isVisible = false
        stand.isSmall = true
        stand.setArms(true)
        // Index 4 of the table's config list is the accent colour; the !! and the cast throw if
        // the name has no entry or the value is not a String.
        stand.itemInHand = multiItems.CONCRETE(if (i % 2 == 0) "GRAY" else ConfigData.CASINO_TABLES(name)!![4] as String)
        stand.rightArmPose = EulerAngle(Math.toRadians(180.0), Math.toRadians(0.0), Math.toRadians(0.0))
    }

    private fun createGlass(block: Block, loc: Location) {
        val armorStand = block.world.spawnEntity(
            loc.clone().add(0.0, -0.4 + ConfigData.CASINO_TABLE_Y_MOVE(), 0.0),
            EntityType.ARMOR_STAND
        ) as ArmorStand
        armorStand.customName = "" + block.location.blockX + '/' + block.location.blockY + '/' + block.location.blockZ + "/zz895"
        armorStand.canPickupItems = false
        armorStand.setInvulnerable(true)
        armorStand.setGravity(false)
        armorStand.isCustomNameVisible = false
        armorStand.helmet = ItemStack(Material.GLASS)
        armorStand.isVisible = false
    }

    private fun createCarpet(block: Block, loc: Location, name: String) {
        val armorStand = block.world.spawnEntity(
            loc.clone()
                .add(0.0, -0.4 + ConfigData.CASINO_TABLE_Y_MOVE(), 0.0),
            EntityType.ARMOR_STAND
        ) as ArmorStand
        armorStand.customName = "" + block.location.blockX + '/' + block.location.blockY + '/' + block.location.blockZ + "/zz895"
        armorStand.canPickupItems = false
        armorStand.setInvulnerable(true)
        armorStand.setGravity(false)
        armorStand.setCustomNameVisible(false)
        // Index 3 of the same config list holds the carpet colour.
        armorStand.helmet = multiItems.CARPET(ConfigData.CASINO_TABLES(name)!![3] as String)
        armorStand.setVisible(false)
    }

    fun removeDecoration(block: Block) {
        // The box reaches 1.2 blocks from the block's corner on each axis, so only stands whose
        // spawn offsets, CASINO_TABLE_Y_MOVE included, keep them inside it are found.
        val entities = block.world.getNearbyEntities(
            block.location,
            1.2,
            1.2,
            1.2
        )
        for (entity in entities) {
            if (entity is ArmorStand) {
                val armorStand = entity
                if (armorStand.customName == null) continue
                // Matching the exact coordinates leaves an adjacent table's stands alone even when
                // they fall inside the box.
                if (!(armorStand.customName == "" + block.location.blockX + '/' + block.location.blockY + '/' + block.location.blockZ + "/zz895")) continue
                entity.remove()
            }
        }
    }
}

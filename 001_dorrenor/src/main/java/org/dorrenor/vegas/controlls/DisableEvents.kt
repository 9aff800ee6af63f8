/*
 * Cancels or blanks Bukkit events so chip items cannot be placed, copied, moved into restricted
 * inventories, crafted, enchanted or put through an anvil, and so marked armor stands and stored
 * table locations cannot be used, hit or moved by pistons. The init block registers this instance
 * with the plugin manager, so constructing it is all that is needed to switch the handlers on.
 * Chip detection goes through ChipUtil.isChip throughout. The inventory handlers also read
 * ConfigData.DISABLE_COPY_CHIPS_CREATIVE and InventoryUtil.disabledTitles. The piston handlers
 * compare block locations with Vegas.vegasTableConfig.tables.
 */
package org.dorrenor.vegas.controlls

import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockPistonExtendEvent
import org.bukkit.event.block.BlockPistonRetractEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.enchantment.EnchantItemEvent
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryAction
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCreativeEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.inventory.PrepareAnvilEvent
import org.bukkit.event.inventory.PrepareItemCraftEvent
import org.bukkit.event.player.PlayerInteractAtEntityEvent
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.InventoryUtil

//칩 오용 및 카지노 엔티티/테이블 조작 방지
class DisableEvents : Listener {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so registration
     * happens before the three fields below are assigned.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
    }

    private val multiItems: MultiItems = MultiItems()
    private val chipUtil: ChipUtil = ChipUtil()
    private val inventoryUtil: InventoryUtil = InventoryUtil()

    /**
     * With HIGHEST and ignoreCancelled, this runs after lower-priority listeners and is skipped if
     * one of them has already cancelled the placement.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun disablePlacement(e: BlockPlaceEvent) {
        val player = e.player
        val block = e.block

        val item = player.inventory.getItemInMainHand() //손에 든 아이템
        // Both conditions must hold: the placed block has the same material as the SUNFLOWER item,
        // and the item in the main hand is a chip.
        if (block.type == multiItems.SUNFLOWER().type && chipUtil.isChip(item)) {
            e.isCancelled = true
        }
    }

    @EventHandler
    fun disableCLicks(e: InventoryClickEvent) {
        val player = e.whoClicked as Player
        // True only when the config flag is on and the clicking player is in creative mode.
        val disable = ConfigData.DISABLE_COPY_CHIPS_CREATIVE() && player.gameMode == GameMode.CREATIVE
        //칩 아이템인지
        val cursor = e.cursor
        val curChip = cursor != null && chipUtil.isChip(cursor)
        val current = e.currentItem
        val curChip2 = current != null && chipUtil.isChip(current)
        //bunch of pre-check
        //shulker open, disabled titles, creative
        val shu = e.view.topInventory != null && e.view.topInventory.type == InventoryType.SHULKER_BOX
        val disTi = inventoryUtil.disabledTitles.contains(e.view.title)

        //creative copy disable
        if (disable && (curChip || curChip2) && (e.click == ClickType.CREATIVE || e.click == ClickType.MIDDLE)) {
            e.isCancelled = true
            return
        }
        if (e.view.title != null) {
            //disabled titles, shulker with chip
            if (disTi || disTi && disable && curChip || disTi && disable && curChip2 || shu && curChip || shu && curChip2) {
                val slotRaw = e.rawSlot
                // Raw slots from 0 to size minus 1 are the top inventory. For a 27-slot top
                // inventory, rawSlot 30 is in the player's own inventory and is not cancelled by
                // this check. The values().contains test holds for every action.
                if ((0 until e.view.topInventory.size).toList().any { x: Int -> x == slotRaw } &&
                    InventoryAction.values().contains(e.action)
                ) {
                    e.isCancelled = true
                }
                // Collecting to the cursor can pull matching items out of the top inventory even
                // when the click is in the bottom one.
                if (e.action == InventoryAction.COLLECT_TO_CURSOR) {
                    e.isCancelled = true
                }

                // A shift-click moves items between inventories. The client is resynced two ticks
                // later so its view matches the cancelled result.
                if (e.isShiftClick) {
                    Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable { player.updateInventory() }, 2L)
                    e.isCancelled = true
                }
                //shulker disable, creative disable
                if (disable || shu) {
                    e.isCancelled = true
                }
            }
        }
    }

    @EventHandler
    fun checkCreative(e: InventoryCreativeEvent) {
        // Handles only middle clicks with a chip on the cursor, and only while the config flag is
        // on.
        val disableSpares = ConfigData.DISABLE_COPY_CHIPS_CREATIVE()
        if (disableSpares) {
            if (e.click == ClickType.MIDDLE) {
                val cursor = e.cursor
                if (chipUtil.isChip(cursor)) {
                    e.isCancelled = true
                }
            }
        }
    }

    @EventHandler
    fun checkBug(e: InventoryDragEvent) {
        val disableSpares = ConfigData.DISABLE_COPY_CHIPS_CREATIVE()
        // The drag checks run in order: creative with a chip, then a shulker with a chip, then a
        // disabled title. The first two return as soon as they cancel.
        val cI = e.oldCursor
        if (disableSpares && e.whoClicked.gameMode == GameMode.CREATIVE) {
            val curChip = cI != null && chipUtil.isChip(cI)
            if (curChip) {
                e.isCancelled = true
                return
            }
        }
        if (e.view.topInventory.type == InventoryType.SHULKER_BOX) {
            val cursor = e.oldCursor
            val curChip = cursor != null && chipUtil.isChip(cursor)
            if (curChip) {
                //shulker disable
                e.isCancelled = true
                return
            }
        }
        if (e.view.title != null) {
            val disTi = inventoryUtil.disabledTitles.contains(e.view.title)
            if (disTi) {
                //slotRaw is in top inv
                val slotRaw = e.rawSlots
                // Cancels if any dragged slot lands in the top inventory. With a top size of 9, a
                // drag over raw slots {5, 40} is cancelled, but a drag over {40, 41} is not.
                if ((0 until e.view.topInventory.size).toList().any { x: Int -> slotRaw.contains(x) }) {
                    e.isCancelled = true
                }
            }
        }
    }

    @EventHandler
    fun checkCraftMaterial(e: PrepareItemCraftEvent) {
        val im = e.inventory
        val matrix = im.matrix
        // Counts the filled grid slots.
        val foundCount = matrix.count { itemStack: ItemStack? -> itemStack != null }

        // The result is cleared only when the grid holds exactly one item and that item is a chip.
        // A chip alongside another item is not handled here.
        if (foundCount == 1) {
            // Find the chip in the matrix
            val ta = matrix.firstOrNull { itemStack: ItemStack? -> itemStack != null && chipUtil.isChip(itemStack) }
            if (ta != null) {
                im.setResult(null)
            }
        }
    }

    @EventHandler
    fun disableEnchant(e: EnchantItemEvent) {
        val item = e.item
        if (chipUtil.isChip(item)) {
            e.isCancelled = true
        }
    }

    @EventHandler
    fun disableAnvil(e: PrepareAnvilEvent) {
        // Only the first storage slot of the anvil is inspected.
        val first = e.inventory.storageContents[0]
        if (first != null && chipUtil.isChip(first)) {
            e.result = null
        }
    }

    /**
     * Runs at MONITOR priority, after all other listeners. It cancels interaction with armor
     * stands whose custom name contains "zz895" or equals "vegas_cmd".
     */
    @EventHandler(priority = EventPriority.MONITOR)
    fun disableClick(e: PlayerInteractAtEntityEvent) {
        //플러그인 거치대 클릭 방지
        if (e.rightClicked is ArmorStand) {
            if (e.rightClicked.getCustomName() != null) {
                val aze = e.rightClicked.getCustomName()!!
                if (aze.contains("zz895") || e.rightClicked.getCustomName() == "vegas_cmd") {
                    e.isCancelled = true
                }
            }
        }
    }

    /**
     * Uses the same name test as the interaction handler, but applies it to damage dealt to such
     * armor stands.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    fun disableClick(e: EntityDamageByEntityEvent) {
        //플러그인 거치대 공격 방지
        if (e.entity is ArmorStand) {
            if (e.entity.customName != null) {
                val aze = e.entity.customName!!
                if (aze.contains("zz895") || e.entity.customName == "vegas_cmd") {
                    e.isCancelled = true
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun disablePiston(e: BlockPistonExtendEvent) {
        //테이블 이동 방지
        val tables = Vegas.vegasTableConfig.tables
        val block = e.block
        // getLocation returns a new Location, so the add calls below shift this copy one block in
        // the push direction without moving the block itself. For a piston at (10,64,5) facing
        // EAST, the location becomes (11,64,5).
        val location = block.location

        when (e.direction) {
            BlockFace.NORTH -> location.add(0.0, 0.0, -1.0)
            BlockFace.SOUTH -> location.add(0.0, 0.0, 1.0)
            BlockFace.EAST -> location.add(1.0, 0.0, 0.0)
            BlockFace.WEST -> location.add(-1.0, 0.0, 0.0)
            BlockFace.UP -> location.add(0.0, 1.0, 0.0)
            BlockFace.DOWN -> location.add(0.0, -1.0, 0.0)
            else -> {}
        }

        // Matches the shifted location against each table and against the positions directly above
        // and below it. The loop keeps scanning after a match, but the event simply stays
        // cancelled.
        for (table in tables) {
            if (location == table || location == table.clone()
                    .add(0.0, 1.0, 0.0) || location == table.clone().add(0.0, -1.0, 0.0)
            ) {
                e.isCancelled = true
            }
        }

        // Each pushed block's destination, one step along the direction, gets the same table
        // check.
        for (block1 in e.blocks) {
            val location1 = block1.location
            when (e.direction) {
                BlockFace.NORTH -> location1.add(0.0, 0.0, -1.0)
                BlockFace.SOUTH -> location1.add(0.0, 0.0, 1.0)
                BlockFace.EAST -> location1.add(1.0, 0.0, 0.0)
                BlockFace.WEST -> location1.add(-1.0, 0.0, 0.0)
                BlockFace.UP -> location1.add(0.0, 1.0, 0.0)
                BlockFace.DOWN -> location1.add(0.0, -1.0, 0.0)
                else -> {}
            }

            for (table in tables) {
                if (location1 == table || location1 == table.clone()
                        .add(0.0, 1.0, 0.0) || location1 == table.clone().add(0.0, -1.0, 0.0)
                ) {
                    e.isCancelled = true
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun disablePiston(e: BlockPistonRetractEvent) {
        //테이블 이동 방지
        val tables = Vegas.vegasTableConfig.tables
        // Only the current positions of the pulled blocks are compared, and only with the exact
        // table locations. Unlike the extend check, there is no shift and no above or below test.
        if (e.blocks.any { block: Block -> tables.contains(block.location) }) {
            e.isCancelled = true
        }
    }
}

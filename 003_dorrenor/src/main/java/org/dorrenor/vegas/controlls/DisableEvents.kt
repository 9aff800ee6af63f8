/*
 * Blocks casino chips from leaving their intended use, and keeps casino armor stands and table
 * blocks from being changed. The listener registers itself with Bukkit's plugin manager when
 * constructed, so creating one instance is enough to turn every handler on. Each handler asks
 * ChipUtil whether the item involved is a chip, checks ConfigData switches, and cancels the event
 * or clears a crafting or anvil result. Inventory titles and top inventories come from the
 * version-specific IInvHandler; custom menu titles come from InventoryUtil.
 */
package org.dorrenor.vegas.controlls

import org.bukkit.Bukkit
import org.bukkit.GameMode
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
import org.bukkit.event.inventory.InventoryMoveItemEvent
import org.bukkit.event.inventory.InventoryPickupItemEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.inventory.PrepareAnvilEvent
import org.bukkit.event.inventory.PrepareItemCraftEvent
import org.bukkit.event.player.PlayerInteractAtEntityEvent
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.nms.IInvHandler
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.InventoryUtil

/**
 * Kotlin runs the init block and property initializers in declaration order, so registration
 * happens before the four fields at the bottom are assigned.
 */
class DisableEvents : Listener {
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun disablePlacement(e: BlockPlaceEvent) {
        val player = e.player
        val block = e.block
        val itemInMainHand = player.inventory.itemInMainHand
        // Only sunflower placement is checked, and only when the main-hand item is a chip.
        if (block.type == multiItems.SUNFLOWER().type) {
            if (chipUtil.isChip(itemInMainHand)) e.isCancelled = true
        }
    }

    @EventHandler
    fun disableCLicks(e: InventoryClickEvent) {
        val player = e.whoClicked as Player
        // True only when creative copy protection is configured and the clicker is in creative
        // mode.
        val isCrComplete = ConfigData.DISABLE_COPY_CHIPS_CREATIVE() && player.gameMode == GameMode.CREATIVE
        // Checks the cursor item and the clicked slot separately, because a chip can be on either
        // side of a click.
        val isChip = if (e.cursor == null) false else chipUtil.isChip(e.cursor!!)
        val isChip1 = if (e.currentItem == null) false else chipUtil.isChip(e.currentItem!!)
        val inv = invHandler.getTopInventory(e)
        val title = invHandler.getTitle(e)
        val isShulker = inv != null && inv.type == InventoryType.SHULKER_BOX
        val isCustomMenu = inventoryUtil.getDisabledTitles().contains(title)
        // While chest chips are disabled, a chip click outside a custom menu is cancelled whenever
        // the top inventory is not CRAFTING, which is the player's own inventory view. Chips can
        // still be rearranged inside the player's own inventory.
        if (!ConfigData.CHEST_CHIPS_ENABLED() && !isCustomMenu) {
            if (inv != null) {
                if (inv.type != InventoryType.CRAFTING) {
                    if (isChip || isChip1) {
                        e.isCancelled = true
                        return
                    }
                }
            }
        }
        if (isCrComplete) {
            if (isChip || isChip1) {
                // CREATIVE and MIDDLE clicks are the ones a creative player uses to clone a stack.
                if (e.click == ClickType.CREATIVE || e.click == ClickType.MIDDLE) {
                    e.isCancelled = true
                    return
                }
            }
        }
        // Matches any material whose name ends in BUNDLE, so coloured bundle variants are covered
        // as well. This branch covers a chip on the cursor clicked onto a bundle, and the next one
        // covers the reverse.
        if (isChip && e.currentItem != null && e.currentItem!!.type
                .toString().endsWith("BUNDLE")
        ) {
            e.isCancelled = true
            return
        }
        if (isChip1 && e.cursor != null && e.cursor!!.type
                .toString().endsWith("BUNDLE")
        ) {
            e.isCancelled = true
            return
        }
        if (title != null) {
            if (isCustomMenu ||
                isCustomMenu && isCrComplete && isChip ||
                isCustomMenu && isCrComplete && isChip1 ||
                isShulker && isChip || isShulker && isChip1
            ) {
                // Raw slots from 0 to size minus 1 belong to the top inventory. For example, in a
                // 54-slot menu, raw slot 53 is in the menu and raw slot 54 is the first slot of
                // the player's inventory.
                if (e.rawSlot < inv.size && e.rawSlot >= 0) if (e.action in InventoryAction.values()) e.isCancelled = true
                // A double-click gathers matching items from both inventories, so it is cancelled
                // even when the clicked slot is the player's own.
                if (e.action == InventoryAction.COLLECT_TO_CURSOR) e.isCancelled = true
                if (e.isShiftClick) {
                    // The resync runs 2 ticks later so that the client's view matches the server
                    // after the cancelled shift-click.
                    Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, { player.updateInventory() }, 2)
                    e.isCancelled = true
                }
                if (isCrComplete || isShulker) e.isCancelled = true
            }
        }
    }

    @EventHandler
    fun checkCreative(e: InventoryCreativeEvent) {
        if (ConfigData.DISABLE_COPY_CHIPS_CREATIVE()) {
            // Returns early unless a chip is on the cursor or in the clicked slot. Otherwise the
            // click is cancelled and the inventory is closed and resent.
            if (!chipUtil.isChip(e.cursor) && (e.currentItem == null || !chipUtil.isChip(e.currentItem!!))) return
            e.isCancelled = true
            (e.whoClicked as Player).closeInventory()
            (e.whoClicked as Player).updateInventory()
        }
    }

    @EventHandler
    fun checkBug(e: InventoryDragEvent) {
        if (ConfigData.DISABLE_COPY_CHIPS_CREATIVE() && e.whoClicked
                .gameMode == GameMode.CREATIVE
        ) {
            if (chipUtil.isChip(e.oldCursor)) {
                e.isCancelled = true
                return
            }
        }
        // In a drag, oldCursor is the stack being spread, so dragging a chip into a shulker box is
        // cancelled outright.
        if (invHandler.getTopInventory(e).type == InventoryType.SHULKER_BOX && chipUtil.isChip(e.oldCursor)) {
            e.isCancelled = true
            return
        }
        if (invHandler.getTitle(e) != null) {
            if (inventoryUtil.getDisabledTitles().contains(invHandler.getTitle(e))) {
                // Cancels the drag if any of its raw slots lies in the custom menu's top
                // inventory.
                for (i in 0 until invHandler.getTopInventory(e).size) {
                    if (e.rawSlots.contains(i)) {
                        e.isCancelled = true
                        break
                    }
                }
            }
        }
    }

    @EventHandler
    fun checkCraftMaterial(e: PrepareItemCraftEvent) {
        val inventory = e.inventory
        val contents = inventory.matrix
        // The matrix holds null for empty grid slots. This is true once at least one slot holds an
        // item.
        val isMaterial = contents.count { it != null } >= 1
        if (isMaterial) {
            val valid = contents.firstOrNull { it != null && chipUtil.isChip(it) }
            if (valid != null) {
                // Clearing the result shows an empty output slot, so no recipe can use a chip as
                // an ingredient.
                inventory.result = null
                return
            }
        }
    }

    @EventHandler
    fun disableEnchant(e: EnchantItemEvent) {
        val item = e.item
        if (chipUtil.isChip(item)) e.isCancelled = true
    }

    @EventHandler
    fun disableAnvil(e: PrepareAnvilEvent) {
        // Only the first anvil input slot is checked.
        val stack = e.inventory.storageContents[0]
        if (stack != null) {
            if (chipUtil.isChip(stack)) e.result = null
        }
    }

    @EventHandler
    fun disableHopper(e: InventoryMoveItemEvent) {
        val item = e.item
        // Covers automated transfers between inventories, such as hoppers, and applies only while
        // chest chips are disabled.
        if (!ConfigData.CHEST_CHIPS_ENABLED() && item != null) {
            if (chipUtil.isChip(item)) {
                e.isCancelled = true
                return
            }
        }
    }

    @EventHandler
    fun disableHopper(e: InventoryPickupItemEvent) {
        if (e.inventory == null) return
        // Stops a hopper from picking up a chip lying on the ground.
        if (e.inventory.type == InventoryType.HOPPER && e.item != null) {
            val itemStack = e.item.itemStack
            if (chipUtil.isChip(itemStack!!)) {
                e.isCancelled = true
                return
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun disableClick(e: PlayerInteractAtEntityEvent) {
        if (e.rightClicked is ArmorStand) {
            if (e.rightClicked.customName == null) return
            // Armor stands whose custom name contains "zz895" or equals "vegas_cmd" cannot be
            // interacted with. The damage handler below applies the same name test.
            if (e.rightClicked.customName!!.contains("zz895") || e.rightClicked.customName == "vegas_cmd") {
                e.isCancelled = true
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun disableClick(e: EntityDamageByEntityEvent) {
        if (e.entity is ArmorStand) {
            if (e.entity.customName == null) return
            if (e.entity.customName!!.contains("zz895") || e.entity.customName == "vegas_cmd") {
                e.isCancelled = true
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun disablePiston(e: BlockPistonExtendEvent) {
        val tables = Vegas.vegasTableConfig.tables
        val location = e.block.location
        val direction = e.direction
        // Location.add changes the copy from block.location in place, so after this step location
        // is the block directly in front of the piston face. For example, a piston at (10, 64, 5)
        // facing EAST gives (11, 64, 5).
        when (direction) {
            BlockFace.NORTH -> location.add(0.0, 0.0, -1.0)
            BlockFace.SOUTH -> location.add(0.0, 0.0, 1.0)
            BlockFace.EAST -> location.add(1.0, 0.0, 0.0)
            BlockFace.WEST -> location.add(-1.0, 0.0, 0.0)
            BlockFace.UP -> location.add(0.0, 1.0, 0.0)
            BlockFace.DOWN -> location.add(0.0, -1.0, 0.0)
            else -> {}
        }
        for (table in tables) {
            // Each stored table location is cloned before the offset, because add would otherwise
            // move the stored table location itself. A table, the block above it and the block
            // below it are all protected.
            if (location == table || location == table.clone().add(0.0, 1.0, 0.0) ||
                location == table.clone().add(0.0, -1.0, 0.0)
            ) {
                e.isCancelled = true
            }
        }
        // Each pushed block is shifted one step in the push direction, so that its destination is
        // tested against the tables.
        for (block in e.blocks) {
            val location1 = block.location
            when (direction) {
                BlockFace.NORTH -> location1.add(0.0, 0.0, -1.0)
                BlockFace.SOUTH -> location1.add(0.0, 0.0, 1.0)
                BlockFace.EAST -> location1.add(1.0, 0.0, 0.0)
                BlockFace.WEST -> location1.add(-1.0, 0.0, 0.0)
                BlockFace.UP -> location1.add(0.0, 1.0, 0.0)
                BlockFace.DOWN -> location1.add(0.0, -1.0, 0.0)
                else -> {}
            }
            for (table in tables) {
                if (location1 == table || location1 == table.clone().add(0.0, 1.0, 0.0)
                    || location1 == table.clone().add(0.0, -1.0, 0.0)
                ) {
                    e.isCancelled = true
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun disablePiston(e: BlockPistonRetractEvent) {
        val tables = Vegas.vegasTableConfig.tables
        val location = e.blocks
        if (location.any {
                // A retracting sticky piston pulls these blocks. The event is cancelled if any of
                // them stands exactly at a stored table location.
                tables.contains(it.location)
            }) {
            e.isCancelled = true
        }
    }

    private val multiItems: MultiItems = MultiItems()
    private val chipUtil: ChipUtil = ChipUtil()
    private val inventoryUtil: InventoryUtil = InventoryUtil()
    /**
     * Resolved once, from the multiversion service that Vegas already holds when this instance is
     * constructed.
     */
    private val invHandler: IInvHandler = Vegas.multiversionService.invHandler
}

package org.dorrenor.vegas.controlls

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.EquipmentSlot
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.economy.CasinoBusiness
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.nms.NMS
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.TableDecoration

/**
 * Registers itself as a listener on construction, so every instance handles table place, break and
 * click events on its own.
 */
class TableBlockListener : Listener {

    private val colorUtil    = ColorUtil()
    private val vegasTableConfig  = Vegas.vegasTableConfig
    private val tableDecoration = TableDecoration()
    private val particleUtil = Vegas.particleUtil
    private val casinoBusiness = CasinoBusiness()
    private val inventoryUtil = InventoryUtil()
    private val nms = NMS()
    private val numberUtil = NumberUtil()
    private val multiItems = MultiItems()
    private val customModelBlock = Vegas.customModelBlock



    // Blocks under a new table that get turned into dirt.
    val listOfTransformBlocks = arrayOf(
        "FARMLAND", "DIRT_PATH"
    )

    init {
        // A second instance would register again and handle every event twice.
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
    }

    /**
     * HIGHEST with ignoreCancelled means a placement already cancelled by another listener never
     * registers a table.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun checkTablePlace(e: BlockPlaceEvent) {

        val player = e.player
        val block = e.block
        val stack = player.inventory.itemInMainHand
        val blockType = block.type.toString()
        val names = ConfigData.CASINO_TABLES().map { it[0] as String }


        // Only blocks of a table material matter.
        if (!multiItems.isSameMaterials(blockType, names))
            return

        // Only items carrying a table style place a table.
        val tableStyle = nms.getNBTValueByTag(stack, "TableStyle")

        if (tableStyle.isNullOrEmpty()) return

        // Resolve style and register the table in config.
        var style: String = tableStyle
        if (style.equals("DEFAULT", true)) {
            val styles = ConfigData.CASINO_TABLES().map { it[2] as String }
            // Replaces the DEFAULT style with a random one from the configured table styles.
            style = styles[numberUtil.random(0, ConfigData.CASINO_TABLES().size)]
        }
        val location = block.location
        // The table is registered before the decor and model are built, and every table is
        // registered with the game "ALL".
        vegasTableConfig.addNewOne(location, style, "ALL", player )

        // This is the block directly below the placed table.
        val block2 = block.location.clone().add(0.0, -1.0, 0.0).block
        // Turn farmland and dirt paths under the table into dirt.
        if (listOfTransformBlocks.contains(block2.type.toString())) {
            block2.type = Material.DIRT
        }


        tableDecoration.createDecor(player, block, style)
        customModelBlock.createModelCasino(player, style, block)
    }




    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun checkTableBreak(e: BlockBreakEvent) {

        val player = e.player
        val block = e.block
        val blockType = block.type.toString()
        val names = ConfigData.CASINO_TABLES().map { it[0] as String }


        // Breaking only matters for blocks of a table material.
        if (!multiItems.isSameMaterials(blockType, names))
            return

        // Ignore blocks that are not registered tables.
        if (!vegasTableConfig.tables.contains(block.location))
            // Lookup depends on Location equality, meaning the same world and the same coordinates
            // as stored at placement.
            return


        val location = block.location
        // Particles are stopped before the decoration and the config entry are removed.
        particleUtil.disableParticles(location)

        // Clean up: decor → notify player → remove the table from config.
        tableDecoration.removeDecoration(block)

        val msg = ConfigData.TABLE_REMOVED()
        player.sendMessage(colorUtil.colorText(msg))

        // The table block itself drops nothing when broken.
        e.isDropItems = false
        vegasTableConfig.removeOne(block.location, true)

    }



    /**
     * Opens the table menu on a right click on a table block.
     */
    @EventHandler
    fun checkTableClick(e: PlayerInteractEvent) {

        val player = e.player
        val block = e.clickedBlock


        // Only registered table blocks.
        if (block == null || !vegasTableConfig.tables.contains(block.location))
            // Left clicks on a table fall through uncancelled, so a table can still be broken.
            return


        // Only main-hand right clicks on the block.
        if (e.action != Action.RIGHT_CLICK_BLOCK || e.hand != EquipmentSlot.HAND)
            // The event fires once per hand, so a click with the off hand is ignored and the menu
            // opens only once.
            return

        val location = block.location

        // If the owner lacks money, the click is cancelled and no menu opens.
        if (!casinoBusiness.checkIfOwnerHasMoney(player, location)) {
            e.isCancelled = true
            return
        }

        // Remember the clicked table for the opened menu.
        addLocation(player, block.location)

        val game = vegasTableConfig.getGame(block.location)

        if (game == "ALL") {
            inventoryUtil.openMainInv(player, true)
        } else
            inventoryUtil.openInvForOneGame(player, game, true)

        // Cancelled so the block's own right-click behaviour does not run.
        e.isCancelled = true

    }




    companion object {
        /**
         * Holds one location per player. A later click replaces it, and the entry stays until
         * removeLocation is called.
         */
        private val clickLocs: MutableMap<Player, Location> = HashMap()

        fun addLocation(player: Player, loc: Location) {
            clickLocs[player]  =  loc
        }

        fun getLocation(player: Player): Location? {
            return clickLocs[player]
        }

        fun removeLocation(player: Player) {
            clickLocs.remove(player)
        }
    }

}

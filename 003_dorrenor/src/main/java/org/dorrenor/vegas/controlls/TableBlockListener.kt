/*
 * Turns placed casino-table blocks that carry a TableStyle item tag into registered tables,
 * removes them when broken or left-clicked, and opens the casino menu when they are right-clicked.
 * Creating an instance registers it with the plugin manager and takes its shared services from
 * Vegas; reload() fetches them again and clears the stored click locations. The companion map
 * remembers which table each player last right-clicked, so other code can read it through
 * getLocation.
 */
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
import org.dorrenor.vegas.configs.secondary.VegasTableConfig
import org.dorrenor.vegas.economy.CasinoBusiness
import org.dorrenor.vegas.enums.EGameMode
import org.dorrenor.vegas.nms.IVersion
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CustomModelBlock
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.ParticleUtil
import org.dorrenor.vegas.services.TableDecoration

class TableBlockListener : Listener {
    private val colorUtil = ColorUtil()
    /**
     * The var fields are fetched again by reload(), while the val fields keep the instances made
     * at construction.
     */
    private var vegasTableConfig: VegasTableConfig = Vegas.vegasTableConfig
    private val tableDecoration = TableDecoration()
    private var particleUtil: ParticleUtil = Vegas.particleUtil
    private val casinoBusiness = CasinoBusiness()
    private val inventoryUtil = InventoryUtil()
    /**
     * Picks which left-click removal path is used below: breakBlock when true, manual cleanup
     * otherwise.
     */
    private val isNewVersions: Boolean = Vegas.multiversionService.isHexColor
    private var nms: IVersion = Vegas.multiversionService.versionInstance
    private val numberUtil = NumberUtil()
    private val multiItems = MultiItems()
    private var customModelBlock: CustomModelBlock = Vegas.customModelBlock

    /**
     * Compared against the block type's enum name, so entries must match Material names exactly.
     */
    val listOfTransformBlocks: Array<String> = arrayOf<String>("FARMLAND", "DIRT_PATH")

    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        // reload() also clears the companion map, which is shared by every instance.
        reload()
    }


    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun checkTablePlace(e: BlockPlaceEvent) {
        val p = e.player
        val block = e.block
        val stack = p.inventory.itemInMainHand

        // The first column of each CASINO_TABLES row is the block material name.
        if (multiItems.isSameMaterials(
                block.type.toString(), ConfigData.CASINO_TABLES().map { s -> s[0] as String }.toList()
            )
        ) {
            // Placing the block without a tagged item does nothing here, so only tagged items
            // create tables.
            var style: String? = nms.getNBTValueByTag(stack, "TableStyle")
            if (!style.isNullOrEmpty()) {
                if (style.equals("DEFAULT", ignoreCase = true)) {
                    // DEFAULT swaps in the style from the third column of a randomly chosen table
                    // row.
                    style =
                        ConfigData.CASINO_TABLES().map { s -> s[2] as String }
                            .toList()[numberUtil.random(0, ConfigData.CASINO_TABLES().size)]
                }
                val mode = EGameMode.findGameByCustomNameIgnoreCase(style)
                // A style that matches no game mode is stored as "ALL", which opens the full menu
                // when the table is clicked.
                vegasTableConfig.addNewOne(block.location, style, mode?.name ?: "ALL", p)

                // Trampled or path blocks under the table are turned back into dirt
                val blo =  block.location.clone().add(.0,-1.0,.0).block
                if (listOfTransformBlocks.any { it == blo.type.toString() })
                    blo.type = Material.DIRT
                tableDecoration.createDecor(p, block, style)
                customModelBlock.createModelCasino(p,style,block)
            }

        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun checkTableBreak(e: BlockBreakEvent) {
        val p = e.player
        val block = e.block

        if (multiItems.isSameMaterials(
                block.type.toString(), ConfigData.CASINO_TABLES().map { s -> s[0] as String }.toList()
            )
        ) {
            // A block of a table material at an unregistered location breaks normally.
            if (vegasTableConfig.tables.contains(block.location)
            ) {
                particleUtil.disableParticles(block.location)
                tableDecoration.removeDecoration(block)
                p.sendMessage(colorUtil.colorText(ConfigData.TABLE_REMOVED()))
                // Drops are disabled so the table block is not returned as an item.
                e.isDropItems = false
                vegasTableConfig.removeOne(block.location, true)
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun checkTableBreak(e: PlayerInteractEvent) {
        val p = e.player
        val block = e.clickedBlock

        if (e.action == Action.LEFT_CLICK_BLOCK) {
            // Only a barrier at a registered table location counts, and only the main-hand event,
            // so one click is not handled twice.
            if (block!!.type == Material.BARRIER
                && vegasTableConfig.tables.contains(block.location) && e.hand == EquipmentSlot.HAND
            ) {
                if (isNewVersions) {
                    // Breaks the block as if the player had mined it.
                    p.breakBlock(block)
                } else {
                    particleUtil.disableParticles(block.location)
                    tableDecoration.removeDecoration(block)
                    p.sendMessage(colorUtil.colorText(ConfigData.TABLE_REMOVED()))
                    // Sets the block to air directly instead of going through a break event.
                    block.type = Material.AIR
                    vegasTableConfig.removeOne(block.location, true)
                }
            }
        }
    }

    @EventHandler
    fun checkTableClick(e: PlayerInteractEvent) {
        val p = e.player
        val block = e.clickedBlock

        // The main-hand check stops the menu from opening a second time for the off-hand event.
        if (e.action == Action.RIGHT_CLICK_BLOCK && e.hand == EquipmentSlot.HAND) {
            if (vegasTableConfig.tables.contains(block?.location)) {
                // If the owner check fails, the interaction is cancelled and no menu opens.
                if (!casinoBusiness.checkIfOwnerHasMoney(p, block!!.location)) {
                    e.isCancelled = true
                    return
                }
                // Stored before the menu opens, so menu code can find the table with getLocation.
                addLocation(p, block.location)
                val game: String = vegasTableConfig.getGame(block.location)
                // "ALL" is the fallback value written when a table is placed.
                if (game == "ALL") {
                    inventoryUtil.openMainInv(p, true)
                } else {
                    inventoryUtil.openInvForOneGame(p, game, true)
                }
                // Cancelling stops the vanilla use of the clicked block.
                e.isCancelled = true
            }
        }

    }

    /**
     * Reloads all resources
     */
    fun reload() {
        clear()
        vegasTableConfig = Vegas.vegasTableConfig
        particleUtil = Vegas.particleUtil
        nms = Vegas.multiversionService.versionInstance
        customModelBlock = Vegas.customModelBlock
    }

    companion object {
        /**
         * Keyed by Player; each right-click replaces the earlier entry, and entries are only
         * removed by clear().
         */
        private val clickLocs: MutableMap<Player, Location> = HashMap<Player, Location>()

        fun addLocation(player: Player, loc: Location) {
            clickLocs[player] = loc
        }

        /**
         * Returns null if the player has not right-clicked a table since the last clear().
         */
        fun getLocation(player: Player): Location? {
            return clickLocs[player]
        }

        fun clear() {
            clickLocs.clear()
        }
    }
}

/*
 * Runs one shared, repeating main-thread task that animates an open 54-slot menu for every
 * registered player, cycling the colour of six bottom-row glass panes and the colour prefix of
 * game icon names. Each player maps to null for the all-games menu or to a game name for a
 * single-game menu, and that value chooses which slots are redrawn. addPlayerAnimation starts the
 * task for the first player, and the task cancels itself once the map is empty. The colour
 * counters are shared, so on each run they advance once for every player whose menu is redrawn.
 */
package org.dorrenor.vegas.runnable

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.ItemMeta
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.enums.EGameMode
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil

class VegasRunnable {
    companion object {
        private val multiItems = MultiItems()

        private val inventoryUtil = InventoryUtil()
        private val createItemUtil = CreateItemUtil()
        private val colorUtil = ColorUtil()

        /**
         * Cycled through one step at a time by POS_TEXT, which wraps after these 13 entries.
         */
        private val textColors: List<String> = listOf("&1", "&2", "&3", "&4", "&5", "&6", "&7", "&9", "&a", "&b", "&c", "&d", "&e")

        /**
         * Has 18 entries, and the last two repeat the first two, so a three-pane window that
         * starts at index 15 still runs WHITE, ORANGE after BLACK.
         */
        private val glassColors: List<String> = listOf(
            "WHITE",
            "ORANGE",
            "MAGENTA",
            "LIGHT_BLUE",
            "YELLOW",
            "LIME",
            "PINK",
            "GRAY",
            "LIGHT_GRAY",
            "CYAN",
            "PURPLE",
            "BLUE",
            "BROWN",
            "GREEN",
            "RED",
            "BLACK",
            "WHITE",
            "ORANGE")

        /**
         * Holds registered players; a null value selects the all-games layout, and a game name
         * selects the single-game layout.
         */
        private var PLAYERS: HashMap<Player,String?> = HashMap()
        private var POS_TEXT: Int = 0
        private var POS_GLASS: Int = 0
        /**
         * Holds the scheduler task id, or -1 while no task is scheduled.
         */
        private var ID = -1

        fun addPlayerAnimation(player: Player, game: String?) {
            PLAYERS[player] = game
            // Schedules only when this is the first player and no task exists, so later players
            // join the task that is already running.
            if(PLAYERS.size == 1 && ID == -1) { START() }
        }

        fun removePlayerAnimation(player: Player) {
            PLAYERS.remove(player)
            // Cancels the task once the last player leaves and resets ID so that the next
            // addPlayerAnimation can start it again.
            if(PLAYERS.isEmpty() && ID != -1) {
                Bukkit.getScheduler().cancelTask(ID)
                ID = -1
            }
        }

        private fun START() {
            // If both colour options are off, nothing is scheduled and ID stays -1.
            if (ConfigData.CHANGE_GLASS_COLOR_GUI_MAIN() || ConfigData.CHANGE_TEXT_COLOR_GUI()) {
                // The first run comes 3 ticks after scheduling, and later runs follow at the
                // configured speed in ticks.
                ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                    // Iterates a copy of the map, so removing players inside the loop does not
                    // disturb the iteration.
                    for ((key, value) in PLAYERS.toList()) {
                        if (key != null && key.isOnline && key.openInventory != null && key.openInventory.topInventory != null) {
                            val inv: Inventory? = null
                            val INV = key.openInventory.topInventory
                            // The menu is redrawn only when its title equals the coloured GUI
                            // title and it has 54 slots; any other open view drops the player from
                            // the map.
                            if (INV != null && key.openInventory.title != null && key.openInventory.title == colorUtil.colorText(ConfigData.GUI_TITLE()) && INV.size == 54) {
                                POS_TEXT++
                                if(POS_TEXT >= textColors.size) POS_TEXT = 0
                                // POS_GLASS wraps at 16, so POS_GLASS + i reaches at most 17, the
                                // last index of glassColors; for example, POS_GLASS 15 gives
                                // indices 15, 16 and 17.
                                POS_GLASS++
                                if(POS_GLASS >= glassColors.size-2) POS_GLASS = 0

                                if (ConfigData.CHANGE_GLASS_COLOR_GUI_MAIN()) {
                                    // Slots 45 to 47 and 53 to 51 mirror each other on the bottom
                                    // row, with each pair showing the same colour.
                                    for (i in 0..2) {
                                        INV.setItem(45 + i, createItemUtil.create(
                                                multiItems.GLASS_PANE(
                                                        glassColors[POS_GLASS + i]
                                                ),
                                                " ",
                                                listOf(),
                                                false))
                                        INV.setItem(53 - i, createItemUtil.create(
                                                multiItems.GLASS_PANE(
                                                        glassColors[POS_GLASS + i]
                                                ),
                                                " ",
                                                listOf(),
                                                false))
                                    }

                                    // The statistics and shop icons go to different configured
                                    // slots depending on whether the menu shows all games or one
                                    // game.
                                    if (value == null) {
                                        inventoryUtil.setItemPos(INV, ConfigData.STATISTICS_POS_MAIN(), createItemUtil.create(ConfigData.STATISTICS_ICON_MATERIAL(), ConfigData.STATISTICS_MENU_TITLE(), ConfigData.STATISTICS_MENU_LORE(), false, ConfigData.STATISTICS_ICON_MODEL_DATA()))
                                        inventoryUtil.setItemPos(INV, ConfigData.SHOP_POS_MAIN(), createItemUtil.create(ConfigData.SHOP_ICON_MATERIAL(), ConfigData.SHOP_MENU_TITLE(), ConfigData.SHOP_MENU_LORE(), false, ConfigData.SHOP_ICON_MODEL_DATA()))
                                    } else {
                                        inventoryUtil.setItemPos(INV, ConfigData.STATISTICS_POS_ONE_GAME(), createItemUtil.create(ConfigData.STATISTICS_ICON_MATERIAL(), ConfigData.STATISTICS_MENU_TITLE(), ConfigData.STATISTICS_MENU_LORE(),  false, ConfigData.STATISTICS_ICON_MODEL_DATA()))
                                        inventoryUtil.setItemPos(INV, ConfigData.SHOP_POS_ONE_GAME(), createItemUtil.create(ConfigData.SHOP_ICON_MATERIAL(), ConfigData.SHOP_MENU_TITLE(), ConfigData.SHOP_MENU_LORE(),  false, ConfigData.SHOP_ICON_MODEL_DATA()))
                                    }
                                }
                                if (ConfigData.CHANGE_TEXT_COLOR_GUI()) {
                                    if (value == null) {
                                        // Game modes whose configured slot is -1 are skipped, and
                                        // every other mode's slot is expected to already hold an
                                        // item.
                                        EGameMode.values().forEach {
                                            val pos = ConfigData.GAME_ICON_POS(it.toString())
                                            var itemm: ItemStack? = null
                                            var meta: ItemMeta? = null
                                            if (pos != -1) {
                                                itemm = INV.getItem(pos)
                                                meta = itemm!!.itemMeta
                                                // Prefixes the current colour code to the configured
                                                // title before translating it, so the name's colour
                                                // changes on each run.
                                                meta!!.setDisplayName(colorUtil.colorText(textColors[POS_TEXT] + ConfigData.MENU_GAME_TITLE(it.toString())))
                                                // The changed meta is written back because changes
                                                // to the retrieved meta do not reach the stack until
                                                // it is set again.
                                                itemm.itemMeta = meta
                                            }
                                        }
                                    } else {
                                        // The single-game menu keeps its game icon in a single
                                        // configured slot, and that icon is renamed using the
                                        // stored game name.
                                        val itemm = INV.getItem(ConfigData.GAME_SLOT_ONE_GAME())
                                        val meta = itemm!!.itemMeta
                                        meta!!.setDisplayName(colorUtil.colorText(textColors[POS_TEXT] + ConfigData.MENU_GAME_TITLE(value)))
                                        itemm.itemMeta = meta
                                    }
                                }
                            } else {
                                PLAYERS.remove(key)
                            }
                        } else {
                            // Goes through removePlayerAnimation, which may cancel the task right
                            // away if this was the last player.
                            removePlayerAnimation(key)
                        }
                    }
                    // Catches the case where the map was emptied by the direct remove above, which
                    // does not cancel the task itself.
                    if(PLAYERS.isEmpty() && ID != -1) {
                        Bukkit.getScheduler().cancelTask(ID)
                        ID = -1
                    }
                }, 3L, ConfigData.CHANGE_COLOR_GUI_SPEED()
                )
            }
        }
    }
}

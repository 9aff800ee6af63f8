/*
 * Runs the plugin's main command and its tab completion. The constructor registers the instance as
 * both executor and tab completer. onCommand tests subcommand patterns in a fixed order and the
 * first one that matches runs and returns. Reload, texturesreload, give and the two
 * create-for-another-player forms come before the Player check, so the console can use them. Every
 * later branch needs a Player sender, and unmatched input ends in the WRONG_COMMAND reply.
 * onTabComplete builds sorted suggestions from the argument count, the earlier arguments and the
 * sender's permissions.
 */
package org.dorrenor.vegas.commands

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.BANK_ACCOUNT_NAME
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.BUYING_COINS
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.CASINO_TABLES
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DONT_HAVE_PERMISSION
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.GAVE_COINS
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.HELP_LORE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.HELP_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.NOT_ENOUGH_MONEY
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.NOT_PLAYER
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.PLUGIN_RELOADED
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.RECEIVED_COINS
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.SHOP_ITEM_ADDED
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.SHOP_ITEM_REMOVED
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.TABLE_CREATED
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.VERSION
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.WRONG_COMMAND
import org.dorrenor.vegas.controlls.TableBlockListener
import org.dorrenor.vegas.enums.EGameMode
import org.dorrenor.vegas.gamemodes.utils.CustomItems
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.PermissionService

/**
 * Helpers are created once per instance, and the config, economy and table config are read from
 * Vegas when the instance is built, so Vegas must be set up before this class is constructed.
 */
class VegasCommands : CommandExecutor, TabCompleter {

    private val numberUtil = NumberUtil()
    private val permissionService = PermissionService()
    private val chipUtil = ChipUtil()
    private val config = Vegas.vegasConfig
    private val colorUtil = ColorUtil()
    private val customItems = CustomItems()
    private val inventoryUtil = InventoryUtil()
    private val vegasEconomy = Vegas.vegasEconomy
    private val vegasTableConfig = Vegas.vegasTableConfig

    init {
        // Looks the command up by the first key of the plugin description's commands map; the !!
        // throws if getCommand returns null.
        Vegas.instance.getCommand(Vegas.instance.description.commands.keys.first())!!.setExecutor(this)
        Vegas.instance.getCommand(Vegas.instance.description.commands.keys.first())!!.tabCompleter = this
    }

    /**
     * Each branch joins its conditions with &&, so when any argument, number or permission check
     * fails the branch is skipped and later branches are tried. Every path returns true, so Bukkit
     * never prints the command's usage text.
     */
    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean {
        val commandLength = args.size

        if (commandLength > 0) {
            val arg0 = args[0]

            if (commandLength == 1 && arg0 == "reload" && permissionService.sendMessageHasPermission(sender, "casino.reload")) {
                config.reload()
                sender.sendMessage(colorUtil.colorText(PLUGIN_RELOADED()))
                return true
            }
            // Only operators can use this, and no permission node is checked.
            if (commandLength == 1 && arg0 == "texturesreload" && sender.isOp) {
                Vegas.customModelBlock.setModelToAllTables()
                return true
            }
            if (commandLength == 4 && arg0 == "give" && numberUtil.isNumber(args[2]) && args[2].toDouble() > 0.01 &&
                numberUtil.isInt(args[3]) && args[3].toDouble() > 0 && permissionService.sendMessageHasPermission(sender, "casino.give")
            ) {
                val player = Bukkit.getPlayer(args[1])
                // The value goes through getNumberWithoutPoint and is parsed back to a Double, and
                // all later amounts use that result. For example, a value of 50 and a count of 3
                // give a finalPrice of 150.
                val cost = numberUtil.getNumberWithoutPoint(args[2].toDouble()).toDouble()
                val finalPrice = cost * args[3].toDouble()
                // Bukkit.getPlayer returns null for a name that is not online, and the later null
                // check lets player be used as non-null below.
                if (finalPrice > 0.01 && permissionService.isPlayerOnline(sender, player) && player != null) {
                    // One chip stack is built for the unit value and its amount is set to the
                    // count, so a single item stack carries the whole grant.
                    val chip = chipUtil.getChip(cost)
                    chip.amount = args[3].toInt()
                    inventoryUtil.getItemToInventory(player, chip)
                    sender.sendMessage(colorUtil.colorText(GAVE_COINS().replace("%price%", numberUtil.getNumberWithoutPoint(finalPrice)).replace("%player%", player.name)))
                    player.sendMessage(colorUtil.colorText(RECEIVED_COINS().replace("%price%", numberUtil.getNumberWithoutPoint(finalPrice)).replace("%player%", sender.name)))
                }
                // Returns true even when the target was not found, so a failed give never reaches
                // the WRONG_COMMAND reply.
                return true
            }

            // Form: create <player>. The branch is taken only when args[1] does not match any
            // table name, ignoring case; when it does match, the self-targeted create <game>
            // branch further down handles it. Element 2 of each CASINO_TABLES entry is read as the
            // game name.
            if (commandLength == 2 && arg0 == "create" && !CASINO_TABLES().any { (it[2] as String).equals(args[1], true) } && permissionService.sendMessageHasPermission(sender, "casino.create.player")) {
                val player = Bukkit.getPlayer(args[1])
                if (permissionService.isPlayerOnline(sender, player)) {
                    val listOfGameNames = CASINO_TABLES().map {
                        it[2] as String
                    }
                    // The table type is picked at random from the configured game names.
                    player!!.inventory.addItem(customItems.getCasinoBlock(listOfGameNames[numberUtil.random(0, listOfGameNames.size)]))
                }
                return true
            }
            // Form: create <player> <game>. The game name is matched ignoring case and then passed
            // upper-cased to getCasinoBlock.
            if (commandLength == 3 && arg0 == "create" && CASINO_TABLES().any { (it[2] as String).equals(args[2], true) } && permissionService.sendMessageHasPermission(sender, "casino.create.player")) {
                val player = Bukkit.getPlayer(args[1])
                if (permissionService.isPlayerOnline(sender, player)) {
                    player!!.inventory.addItem(customItems.getCasinoBlock(args[2].uppercase()))
                }
                return true
            }

            // Every branch after this one needs an inventory or a location, so console senders
            // stop here.
            if (sender !is Player) {
                sender.sendMessage(colorUtil.colorText(NOT_PLAYER()))
                return true
            }
            val player = sender

            // A bare help shows page 1.
            if (commandLength == 1 && arg0 == "help") {
                player.sendMessage("\n" + colorUtil.colorText(HELP_TITLE().replace("%version%", VERSION().uppercase())))
                for (string in HELP_LORE(1)) {
                    player.sendMessage(colorUtil.colorText(string))
                }
                return true
            }
            // Shows page N only when HELP_LORE(N) returns a non-empty list; other page numbers
            // fall through to the WRONG_COMMAND reply.
            if (commandLength == 2 && arg0 == "help" && numberUtil.isInt(args[1]) && HELP_LORE(args[1].toInt()).isNotEmpty()) {
                player.sendMessage("\n" + colorUtil.colorText(HELP_TITLE().replace("%version%", VERSION().uppercase())))
                for (string in HELP_LORE(args[1].toInt())) {
                    player.sendMessage(colorUtil.colorText(string))
                }
                return true
            }
            // Opens the main menu with true as the second argument, then records the player's
            // current location with TableBlockListener.
            if (commandLength == 1 && arg0 == "menu" && permissionService.hasAccess(player, "casino.menu.virtual")) {
                inventoryUtil.openMainInv(player, true)
                TableBlockListener.addLocation(player, player.location)
                return true
            }
            if (commandLength == 1 && arg0 == "create" && permissionService.hasAccess(player, "casino.create")) {
                val listOfGameNames = CASINO_TABLES().map {
                    it[2] as String
                }
                player.inventory.addItem(customItems.getCasinoBlock(listOfGameNames[numberUtil.random(0, listOfGameNames.size)]))
                player.sendMessage(colorUtil.colorText(TABLE_CREATED()))
                return true
            }
            // Form: create <game>. The name is matched ignoring case and upper-cased, as in the
            // other create branches.
            if (commandLength == 2 && arg0 == "create" && CASINO_TABLES().any { (it[2] as String).equals(args[1], true) } && permissionService.hasAccess(player, "casino.create")) {
                player.inventory.addItem(customItems.getCasinoBlock(args[1].uppercase()))
                player.sendMessage(colorUtil.colorText(TABLE_CREATED()))
                return true
            }
            if (commandLength == 1 && arg0 == "shop" && permissionService.hasAccess(player, "casino.shop.use")) {
                inventoryUtil.openInvForShop(player)
                return true
            }
            // Form: shop add <slot> <price>. The slot must be 0 to 53, which is 54 slots, the size
            // of a six-row chest inventory. The held item must not be air, and the price must be a
            // number above 0.01.
            if (commandLength == 4 && arg0 == "shop" && args[1] == "add" && permissionService.hasAccess(player, "casino.shop.add") &&
                player.inventory.itemInMainHand != null && player.inventory.itemInMainHand.type != Material.AIR &&
                numberUtil.isNumber(args[3]) && args[3].toDouble() > 0.01 && numberUtil.isInt(args[2]) && args[2].toInt() >= 0 && args[2].toInt() < 54
            ) {
                // The held stack is cloned, so later changes to the item in hand do not change the
                // stored shop entry.
                Vegas.shopConfig.addNewOne(args[2], player.inventory.itemInMainHand.clone(), args[3].toDouble())
                player.sendMessage(colorUtil.colorText(SHOP_ITEM_ADDED()))

                return true
            }
            // Form: shop remove <slot>. It needs the same casino.shop.add permission as adding,
            // and the same 0 to 53 slot range.
            if (commandLength == 3 && arg0 == "shop" && args[1] == "remove" && permissionService.hasAccess(player, "casino.shop.add") &&
                numberUtil.isInt(args[2]) && args[2].toInt() >= 0 && args[2].toInt() < 54
            ) {

                Vegas.shopConfig.removeOne(args[2])
                player.sendMessage(colorUtil.colorText(SHOP_ITEM_REMOVED()))
                return true
            }
            if (commandLength == 1 && arg0 == "sell" && permissionService.hasAccess(player, "casino.sell")) {
                vegasEconomy.sellAllChipsInInventory(player)
                return true
            }
            // Form: set game <name>. The name must match one of EGameMode.allNames exactly, case
            // included; an unknown name returns with no message.
            if (commandLength == 3 && arg0 == "set" && args[1] == "game" && permissionService.hasAccess(player, "casino.create")) {
                if (EGameMode.allNames.any { it == args[2] }) {
                    vegasTableConfig.setGameToTable(player, EGameMode.findGameByCustomName(args[2]))
                }
                return true
            }
            // Form: bet <chip value> <count>. When the inner check fails, because no slot is free
            // or the permission is missing, the branch does not return and execution falls through
            // to the later checks.
            if (commandLength == 3 && arg0 == "bet" && numberUtil.isNumber(args[1]) && args[1].toDouble() > 0.01 && numberUtil.isInt(args[2]) &&
                args[2].toDouble() > 0
            ) {
                // The player needs at least one free inventory slot for the chips
                if (player.inventory.storageContents.any { it == null } && permissionService.hasAccess(player, "casino.bet")
                ) {
                    // Uses the same chip value and total as give; for example, bet 25 4 gives a
                    // finalPrice of 100, and the balance check uses that total.
                    val cost = numberUtil.getNumberWithoutPoint(args[1].toDouble()).toDouble()
                    val finalPrice = cost * args[2].toDouble()
                    if (finalPrice <= 0 || vegasEconomy.isEnoughMoneyOnBalance(player, finalPrice)) {
                        // When a bank account name is configured, the total is credited to it
                        // first. The buying message is sent next, then the total is taken from the
                        // player, and then the chips are given.
                        if (BANK_ACCOUNT_NAME().isNotEmpty()) vegasEconomy.addBalance(BANK_ACCOUNT_NAME(), finalPrice)
                        if (BUYING_COINS().isNotEmpty())
                            player.sendMessage(colorUtil.colorText(BUYING_COINS().replace("%price%", numberUtil.getNumberWithoutPoint(finalPrice))))
                        vegasEconomy.removeBalance(player, finalPrice)
                        val chip = chipUtil.getChip(cost)
                        chip.amount = args[2].toInt()
                        inventoryUtil.getItemToInventory(player, chip)
                    } else player.sendMessage(colorUtil.colorText(NOT_ENOUGH_MONEY()))
                    return true
                }
            }

            // Form: game <name>, with an exact-case match against allNames. The player's location
            // is recorded before the per-game permission check, so it is stored even when access
            // is then denied.
            if (commandLength == 2 && arg0 == "game" && EGameMode.allNames.any { it == args[1] } && permissionService.hasAccess(player, "casino.commandgames")) {
                TableBlockListener.addLocation(player, player.location)
                if (permissionService.hasAccessGame(player, EGameMode.findGameByCustomName(args[1]))) {
                    // Fetches the game instance from Vegas' companion accessor and opens its inventory
                    Class.forName("org.dorrenor.vegas.Vegas")
                        ?.getDeclaredMethod("access\$get_${EGameMode.findGameByCustomName(args[1]).replaceFirstChar { it.lowercase() }}\$cp")
                        ?.invoke(Vegas.instance)?.let { obj ->
                            val clazz = obj::class.java
                            // openInventory(Player) is looked up on the runtime class of the
                            // object the accessor returned.
                            val openInventory = clazz.getDeclaredMethod("openInventory", Player::class.java)
                            openInventory.invoke(obj, player)
                        }
                } else player.sendMessage(colorUtil.colorText(DONT_HAVE_PERMISSION()))
                return true
            }

            // Reached only by a Player whose arguments matched no branch.
            sender.sendMessage(colorUtil.colorText(WRONG_COMMAND()))
        }
        // With no arguments nothing is sent, and the command still returns true.
        return true
    }

    /**
     * Suggestions depend only on the argument count, the earlier arguments and the sender's
     * permissions. The word being typed does not narrow the list here.
     */
    override fun onTabComplete(sender: CommandSender, command: Command, label: String, args: Array<String>): List<String>? {
        val commandLength = args.size
        val completions = ArrayList<String>()

        if (commandLength == 1) {
            if (sender.isOp) completions.add("texturesreload")
            completions.add("help")
            if (permissionService.hasAccess(sender, "casino.create")) completions.addAll(arrayOf("create", "set").toList())
            // Holding casino.bet also suggests sell, even though the sell command checks
            // casino.sell.
            if (permissionService.hasAccess(sender, "casino.bet")) completions.addAll(arrayOf("bet", "sell").toList())
            if (permissionService.hasAccess(sender, "casino.commandgames")) completions.add("game")
            if (permissionService.hasAccess(sender, "casino.reload")) completions.add("reload")
            // shop is suggested only to holders of casino.shop.add, while the plain shop command
            // checks casino.shop.use.
            if (permissionService.hasAccess(sender, "casino.shop.add")) completions.add("shop")
            if (permissionService.hasAccess(sender, "casino.give")) completions.add("give")
            if (permissionService.hasAccess(sender, "casino.menu.virtual")) completions.add("menu")
        }

        if (commandLength == 2) {
            // The create match here ignores case, like the create branches in onCommand. The other
            // second-argument checks below are exact.
            if (permissionService.hasAccess(sender, "casino.create") && args[0].equals("create", true)) completions.addAll(
                CASINO_TABLES().map {
                    it[2] as String
                }
            )
            if (permissionService.hasAccess(sender, "casino.create") && args[0] == "set") completions.add("game")
            if (permissionService.hasAccess(sender, "casino.shop.add") && args[0] == "shop") completions.addAll(arrayOf("add", "remove"))
            // For give, the second argument is completed with the names of players online at the
            // time.
            if (permissionService.hasAccess(sender, "casino.give") && args[0] == "give") completions.addAll(Bukkit.getOnlinePlayers().map {
                it.name
            })
            if (permissionService.hasAccess(sender, "casino.commandgames") && args[0] == "game") EGameMode.allNames.forEach {
                completions.add(
                    it
                )
            }
        }
        if (commandLength == 3) {
            if (permissionService.hasAccess(sender, "casino.create") && args[0] == "set" && args[1] == "game") completions.addAll(EGameMode.allNames)
        }

        // Sorts the suggestions alphabetically in place before returning them.
        completions.sort()
        return completions
    }
}

/*
 * Starts the casino plugin. On enable it first makes a remote access check, then builds the
 * configs, storage, economy, services, listeners and game modes in a fixed order. Most of these
 * objects are kept in companion-object fields, which the rest of the plugin reads through non-null
 * getters. VegasRunnable, DisableEvents, PlayerJoin and VegasCommands are built but never stored.
 * On disable, ParticleUtil is asked to remove its items.
 */
package org.dorrenor.vegas

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin
import org.dorrenor.vegas.commands.VegasCommands
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.configs.primary.ConfigVegas
import org.dorrenor.vegas.configs.secondary.SQLConnection
import org.dorrenor.vegas.configs.secondary.ShopConfig
import org.dorrenor.vegas.configs.secondary.UserTableConfig
import org.dorrenor.vegas.configs.secondary.VegasTableConfig
import org.dorrenor.vegas.controlls.DisableEvents
import org.dorrenor.vegas.controlls.InventoryListener
import org.dorrenor.vegas.controlls.PlayerJoin
import org.dorrenor.vegas.controlls.TableBlockListener
import org.dorrenor.vegas.economy.VegasEconomy
import org.dorrenor.vegas.gamemodes.BlackJack
import org.dorrenor.vegas.gamemodes.Classic
import org.dorrenor.vegas.gamemodes.Crash
import org.dorrenor.vegas.gamemodes.Darts
import org.dorrenor.vegas.gamemodes.DeadMansChest
import org.dorrenor.vegas.gamemodes.Dice
import org.dorrenor.vegas.gamemodes.DoubleRoulette
import org.dorrenor.vegas.gamemodes.Drums
import org.dorrenor.vegas.gamemodes.Lottery
import org.dorrenor.vegas.gamemodes.Minesweeper
import org.dorrenor.vegas.gamemodes.Poker
import org.dorrenor.vegas.gamemodes.Pyramid
import org.dorrenor.vegas.gamemodes.Races
import org.dorrenor.vegas.gamemodes.RockPaperScissors
import org.dorrenor.vegas.gamemodes.Roulette
import org.dorrenor.vegas.gamemodes.Stairs
import org.dorrenor.vegas.gamemodes.TicTacToe
import org.dorrenor.vegas.runnable.VegasRunnable
import org.dorrenor.vegas.services.CustomModelBlock
import org.dorrenor.vegas.services.DiscordService
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MultiversionService
import org.dorrenor.vegas.services.ParticleUtil
import org.dorrenor.vegas.services.PlaceholderHook
import org.dorrenor.vegas.services.WorldUtil

class Vegas : JavaPlugin() {
    /**
     * Each pair is a private nullable backing field and a public getter that applies !!. Reading a
     * getter before onEnable has assigned its field, or after that field's constructor threw,
     * raises NullPointerException. So a constructor in onEnable can only use getters whose fields
     * were assigned on earlier lines.
     */
    companion object {
        /**
         * Assigned only after loadConfig0 returns, so the instance getter cannot be used during
         * the access check.
         */
        private var _instance: Vegas? = null
        val instance: Vegas
            get() = _instance!!
        private var _multiversionService: MultiversionService? = null
        val multiversionService: MultiversionService
            get() = _multiversionService!!
        private var _vegasConfig: ConfigVegas? = null
        val vegasConfig: ConfigVegas
            get() = _vegasConfig!!
        private var _sqlConfig: SQLConnection? = null
        val sqlConfig: SQLConnection
            get() = _sqlConfig!!
        private var _tableConfig: VegasTableConfig? = null
        val vegasTableConfig: VegasTableConfig
            get() = _tableConfig!!
        private var _userConfig: UserTableConfig? = null
        val userTableConfig: UserTableConfig
            get() = _userConfig!!
        private var _shopConfig: ShopConfig? = null
        val shopConfig: ShopConfig
            get() = _shopConfig!!
        private var _economy: VegasEconomy? = null
        val vegasEconomy: VegasEconomy
            get() = _economy!!
        private var _discordService: DiscordService? = null
        val discordService: DiscordService
            get() = _discordService!!
        private var _particleUtil: ParticleUtil? = null
        val particleUtil: ParticleUtil
            get() = _particleUtil!!
        private var _inventoryUtil: InventoryUtil? = null
        val inventoryUtil: InventoryUtil
            get() = _inventoryUtil!!
        private var _inventoryListener: InventoryListener? = null
        val inventoryListener: InventoryListener
            get() = _inventoryListener!!
        private var _tableBlockListener: TableBlockListener? = null
        val tableBlockListener: TableBlockListener
            get() = _tableBlockListener!!
        private var _roulette: Roulette? = null
        val roulette: Roulette
            get() = _roulette!!
        private var _darts: Darts? = null
        val darts: Darts
            get() = _darts!!
        private var _drums: Drums? = null
        val drums: Drums
            get() = _drums!!
        private var _races: Races? = null
        val races: Races
            get() = _races!!
        private var _pyramid: Pyramid? = null
        val pyramid: Pyramid
            get() = _pyramid!!
        private var _stairs: Stairs? = null
        val stairs: Stairs
            get() = _stairs!!
        private var _lottery: Lottery? = null
        val lottery: Lottery
            get() = _lottery!!
        private var _classic: Classic? = null
        val classic: Classic
            get() = _classic!!
        private var _crash: Crash? = null
        val crash: Crash
            get() = _crash!!
        private var _blackJack: BlackJack? = null
        val blackJack: BlackJack
            get() = _blackJack!!
        private var _rockPaperScissors: RockPaperScissors? = null
        val rockPaperScissors: RockPaperScissors
            get() = _rockPaperScissors!!
        private var _ticTacToe: TicTacToe? = null
        val ticTacToe: TicTacToe
            get() = _ticTacToe!!
        private var _deadMansChest: DeadMansChest? = null
        val deadMansChest: DeadMansChest
            get() = _deadMansChest!!
        private var _poker: Poker? = null
        val poker: Poker
            get() = _poker!!
        private var _dice: Dice? = null
        val dice: Dice
            get() = _dice!!
        private var _minesweeper: Minesweeper? = null
        val minesweeper: Minesweeper
            get() = _minesweeper!!
        private var _doubleRoulette: DoubleRoulette? = null
        val doubleRoulette: DoubleRoulette
            get() = _doubleRoulette!!
        private var _customModelBlock: CustomModelBlock? = null
        val customModelBlock: CustomModelBlock
            get() = _customModelBlock!!
    }

    /**
     * The order matters. The access check runs before any field is assigned, so a refusal leaves
     * every getter unset. After that, each object is built after the ones listed above it.
     */
    override fun onEnable() {
        loadConfig0()
        // Set before every other object is built, so their constructors can already read
        // Vegas.instance.
        _instance = this
        _multiversionService = MultiversionService()
        _vegasConfig = ConfigVegas()
        ConfigData.init()
        WorldUtil.loadWorlds()
        // The SQL connection is created before the table configs, shop config and economy that
        // follow it.
        _sqlConfig = SQLConnection()
        _tableConfig = VegasTableConfig()
        _userConfig = UserTableConfig()
        _shopConfig = ShopConfig()
        _economy = VegasEconomy()
        _discordService = DiscordService()
        // The object is not kept, so nothing in the companion can reach it later.
        VegasRunnable()
        _particleUtil = ParticleUtil()
        _customModelBlock = CustomModelBlock()
        DisableEvents()
        _inventoryUtil = InventoryUtil()
        _inventoryListener = InventoryListener()
        PlayerJoin()
        _tableBlockListener = TableBlockListener()
        VegasCommands()
        _roulette = Roulette()
        _darts = Darts()
        _drums = Drums()
        _races = Races()
        _pyramid = Pyramid()
        _stairs = Stairs()
        _lottery = Lottery()
        _classic = Classic()
        _crash = Crash()
        _blackJack = BlackJack()
        _rockPaperScissors = RockPaperScissors()
        _ticTacToe = TicTacToe()
        _deadMansChest = DeadMansChest()
        _poker = Poker()
        _dice = Dice()
        _minesweeper = Minesweeper()
        _doubleRoulette = DoubleRoulette()
        // Both conditions must hold: the PlaceholderAPI plugin is enabled and
        // ConfigData.USE_PAPI() returns true. If so, let passes one PlaceholderHook instance to
        // both register() and registerEvents, so the hook and the event listener are the same
        // object.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) if (ConfigData.USE_PAPI()) PlaceholderHook().let { it.register(); Bukkit.getPluginManager().registerEvents(it, this) }
        // Runs last, once every world, config and game object above exists.
        WorldUtil.clearDrop()
    }

    override fun onDisable() {
        // Expects onEnable to have reached the ParticleUtil step; otherwise this getter throws
        // instead of removing anything.
        Vegas.Companion.particleUtil.removeItems()
    }

    // Asks SpigotMC whether this premium copy may run; an unreachable server is ignored
    private fun loadConfig0() {
        // Only IOException is caught, so timeouts and connection failures are ignored. The
        // RuntimeException thrown below is not an IOException, so it escapes this catch and leaves
        // onEnable.
        try {
            // The URL is sent exactly as written. openConnection returns a URLConnection, so the
            // timeouts can be set before the cast.
            val con = URL("https://api.spigotmc.org/legacy/premium.php?user_id=%%__USER__%%&resource_id=%%__RESOURCE__%%&nonce=%%__NONCE__%%").openConnection()
            // Each timeout is 1000 ms. With no reply, the connect and read waits together delay
            // enable by about two seconds at most, and then the resulting IOException is
            // swallowed.
            con.connectTimeout = 1000
            con.readTimeout = 1000

            (con as HttpURLConnection).instanceFollowRedirects = true

            // Only the first line of the body is read. readLine returns null for an empty body.
            val response = BufferedReader(InputStreamReader(con.getInputStream())).readLine()

            // Only the exact text "false" stops the plugin. For example, "true", "False", a null
            // from an empty body or any other text all let onEnable continue.
            if ("false" == response) {
                throw RuntimeException("Access to this plugin has been disabled! Please contact the author!")
            }
        } catch (e: IOException) {
        }
    }
}

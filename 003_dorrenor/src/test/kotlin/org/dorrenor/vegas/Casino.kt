package org.dorrenor.vegas

import java.io.File
import org.bukkit.Bukkit
import org.bukkit.craftbukkit.v1_21_R1.CraftServer
import org.bukkit.configuration.file.YamlConfiguration

// The stand-in server with Vegas loaded from target/classes, shared by the tests of one run.
// A test that needs other settings names them; the server restarts only when they change.
object Casino {
    val folder = File("target/test-server")
    val dataFolder = File(folder, "plugins/Vegas")
    private var server: CraftServer? = null
    private var setup: String? = null
    /**
     * Never reset on a restart, so player names stay unique for the whole run.
     */
    private var players = 0

    // standIns: Vault, PlaceholderAPI, DiscordSRV; config: keys of config.yml to set before the start
    fun start(standIns: List<String> = listOf(), config: Map<String, Any?> = mapOf(), prepare: () -> Unit = {}): CraftServer {
        // prepare is not part of the key: a test whose settings match the running server gets it
        // as it is, and its prepare never runs.
        val wanted = "$standIns $config"
        if (server != null && setup == wanted) return server!!
        // A real restart starts a new JVM; here the plug-in's classes and their companions stay, so a reload clears them first
        server?.run("/casino reload")
        server?.stop()
        // Wiping the folder drops balances, tables and shop entries from the last setup, so every
        // start begins empty.
        folder.deleteRecursively()
        folder.mkdirs()
        File(folder, "stand-in-plugins.txt").writeText(standIns.joinToString("\n"))
        // With no overrides no config.yml is written here.
        if (config.isNotEmpty()) {
            dataFolder.mkdirs()
            // The packaged config.yml is the base, so only the named keys differ from it.
            val yml = YamlConfiguration.loadConfiguration(File("target/classes/config.yml"))
            config.forEach { (key, value) -> yml.set(key, value) }
            yml.save(File(dataFolder, "config.yml"))
        }
        // Runs with the folder already made and before the start, so it can put files in place for
        // the plug-in to read.
        prepare()
        server = CraftServer.start(folder, listOf(File("target/classes")), false)
        setup = wanted
        return server!!
    }

    fun run(vararg lines: String): String {
        val s = server ?: start()
        // Each line's output is joined with no separator, so callers search the whole text.
        return lines.joinToString("") { s.run(it) }
    }

    // Runs code on the server thread (a Vegas task run by the next tick), for events no console line fires;
    // returns what it printed and rethrows what it threw
    fun onMain(job: () -> Unit): String {
        var failure: Throwable? = null
        // The job runs on a later tick; what it throws is caught and kept instead of being lost on
        // the server thread.
        Bukkit.getScheduler().runTask(Bukkit.getPluginManager().getPlugin("Vegas")!!, Runnable { try { job() } catch (t: Throwable) { failure = t } })
        // Waiting one tick lets the job run; a caught failure is rethrown here so it fails the
        // test.
        return run("wait 1").also { failure?.let { throw it } }
    }

    // Joins a player who may open the menu, gives one chip of each value, opens the menu and clicks a game's icon
    fun toGame(p: String, icon: Int, vararg chips: Int): String =
        run("join $p casino.menu.virtual", *chips.map { "/casino give $p $it 1" }.toTypedArray(), "$p: /casino menu", "click $p $icon")

    // Value of all the chips a player holds: "x<amount> "<name>" lore=[§7Value: §e<unit>"
    fun chips(p: String): Double = Regex("""x(\d+) "[^"]*" lore=\[§7Value: §e([\d.]+)""")
        .findAll(run("own $p")).sumOf { it.groupValues[1].toInt() * it.groupValues[2].toDouble() }

    // How many chips worth `value` a player holds
    fun chipCount(p: String, value: Int): Int = Regex("""\[$p] +\d+: \w+ x(\d+) "§6Casino chip §e$value"""")
        .findAll(run("own $p")).sumOf { it.groupValues[1].toInt() }

    fun balance(name: String) = Vegas.userTableConfig.getBalance(name)
    /**
     * Adds the difference: a balance of 30 and a target of 100 add 70.
     */
    fun setBalance(name: String, money: Double) = onMain { Vegas.userTableConfig.addBalance(name, money - balance(name)) }

    // A player name no other test uses, so tests do not meet at a table
    fun newPlayer(prefix: String = "P"): String = "$prefix${++players}"
}

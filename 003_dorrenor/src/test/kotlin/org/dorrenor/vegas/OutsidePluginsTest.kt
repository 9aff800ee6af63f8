/*
 * Runs the casino with Vault, PlaceholderAPI or DiscordSRV loaded and checks what each plugin
 * receives. It covers chip purchases and bets moving Vault balances, placeholders returning game
 * counts, and Discord lines for a victory and a defeat. Each test first calls Casino.start with
 * the plugin list and config overrides, then drives players through Casino.run and reads the
 * printed output. The vault helper reads a balance by depositing zero. The roulette helper plays
 * one full easy-mode Roulette round from a given 100 chip through to close, so its result depends
 * on the win chance passed to start.
 */
package org.dorrenor.vegas

import java.io.File
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Vault's economy, PlaceholderAPI and DiscordSRV as Vegas hands work to them
class OutsidePluginsTest {
    /**
     * Depositing 0 leaves the balance unchanged but prints a line carrying it; the text after
     * "balance " is parsed as a Double, so output without that word throws.
     */
    private fun vault(p: String) = Casino.run("deposit $p 0").substringAfter("balance ").trim().toDouble()

    // One Roulette round in easy mode: with a win chance of 100 a victory, of 0 mostly a defeat
    private fun roulette(p: String) = Casino.run("/casino give $p 100 1", "$p: /casino menu", "click $p 10",
        "click $p 72", "click $p 11", "click $p 20", "wait 400", "close $p", "wait 2")

    @Test
    fun `chips are bought and sold with the Vault balance`() {
        // With the plugin's own economy switched off, money comes from Vault, so the 500 deposited
        // below is what the player spends.
        Casino.start(listOf("Vault"), mapOf("Use vegas economy" to false))
        val p = Casino.newPlayer()
        Casino.run("join $p casino.menu.virtual", "deposit $p 500", "$p: /casino menu")
        // Buying one chip here takes 100 from Vault (500 to 400) and puts a single nugget in the
        // player's hotbar slot 0.
        Casino.run("click $p 49")
        assertTrue(vault(p) == 400.0 && Casino.run("own $p").contains("0: GOLD_NUGGET x1"))
        // The nugget is picked up and sold back with a right click on the same slot, so Vault
        // returns to 500.
        Casino.run("click $p 81", "click $p 49 right")
        assertTrue(vault(p) == 500.0)
        val bank = vault("VegasBank")
        // Buying two chips of 100 charges 200 to the player and credits that sum to the VegasBank
        // account: 500 becomes 300 and the bank gains 200.
        Casino.run("close $p", "$p: /casino bet 100 2")
        assertTrue(vault(p) == 300.0 && vault("VegasBank") == bank + 200.0)
        // Selling both chips returns their 200 to Vault, bringing it back to 500.
        assertTrue(Casino.run("$p: /casino sell").contains("§e200"))
        assertTrue(vault(p) == 500.0)
    }

    @Test
    fun `placeholders resolve after a game`() {
        // A win chance of 100 makes the single round a victory, so the player's total games is 1
        // afterwards.
        Casino.start(listOf("PlaceholderAPI"), mapOf("Use PAPI" to true, "Roulette easy mode win chance" to 100.0))
        val p = Casino.newPlayer()
        Casino.run("join $p op")
        roulette(p)
        assertTrue(Casino.run("papi $p %vegas_total_games%").contains("[PlaceholderAPI] 1"))
        // With only this player having played, the top list by total games has them at rank 1.
        assertTrue(Casino.run("papi $p %vegas_total_games_top_name_1%").contains("[PlaceholderAPI] $p"))
    }

    @Test
    fun `a victory and a defeat send their Discord messages`() {
        // The jackpot is off so the message shows the plain win: a 100 chip times the easy-mode
        // coefficient 1.6 gives 160.
        Casino.start(listOf("DiscordSRV"), mapOf("Use DiscordSRV" to true, "Send a defeat message to discord" to true,
            "Roulette easy mode win chance" to 100.0, "Jackpot enable" to false))
        val p = Casino.newPlayer()
        Casino.run("join $p op")
        val victory = roulette(p)
        assertTrue(victory.contains("[discord #global] :tada: **$p** won **160**"), victory)
        // Darts is lost when its time runs out without a hit
        val defeat = Casino.run("/casino give $p 100 1", "$p: /casino menu", "click $p 11", "click $p 72",
            "click $p 16", "click $p 25", "wait 600")
        assertTrue(defeat.contains("[discord #global] **$p** lost **200**"), defeat) // the 100 won back and the one given
    }

    @Test
    fun `switching Vault and DiscordSRV off in config yml takes them back on casino reload`() {
        Casino.start(listOf("Vault", "DiscordSRV"), mapOf("Use vegas economy" to false, "Use DiscordSRV" to true,
            "Roulette easy mode win chance" to 100.0))
        val p = Casino.newPlayer()
        Casino.run("join $p op", "deposit $p 500")
        // The own balance is set to 50 while Vault still holds 500; after the switch, betting 2 ×
        // 10 takes 20 from the own balance, leaving 30, and Vault is untouched.
        Casino.setBalance(p, 50.0)
        val file = File(Casino.dataFolder, "config.yml")
        // The file is edited on disk rather than through the running config, so only /casino
        // reload can pick the change up.
        YamlConfiguration.loadConfiguration(file).apply { set("Use vegas economy", true); set("Use DiscordSRV", false) }.save(file)
        Casino.run("/casino reload", "$p: /casino bet 10 2")
        assertEquals(listOf(30.0, 500.0), listOf(Casino.balance(p), vault(p)))
        // Once DiscordSRV is off after the reload, a won round must produce no Discord line at
        // all.
        assertFalse(roulette(p).contains("[discord"))
    }
}

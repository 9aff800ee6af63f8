/*
 * Checks the internal economy by reading the YAML files it writes under Users in the data folder.
 * A preset file is loaded into the user table, a bet moves money from the player to the VegasBank
 * account, numeric names get no file, and selling all chips stops when the bank's balance runs
 * out.
 */
package org.dorrenor.vegas

import java.io.File
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// The internal economy, the bank account and the per-player records; Vault in OutsidePluginsTest
class EconomyTest {
    private fun userFile(name: String) = File(Casino.dataFolder, "Users/$name.yml")
    /**
     * Reads the Balance key under the player's name from that player's file, so the asserts see
     * what was saved to disk.
     */
    private fun saved(name: String) = YamlConfiguration.loadConfiguration(userFile(name)).getDouble("$name.Balance")

    @Test
    fun `the internal economy keeps balances and records in Users files`() {
        Casino.start(config = mapOf("Use vegas economy" to true)) {
            File(Casino.dataFolder, "Users").mkdirs()
            // The 3 total games asserted next come from this file, written before the casino
            // starts.
            userFile("Rich").writeText("Rich:\n  Balance: 500.0\n  Total games: 3\n  Victories: 1\n  Little victories: 0\n  Defeats: 2\n  Won money: 10.0\n  Lost money: 20.0\n")
        }
        assertEquals(3, Vegas.userTableConfig.users["Rich"]!!.totalGames)
        val bank = Vegas.userTableConfig.getBalance("VegasBank")
        // Betting 10 twice takes 20: the balance goes from 500 to 480 and the bank gains 20.
        Casino.run("join Rich", "Rich: /casino bet 10 2")
        assertEquals(480.0, saved("Rich"))
        assertEquals(bank + 20.0, saved("VegasBank"))
        Casino.run("quit Rich")
    }

    @Test
    fun `numeric names keep no record`() {
        Casino.start()
        Casino.run("join 12345")
        assertFalse(userFile("12345").exists())
        assertFalse(Vegas.userTableConfig.users.containsKey("12345"))
        Casino.run("quit 12345")
    }

    @Test
    fun `selling all chips stops where the bank runs out`() {
        Casino.start()
        val p = Casino.newPlayer()
        Casino.run("join $p", "/casino give $p 10 3", "/casino give $p 100 1", "/casino give $p 1000 1")
        // Sets the bank to exactly 150 by adding the difference, on the main thread.
        Casino.onMain { Vegas.userTableConfig.addBalance("VegasBank", 150.0 - Vegas.userTableConfig.getBalance("VegasBank")) }
        val out = Casino.run("$p: /casino sell", "own $p")
        // The chips are three 10s, one 100 and one 1000. The bank pays 130 and keeps 20, which
        // cannot cover the 1000 chip, so its GOLD_INGOT stays.
        assertTrue(out.contains("[$p] §aYou sold chips for §e130§a."), out)
        assertTrue(out.contains("GOLD_INGOT x1"), out)
        assertFalse(out.contains("SUNFLOWER") || out.contains("GOLD_NUGGET"), out)
        assertEquals(130.0, Vegas.userTableConfig.getBalance(p))
        assertEquals(20.0, saved("VegasBank"))
    }
}

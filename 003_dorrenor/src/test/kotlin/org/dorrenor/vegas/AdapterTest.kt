/*
 * Each test starts the shared server with its own config overrides and drives a new player through
 * console lines. It then checks the printed output, the saved balance or the tableinfo.yml in the
 * data folder.
 */
package org.dorrenor.vegas

import java.io.File
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// The v1_21_R1 adapter on the stand-in server: tags on items and the victory firework
class AdapterTest {
    @Test
    fun `chips and table items carry their tags`() {
        Casino.start(config = mapOf("Bank account nickname" to ""))
        val p = Casino.newPlayer()
        Casino.run("join $p op", "/casino give $p 100 3")
        // Three chips of 100 sell for 300, which the next line reads back as the user's balance.
        assertTrue(Casino.run("$p: /casino sell").contains("[$p] §aYou sold chips for §e300§a."))
        assertEquals(300.0, Vegas.userTableConfig.getBalance(p))

        Casino.run("$p: /casino create ROULETTE", "place $p 40 64 40")
        val tables = YamlConfiguration.loadConfiguration(File(Casino.dataFolder, "tableinfo.yml"))
        // Reads every entry under Tables and keeps the one placed at X 40, Z 40. single fails if
        // none or more than one matches.
        val table = tables.getConfigurationSection("Tables")!!.getKeys(false).map { tables.getConfigurationSection("Tables.$it")!! }
            .single { it.getInt("X") == 40 && it.getInt("Z") == 40 }
        assertEquals("ROULETTE", table.getString("Style"))
        assertEquals(p, table.getString("Player"))
    }

    @Test
    fun `a victory shows the winner the firework packets`() {
        // A 100.0 easy-mode win chance with victory fireworks on lets the clicked roulette round
        // end in the victory whose packets are checked.
        Casino.start(config = mapOf("Roulette easy mode win chance" to 100.0, "Spawn fireworks (victory)" to true))
        val p = Casino.newPlayer()
        val out = Casino.run("join $p op", "/casino give $p 100 1", "$p: /casino menu", "click $p 10", "click $p 72",
            "click $p 11", "click $p 20", "wait 400")
        for (packet in listOf("SpawnEntity firework_rocket", "EntityMetadata", "EntityStatus", "EntityDestroy"))
            // Each name gets the PacketPlayOut prefix. The second argument names the missing
            // packet when the assertion fails.
            assertTrue(out.contains("[$p] packet PacketPlayOut$packet"), packet)
    }
}

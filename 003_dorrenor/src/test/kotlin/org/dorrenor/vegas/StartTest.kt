/*
 * Starts the plugin and checks its housekeeping: the data files it writes, the help pages, reload,
 * config upgrades and colour codes in messages. Each test begins with Casino.start and reads its
 * results from the output of Casino.run. The config test also passes overrides and a block that
 * removes Casino blocks from config.yml.
 */
package org.dorrenor.vegas

import java.io.File
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
    @Test
    fun `enables, writes its files, prints help and reloads`() {
        Casino.start()
        for (file in listOf("config.yml", "Messages/English.yml", "tableinfo.yml", "shop.yml"))
            assertTrue(File(Casino.dataFolder, file).isFile, file)
        val p = Casino.newPlayer()
        val help = Casino.run("join $p op", "$p: /casino help")
        assertTrue(help.contains("[$p] §6/casino menu"), help)
        assertTrue(Casino.run("$p: /casino help 2").contains("/casino reload"))
        // a reload closes the menus of those who watch them
        val q = Casino.newPlayer()
        Casino.run("join $q op", "$p: /casino menu", "$q: /casino menu")
        val reload = Casino.run("/casino reload")
        // Both players had the Casino menu open, and the reload must close it for each of them.
        assertTrue(reload.contains("[$p] closes \"§8Casino\"") && reload.contains("[$q] closes \"§8Casino\""), reload)
        assertTrue(reload.contains("[console] §aVegas has been reloaded."), reload)
        assertFalse(reload.contains("SEVERE"), reload)
    }

    @Test
    fun `an older config gains the new keys and version at start`() {
        // The version is set older, a custom bank nickname is kept, and Use PAPI is removed by
        // setting it to null.
        Casino.start(config = mapOf("Version" to "Gargantua v.0", "Bank account nickname" to "OldBank", "Use PAPI" to null)) {
            File(Casino.dataFolder, "config.yml").let { file ->
                YamlConfiguration.loadConfiguration(file).apply { set("Casino blocks", null) }.save(file)
            }
        }
        val config = YamlConfiguration.loadConfiguration(File(Casino.dataFolder, "config.yml"))
        // Missing keys return with their defaults and the version string is raised, while a value
        // the user set is left as it was.
        assertEquals("Gargantua v.1", config.getString("Version"))
        assertTrue(config.contains("Use PAPI") && config.contains("Casino blocks"))
        assertEquals("OldBank", config.getString("Bank account nickname"))
    }

    @Test
    fun `messages show their colours resolved`() {
        Casino.start()
        val p = Casino.newPlayer()
        // An unknown subcommand draws an error message; its & colour code must arrive turned into
        // the § form.
        val out = Casino.run("join $p", "$p: /casino nonsense")
        assertTrue(out.contains("[$p] §c"), out)
        assertFalse(out.contains("&c"), out)
    }
}

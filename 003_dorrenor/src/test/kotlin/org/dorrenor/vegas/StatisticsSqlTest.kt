package org.dorrenor.vegas

import java.sql.Connection
import java.sql.DriverManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test

// Statistics, balances, payouts and the statistics screen with "MySQL enable": needs a MariaDB with TLS whose settings .ci/mariadb exports (VEGAS_MYSQL_*);
// skipped without them.
class StatisticsSqlTest {
    /**
     * Each setting comes from an environment variable, for example VEGAS_MYSQL_HOST.
     */
    private fun setting(name: String): String? = System.getenv("VEGAS_MYSQL_$name")

    // Same TLS demand as SQLConnection: the server certificate must chain to a CA the JVM trusts
    private fun connect(): Connection = DriverManager.getConnection(
        "jdbc:mysql://${setting("HOST")}:${setting("PORT")}/${setting("DATABASE")}?sslMode=VERIFY_CA", setting("USER"), setting("PASSWORD"))

    // [total_games, number_victory, number_loss, victory_balance, loss_balance, balance] of a player's row
    private fun row(player: String): List<Any> = connect().use { c ->
        val set = c.prepareStatement("SELECT * FROM VEGAS_STATISTIC WHERE uuid = ?").apply { setString(1, player) }.executeQuery()
        // The row is looked up by the player's name passed as uuid.
        assertTrue(set.next(), "no row for $player")
        listOf(set.getInt("total_games"), set.getInt("number_victory"), set.getInt("number_loss"),
            set.getDouble("victory_balance"), set.getDouble("loss_balance"), set.getDouble("balance"))
    }

    // Starts with MySQL on and no VEGAS_STATISTIC table (the plug-in creates it); easy Roulette always wins
    private fun start(config: Map<String, Any?>) {
        // Without a host the test is skipped, not failed.
        assumeTrue(setting("HOST") != null, "no MariaDB settings: eval \"\$(.ci/mariadb)\" first")
        // The port goes into the config as a number.
        val database = mapOf("host" to setting("HOST"), "port" to setting("PORT")!!.toInt(), "database" to setting("DATABASE"),
            "user" to setting("USER"), "password" to setting("PASSWORD"))
        Casino.start(config = config + mapOf("MySQL enable" to true, "Vault database" to database, "Roulette easy mode win chance" to 100.0,
            "Jackpot enable" to false)) {
            // Dropping the table before enable makes the plug-in create it.
            connect().use { it.createStatement().execute("DROP TABLE IF EXISTS VEGAS_STATISTIC") }
        }
    }

    // Roulette from the main menu, easy mode, 3 chips of 100 on the bet slot: a win at 1.6; back in the main menu
    private fun playWonRound(p: String): String {
        // Three chips of 100 bet in easy mode pay 300 × 1.6 = 480.
        val round = Casino.run("join $p casino.menu.virtual", "wait 5", "/casino give $p 100 3", "$p: /casino menu",
            "click $p 10", "click $p 72", "click $p 11", "click $p 20", "wait 400", "close $p", "wait 5")
        assertTrue(round.contains("[$p] §aYou won §e480"), round)
        assertFalse(round.contains("SEVERE"), round)
        return round
    }

    @Test
    fun `a won round is written to VEGAS_STATISTIC and the statistics screen shows it after a reload`() {
        // An empty bank nickname means no bank account.
        start(mapOf("Bank account nickname" to ""))
        val p = Casino.newPlayer("Sql")
        playWonRound(p)
        // a right click on an empty slot of their own inventory in the main menu sells every chip (no bank)
        assertTrue(Casino.run("click $p 89 right", "wait 5").contains("[$p] §aYou sold chips for §e480"))
        // victory_balance 180 is 480 won less the 300 bet; balance 480 is the sale of the chips.
        assertEquals(listOf(1, 1, 0, 180.0, 0.0, 480.0), row(p))

        // The reload makes the screen show what is read back after it; slot 39 is the statistics
        // icon.
        val screen = Casino.run("close $p", "/casino reload", "$p: /casino menu", "click $p 39", "inv $p")
        assertTrue(screen.contains("[$p] opens \"§8Casino statistics\""), screen)
        for (shown in listOf("13: BOOK x1 \"§eGames played: §f1\"", "20: GOLD_INGOT x1 \"§aVictories: §f1\"",
                "24: REDSTONE x1 \"§cDefeats: §f0\"", "30: EMERALD x1 \"§6Money won: §f180\"", "32: COAL x1 \"§4Money lost: §f0\""))
            assertTrue(screen.contains("[$p]   $shown"), shown)
        assertEquals(480.0, Vegas.userTableConfig.getBalance(p))
    }

    @Test
    fun `the bank's first payment creates its row with that balance`() {
        start(mapOf())
        playWonRound(Casino.newPlayer("Sql"))
        // The bank's first payment creates its row, so it holds only the paid-out net win, -180,
        // and no games.
        assertEquals(listOf(0, 0, 0, 0.0, 0.0, -180.0), row("VegasBank"))
    }
}

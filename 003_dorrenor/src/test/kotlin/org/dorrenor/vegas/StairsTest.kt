package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Stairs: bet slot 25, lever 43, rows of 4 blocks from the bottom (46-49) to the top (1-4).
class StairsTest {
    /**
     * The first slot of each row, from the bottom row up.
     */
    private val rows = listOf(46, 37, 28, 19, 10, 1)
    // "Stairs drop N level coefficient": kept when TNT is hit on the next row; 6 = the top row cleared
    private val coefficients = listOf(0.0, 0.2, 0.5, 1.0, 2.0, 4.0, 10.0)


    /**
     * Gives "AIR" when the slot is missing from the inventory listing.
     */
    private fun item(p: String, slot: Int): String =
        Regex("""\[$p]   $slot: (\w+)""").find(Casino.run("inv $p"))?.groupValues?.get(1) ?: "AIR"

    @Test
    fun `a round climbs row by row until TNT or the top and pays the level reached`() {
        Casino.start(config = mapOf("Jackpot chance" to 0.0))
        val p = Casino.newPlayer()
        // Opened as a player would: the menu, then the Stairs icon ("Stairs position": 15)
        val open = Casino.toGame(p, 15, 100)
        assertTrue(open.contains("[$p] opens \"§8Stairs\""), open)

        // No bet: the lever does not start and the rows stay closed
        Casino.run("click $p 43", "click $p 46")
        assertEquals("LEVER", item(p, 43))
        assertEquals("LIGHT_GRAY_CONCRETE", item(p, 46))

        Casino.run("click $p 81", "click $p 25", "click $p 43")
        assertEquals("CLOCK", item(p, 43))
        // Only the glowing row can be played: the second row is not open yet
        assertEquals("", Casino.run("click $p 37").substringBefore("* $p click").trim())

        var cleared = 0
        // Climbs by clicking the first block of each row; the explosion sound ends the climb.
        for (slot in rows) {
            val out = Casino.run("click $p $slot")
            assertFalse(out.contains("SEVERE"), out)
            if (out.contains("ENTITY_GENERIC_EXPLODE")) break
            assertTrue(item(p, slot) == "EMERALD_BLOCK", "safe block shown as clicked")
            cleared++
        }
        assertTrue(cleared >= 1, "the first row is always safe")
        Casino.run("wait 20")

        assertEquals(100 * coefficients[cleared], Casino.chips(p), 0.001)
        val user = Vegas.userTableConfig.users[p]!!
        assertEquals(1, user.totalGames)
        // Only clearing the top row counts as a victory; every lower stop counts as a little
        // victory.
        assertEquals(if (cleared == 6) 1 else 0, user.victories)
        assertEquals(if (cleared == 6) 0 else 1, user.littleVictories)
        // The board is laid anew for the next round
        assertEquals("LEVER", item(p, 43))
    }

    @Test
    fun `a cleared row cannot be played again`() {
        Casino.start(config = mapOf("Jackpot chance" to 0.0))
        val p = Casino.newPlayer()
        Casino.toGame(p, 15, 100)
        Casino.run("click $p 81", "click $p 25", "click $p 43", "click $p 46")
        // The listing lines of the bottom row, slots 46 to 49.
        val row = { Casino.run("inv $p").lines().filter { Regex(" (46|47|48|49): ").containsMatchIn(it) } }
        val cleared = row()
        assertTrue(cleared[0].contains("46: EMERALD_BLOCK"), cleared.toString())
        // the clicked block still glows, but the row is no longer the active one
        Casino.run("click $p 47")
        // The row's listing has not changed after the second click.
        assertEquals(cleared, row())
        Casino.run("close $p")
    }
}

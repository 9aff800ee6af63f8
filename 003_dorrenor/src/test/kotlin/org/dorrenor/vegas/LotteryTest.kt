package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Lottery: bet slot 48, lever 50, 28 closed blocks; 5 are opened and the best coefficient decides.
class LotteryTest {
    // "Lottery opened block materials" of config.yml: material -> coefficient
    private val coefficients = mapOf("COAL" to 0.0, "IRON_NUGGET" to 0.3, "IRON_INGOT" to 0.6, "GOLD_INGOT" to 1.2, "EMERALD" to 2.0, "DIAMOND" to 5.0)


    private fun item(p: String, slot: Int): String =
        Regex("""\[$p]   $slot: (\w+)""").find(Casino.run("inv $p"))?.groupValues?.get(1) ?: "AIR"

    // Opened as a player would: the menu, then the Lottery icon ("Lottery position": 16), with a 100 chip to bet
    private fun open(p: String): String = Casino.toGame(p, 16, 100)

    @Test
    fun `five opened blocks pay the best coefficient or lose the bet`() {
        // With no jackpot chance, the payout comes from the coefficient alone.
        Casino.start(config = mapOf("Jackpot chance" to 0.0))
        val p = Casino.newPlayer()
        // No bet: the lever does not start, blocks stay closed
        open(p)
        Casino.run("click $p 50", "click $p 10")
        assertEquals("LEVER", item(p, 50))
        assertEquals("LIGHT_GRAY_CONCRETE", item(p, 10))

        // The 100 chip from raw 81 is bet, and the lever turns into a clock while the round runs.
        Casino.run("click $p 81", "click $p 48", "click $p 50")
        assertEquals("CLOCK", item(p, 50))
        // A block opened twice counts once: the round is not over after these five clicks
        val early = Casino.run("click $p 10", "click $p 10", "click $p 11", "click $p 12", "click $p 13")
        assertFalse(early.contains("You won") || early.contains("ENTITY_VILLAGER_NO"), early)
        val end = Casino.run("click $p 14", "click $p 15")
        assertFalse(end.contains("SEVERE"), end)
        val opened = listOf(10, 11, 12, 13, 14).map { item(p, it) }
        assertEquals("LIGHT_GRAY_CONCRETE", item(p, 15), "a sixth block is not opened")
        val best = opened.maxOf { coefficients[it]!! }
        // The card is laid again only after a short wait.
        Casino.run("wait 30")

        val user = Vegas.userTableConfig.users[p]!!
        assertEquals(1, user.totalGames)
        // The payout is 100 times the best coefficient, for example 1.2 gives 120.
        assertEquals(100 * best, Casino.chips(p), 0.001)
        if (best == 0.0) assertEquals(listOf(1, 100.0), listOf(user.defeats, user.lostBalance))
        else assertEquals(if (best > 1.0) 1 else 0, user.victories)
        assertEquals("LEVER", item(p, 50), "the card is laid anew")
    }

    @Test
    fun `a win with the jackpot on pays the jackpot and tells every player`() {
        // A single material, diamond at 5.0, makes every opened block pay 5, and the jackpot
        // always triggers.
        Casino.start(config = mapOf("Jackpot chance" to 100.0, "Lottery opened block materials" to listOf(listOf(1, "DIAMOND", 5.0, "&bx5", 0))))
        val p = Casino.newPlayer()
        val other = Casino.newPlayer()
        Casino.run("join $other")
        open(p)
        Casino.run("click $p 81", "click $p 48", "click $p 50")
        val out = Casino.run("click $p 10", "click $p 11", "click $p 12", "click $p 13", "click $p 14")

        // 100 × 5 = 500 from the blocks.
        assertTrue(out.contains("[$p] §aYou won §e500§a!"), out)
        val prize = Regex("""\[$other] §e$p §7has won the jackpot: §6([\d.]+)""").find(out)!!.groupValues[1].toDouble()
        // The range is the 100 bet times a jackpot coefficient between 2 and 10.
        assertTrue(prize in 200.0..1000.0, "bet x Jackpot min..max coefficient: $prize")
        assertTrue(out.contains("[$p] sound UI_TOAST_CHALLENGE_COMPLETE") && out.contains("[$other] sound UI_TOAST_IN"), out)
        // The block win and the jackpot are both paid out in chips.
        assertEquals(500 + prize, Casino.chips(p), 0.001)
    }
}

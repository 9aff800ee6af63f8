/*
 * Drives the DeadMansChest screen with scripted clicks on a fresh test casino and checks the
 * results against the limits in `setup`. The first test bets a 100 chip on level 3 and opens the
 * chests in turn until one loses. It then rebuilds the expected chip total from the prizes shown
 * in slots 3 to 5. The second test offers a 20 chip and then a 100 chip with an empty balance, and
 * sees both refused before a bet is accepted.
 */
package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// DeadMansChest: levels at 39/40/41, bet slot 48, lever 50, chests 20/22/24, prizes shown at 3/4/5.
class DeadMansChestTest {
    /**
     * Jackpot chance 0 keeps a jackpot out of the chip total that is checked exactly. Both
     * minimums at 50 let a 100 chip pass and make a 20 chip fail.
     */
    private val setup = mapOf(
        "Jackpot chance" to 0.0,
        "DeadMansChest minimal price of bet for start game" to 50.0,
        "DeadMansChest minimal balance for start game" to 50.0
    )


    /**
     * Returns the server's text dump of the player's open screen, which the assertions search with
     * substrings and regexes.
     */
    private fun view(p: String): String = Casino.run("inv $p")

    // Opened as a player would: the menu, then the DeadMansChest icon ("DeadMansChest position": 24)
    private fun open(p: String, vararg chips: Int) = Casino.toGame(p, 24, *chips)

    @Test
    fun `three chests at the chosen level pay their winnings and coefficients, or a losing chest takes the bet`() {
        Casino.start(config = setup)
        val p = Casino.newPlayer()
        // A balance of 50 just meets the minimal balance, and the last assertion shows it is still
        // 50 after the round.
        Vegas.vegasEconomy.addBalance(p, 50.0)
        open(p, 100)
        // No bet: the lever does not start and the chests stay shut
        assertFalse(Casino.run("click $p 50", "click $p 20").contains("sound"))

        // Picks level 3, takes the 100 chip from raw slot 81, lays it on the bet slot, pulls the
        // lever, then clicks level 1, which the dump shows had no effect.
        Casino.run("click $p 41", "click $p 81", "click $p 48", "click $p 50", "click $p 39")
        // Level 3 chosen before the lever stays chosen: its chances are on the chests
        assertTrue(view(p).contains("41: RED_CONCRETE x1 \"§cLevel 3\" lore=[§7Winnings: §e35.0%, §7Coefficient: §e20.0%, §7Items: §e10.0%, §7Lose: §c25.0%, §7Full lose: §c10.0%, §aSelected]"))
        assertTrue(view(p).contains("20: CHEST x3"))

        var lost = false
        // Stops at the first villager-no sound, so lost is true only when a chest lost the round;
        // otherwise all three chests are opened.
        for (chest in listOf(20, 22, 24)) {
            val out = Casino.run("click $p $chest", "wait 5")
            assertTrue(out.contains("BLOCK_CHEST_OPEN"), out)
            if (out.contains("ENTITY_VILLAGER_NO")) { lost = true; break }
        }
        val board = view(p)
        // Group 4 holds the coloured number in a money prize's name. Slots with no match drop out,
        // so prizes.size counts the prizes shown.
        val prizes = (3..5).mapNotNull { Regex("""\[$p]   $it: (\w+) x(\d+)( "§.([\d.]+)")?""").find(board) }
        // The wait lets the round finish and its record be written before user is read.
        Casino.run("wait 20")
        val user = Vegas.userTableConfig.users[p]!!
        assertEquals(1, user.totalGames)
        if (lost) {
            // A loss records one defeat, books the whole 100 bet as lost and leaves no chips.
            assertEquals(listOf(1, 100.0, 0.0), listOf(user.defeats, user.lostBalance, Casino.chips(p)))
        } else {
            // Level 3: winnings 60-160 % of the bet, coefficients 0.5-2.0, items from its list
            var expected = 0.0
            // Example: a GOLD_INGOT showing 80.0 and an EXPERIENCE_BOTTLE showing 1.5 add 80 + 100
            // × 1.5 = 230; item prizes add nothing because they are given as items.
            for (prize in prizes.map { it.groupValues }) when (prize[1]) {
                "GOLD_INGOT" -> prize[4].toDouble().also { assertTrue(it in 60.0..160.0, "winnings $it") }.let { expected += it }
                "EXPERIENCE_BOTTLE" -> prize[4].toDouble().also { assertTrue(it in 0.5..2.0, "coefficient $it") }.let { expected += 100 * it }
                else -> {
                    assertTrue("${prize[1]}(${prize[2]})" in listOf("DIAMOND(4)", "EMERALD(8)", "NETHERITE_INGOT(1)"), prize[0])
                    assertTrue(Casino.run("own $p").contains(": ${prize[1]} x"), "won item given: ${prize[0]}")
                }
            }
            assertEquals(3, prizes.size)
            assertEquals(expected, Casino.chips(p), 0.01)
            assertEquals(1, user.littleVictories)
        }
        assertEquals(50.0, Vegas.vegasEconomy.getBalance(p), "the balance is only checked, never taken")
        assertTrue(view(p).contains("50: LEVER"), "a new round can start")
    }

    @Test
    fun `a bet under the minimal price or a balance under the minimum is refused`() {
        Casino.start(config = setup)
        val p = Casino.newPlayer()
        open(p, 100, 20)
        val small = Casino.run("click $p 82", "click $p 48")
        assertTrue(small.contains("[$p] §cThe minimal bet is §e50§c."), small)
        // Puts the 20 back, picks up the 100 and tries again: the price minimum now passes, but a
        // balance of 0 is under the 50 minimum.
        val poor = Casino.run("click $p 82", "click $p 81", "click $p 48")
        assertTrue(poor.contains("[$p] §cYou need at least §e50 §con your balance."), poor)
        assertTrue(view(p).contains("50: LEVER"))

        Vegas.vegasEconomy.addBalance(p, 50.0)
        // The refused 100 chip is still on the cursor, so one click lays it; the torch in slot 50
        // shows the bet was taken.
        Casino.run("click $p 48")
        assertTrue(view(p).contains("50: REDSTONE_TORCH"), "accepted once the balance is enough")
    }
}

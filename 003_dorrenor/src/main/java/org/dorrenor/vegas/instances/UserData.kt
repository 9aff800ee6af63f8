/*
 * Mutable per-player record of a name, balance, game counts, and won and lost balance totals.
 */
package org.dorrenor.vegas.instances

class UserData(
	var name: String,
	var balance: Double,
	var totalGames: Int,
	var victories: Int,
	var littleVictories: Int,
	var defeats: Int,
	var victoryBalance: Double,
	var lostBalance: Double
)

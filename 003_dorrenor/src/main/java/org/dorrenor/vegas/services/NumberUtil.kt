/*
 * Stateless helpers that format prices as text, draw random numbers and percentage rolls, and
 * check whether strings parse as numbers.
 */
package org.dorrenor.vegas.services

import java.math.BigDecimal
import kotlin.math.ceil
import kotlin.math.roundToLong

class NumberUtil {
    fun getNumberWithoutPoint(price: Double): String {
        val bd = BigDecimal(price.toString()).toPlainString()
        // Whole prices keep only their integer digits and others are rounded to two decimals, e.g.
        // 1.2345 becomes 1.23; BigDecimal then spells out exponent forms, so 1.5E7 becomes
        // 15000000.
        val rounded = if (price == price.roundToLong().toDouble()) {
            bd.split(Regex("\\."))[0]
        } else {
            ((price * 100).roundToLong() / 100.0).toString()
        }
        return BigDecimal(rounded).toPlainString()
    }

    fun random(min: Int, max: Int): Int {
        // Counts down from max, e.g. for 1..6 a draw of 0.5 gives 6 - ceil(2.5) = 3, so results
        // lie between min and max.
        return max - ceil(Math.random() * (max - min)).toInt()
    }

    fun random(min: Double, max: Double): Double {
        return max - Math.random() * (max - min)
    }

    fun getChancePercent(chance: Double): Boolean {
        val result: Double
        val get = Math.random() * 100
        result = get
        // A chance of 25 succeeds when the draw in [0, 100) is at most 25, and 100 or more always
        // succeeds.
        return chance >= result
    }

    fun isNumber(value: String): Boolean {
        return value.toDoubleOrNull() != null
    }

    fun isInt(value: String): Boolean {
        // Only plain digit strings (no sign) that fit into an Int count
        for (i in value.indices) if (!Character.isDigit(value[i])) return false
        return value.toIntOrNull() != null
    }
}

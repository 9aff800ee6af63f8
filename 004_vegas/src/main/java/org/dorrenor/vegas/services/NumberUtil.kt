/*
 * Small numeric helpers for price text, random ranges, chance rolls and string checks.
 */
package org.dorrenor.vegas.services

import java.math.BigDecimal
import kotlin.math.ceil
import kotlin.math.roundToInt

class NumberUtil {
    /**
     * Whole values drop the decimal through BigDecimal, so 1.0E7 prints as 10000000; other values
     * round to two places, so 1.256 gives 1.26.
     */
    fun getNumberWithoutPoint(price: Double): String = BigDecimal(price.toString()).toPlainString().let { stringPrice -> if(price == price.roundToInt().toDouble()) stringPrice.split(Regex("\\."), 0)[0].toString() else ((price * 100.0).roundToInt() / 100.0).toString() }
    /**
     * With min 1 and max 5 this is 5 minus the ceiling of a value in [0,4), giving 1 to 5, where 5
     * appears only when Math.random returns exactly 0.
     */
    fun random(min: Int, max: Int): Int = max - ceil(Math.random() * (max - min)).toInt()
    fun random(min: Double, max: Double): Double = max - (Math.random() * (max - min))
    fun getChancePercent(chance: Double): Boolean = chance >= Math.random() * 100
    fun isNumber(value: String): Boolean = value.toDoubleOrNull() != null
    fun isInt(value: String): Boolean = value.all { it.isDigit() } && value.toIntOrNull() != null
}

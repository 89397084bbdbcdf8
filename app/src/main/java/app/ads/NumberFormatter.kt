/*
 * Shortens counters to one decimal with a b, m or k suffix, so 1,250,000 divides to 1.25, rounds
 * half-even to 1.2 and prints "1.2m".
 */
package app.ads

import java.math.BigDecimal
import java.math.RoundingMode

object NumberFormatter {

    private const val BILLION: Double = 1_000_000_000.0
    private const val MILLION: Double = 1_000_000.0
    private const val THOUSAND: Double = 1_000.0

    private fun divide(i: Int, divisor: Double): Double {
        val number = BigDecimal(i).setScale(2)
        val divisorNumber = BigDecimal(divisor).setScale(2)
        return number.divide(divisorNumber, RoundingMode.HALF_EVEN)
            .setScale(1, RoundingMode.HALF_EVEN).toDouble()
    }

    /**
     * The comparisons are strict, so exactly 1000 prints "1000" and negative values are never
     * abbreviated.
     */
    fun formatCounter(i: Int): String = when {
        i > BILLION -> "${divide(i, BILLION)}b"
        i > MILLION -> "${divide(i, MILLION)}m"
        i > THOUSAND -> "${divide(i, THOUSAND)}k"
        else -> i.toString()
    }
}

/*
 * Formats Double amounts as currency strings and parses such strings back to Double. Defaults come
 * from the device's first configured locale. Each function catches its own exceptions and falls
 * back: formatting and symbol lookups go to the locale-based variant or an empty string, parsing
 * to the device-locale variant or 0.0, and locale lookups to en_US.
 */
package app.ads

import android.os.Build
import android.util.Log
import com.dravevex.stickers.utils.StickerApplication
import java.util.Locale

/**
 * Uses the device locale's own currency, so 12.5 under a German locale gets the euro form; an
 * empty string signals failure.
 */
fun Double.toCurrency(): String {
    return try {
        val defaultLocale = getDefaultLocale()
        val format = java.text.NumberFormat.getCurrencyInstance(defaultLocale)
        format.format(this)
    } catch (e: Exception) {
        Log.e("toCurrency", e.toString())
        ""
    }
}

/**
 * Only the currency is overridden here, so grouping and symbol placement still follow the JVM
 * default locale rather than getDefaultLocale. A null code, or an unknown one
 * (Currency.getInstance throws), falls back to device-locale formatting.
 */
fun toCurrency(amount: Double, currencyCode: String?): String {
    return try {
        currencyCode?.let {
            java.text.NumberFormat.getCurrencyInstance().apply {
                currency = java.util.Currency.getInstance(it)
            }.format(amount)
        } ?: amount.toCurrency()
    } catch (e: Exception) {
        Log.e("toCurrency", e.toString())
        amount.toCurrency()
    }
}

fun getDefaultLocale(): Locale {
    return try {
        val context = StickerApplication.instance.applicationContext
        // Android N and later keep a list of locales, and index 0 is the user's first preference;
        // if the application instance or its context can't be read, en_US is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION") context.resources.configuration.locale
        }
    } catch (e: Exception) {
        Log.e("getDefaultLocale", e.toString())
        Locale("en", "US")
    }
}

/**
 * Currency.symbol is rendered for the default display locale, so one code can give different
 * symbol text on different devices; an invalid code gives the device locale's symbol.
 */
fun getCurrencySymbol(currencyCode: String): String {
    return try {
        java.util.Currency.getInstance(currencyCode).symbol
    } catch (e: Exception) {
        Log.e("getCurrencySymbol", e.toString())
        getCurrencySymbol()
    }
}

fun getCurrencySymbol(): String {
    return try {
        val defaultLocale = getDefaultLocale()
        val symbol = java.text.DecimalFormatSymbols.getInstance(defaultLocale)
        symbol.currencySymbol
    } catch (e: Exception) {
        Log.e("getCurrencySymbol", e.toString())
        ""
    }
}

/**
 * Example: "€1.234,56" with the symbol removed becomes "1234,56", which parses as 1234.56. "12.99"
 * has no comma and parses as 12.99, and "$1,234.56" parses as 1234.56. Any failure gives 0.0.
 */
fun currencyToDouble(amount: String): Double {
    return try {
        amount.replace(getCurrencySymbol(), "").let {
            // The separator that comes last is the decimal one; the other groups thousands
            val digits = if (it.lastIndexOf(',') > it.lastIndexOf('.')) it.replace(".", "") else it.replace(",", "")
            digits.replace(",", ".").trim().toDouble()
        }
    } catch (e: Exception) {
        Log.e("currencyToDouble", e.toString())
        0.0
    }
}

/**
 * Removes the symbol of the given code, then applies the same separator rule as the one-argument
 * version; on failure the string is parsed again with the device-locale symbol removed.
 */
fun currencyToDouble(amount: String, currencyCode: String?): Double {
    return try {
        currencyCode?.let { code ->
            amount.replace(getCurrencySymbol(code), "").let {
                // The separator that comes last is the decimal one; the other groups thousands
                val digits = if (it.lastIndexOf(',') > it.lastIndexOf('.')) it.replace(".", "") else it.replace(",", "")
                digits.replace(",", ".").trim().toDouble()
            }
        } ?: currencyToDouble(amount)
    } catch (e: Exception) {
        Log.e("currencyToDouble", e.toString())
        currencyToDouble(amount)
    }
}

fun getDefaultCountry(): String {
    return try {
        getDefaultLocale().country
    } catch (e: Exception) {
        Log.e("getDefaultCountry", e.toString())
        "OT" // other
    }
}

fun getDefaultLanguage(): String {
    return try {
        getDefaultLocale().language
    } catch (e: Exception) {
        Log.e("getDefaultLanguage", e.toString())
        "en-US"
    }
}

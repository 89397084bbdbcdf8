/*
 * The store side of the Play Billing stand-in (see BillingClient.kt): the app's product catalogue (the
 * subscriptions the paywall names, with their prices) and the purchases the account owns. It owns none:
 * only a test's own call to registerPurchase adds one.
 */
package com.android.billingclient.api

object PlayStore {
    private fun product(sku: String, price: String, title: String, description: String) =
        """{"productId":"com.dravevex.stickers.$sku","type":"subs","price":"$price","price_currency_code":"USD","title":"$title","description":"$description"}"""

    val catalogue = listOf(
        product("weekly.ft.999", "\$9.99", "Weekly premium", "All premium packs, billed every week after a free trial"),
        product("monthly.1999", "\$19.99", "Monthly premium", "All premium packs, billed every month"),
        product("yearly.ft.3999", "\$39.99", "Yearly premium", "All premium packs, billed every year after a free trial"),
        product("yearly.ft.4999", "\$49.99", "Yearly premium", "All premium packs, billed every year after a free trial")
    )

    internal val purchases = mutableListOf<Purchase>()

    /** For tests only: the account owns [sku] from now on (unacknowledged, as after a real purchase). */
    @JvmStatic
    fun registerPurchase(sku: String, token: String): Purchase = Purchase(arrayListOf(sku), token).also { purchases.add(it) }

    @JvmStatic
    fun clearPurchases() = purchases.clear()
}

/*
 * Logs a purchase event to Firebase Analytics with currency, numeric value and SKU taken from an
 * AugmentedSkuDetails; the analytics instance is created lazily on first use and kept in a
 * file-level field.
 */
package app.ads

import android.content.Context
import android.os.Bundle
import com.dravevex.stickers.billing.database.entity.AugmentedSkuDetails
import com.google.firebase.analytics.FirebaseAnalytics

private var firebaseAnalytics: FirebaseAnalytics? = null

internal fun initFirebaseAnalytics(context: Context) {
    if (firebaseAnalytics == null) firebaseAnalytics = FirebaseAnalytics.getInstance(context)
}

fun Context.logPurchaseFirebase(
    augmentedSkuDetails: AugmentedSkuDetails
) {
    initFirebaseAnalytics(this)

    val bundle = Bundle()
    bundle.putString(FirebaseAnalytics.Param.CURRENCY, augmentedSkuDetails.currencyCode)

    // The price string is parsed using its own currency code; a null price logs 0.0.
    bundle.putDouble(
        FirebaseAnalytics.Param.VALUE,
        augmentedSkuDetails.price?.let { currencyToDouble(it, augmentedSkuDetails.currencyCode) } ?: 0.0
    )

    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, augmentedSkuDetails.sku)

    firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
}

/*
 * Stand-in for Google Play Billing 4.0.0 (com.android.billingclient:billing), which needs the Play Store app.
 * Only the members the app calls. It sells nothing: the products come from PlayStore's catalogue, every
 * purchase flow ends as cancelled by the user, and no purchase is owned unless a test registers one
 * with PlayStore.registerPurchase.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import org.json.JSONObject

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_DISCONNECTED = -1
        const val ITEM_NOT_OWNED = 8
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        private var pendingPurchases = false
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = apply { pendingPurchases = true }
        fun build(): BillingClient {
            require(pendingPurchases) { "Support for pending purchases must be enabled." }
            return BillingClient(requireNotNull(listener) { "Please provide a valid listener for purchases updates." })
        }
    }

    private var connected = false

    fun isReady() = connected

    /**
     * Connects at once and reports OK before returning, and onBillingServiceDisconnected is never
     * called; the real client binds to the Play Store service and reports setup later,
     * asynchronously.
     */
    fun startConnection(stateListener: BillingClientStateListener) {
        connected = true
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        connected = false
    }

    private fun result(code: Int) = BillingResult(if (connected) code else BillingResponseCode.SERVICE_DISCONNECTED)

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val found = PlayStore.catalogue.map { SkuDetails(it) }.filter { it.type == params.type && it.sku in params.skusList }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), if (connected) found else null)
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        val owned = PlayStore.purchases.filter { p -> PlayStore.catalogue.any { SkuDetails(it).let { d -> d.type == skuType && d.sku in p.skus } } }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), if (connected) owned else emptyList())
    }

    /** The user never pays here: the flow ends as cancelled. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val launched = result(BillingResponseCode.OK)
        if (launched.responseCode == BillingResponseCode.OK) listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        return launched
    }

    /**
     * The matching purchase is marked acknowledged even while disconnected, though the result then
     * says SERVICE_DISCONNECTED; the real client sends the acknowledgement to Google Play.
     */
    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = PlayStore.purchases.find { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        listener.onAcknowledgePurchaseResponse(result(if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED))
    }

    companion object {
        /**
         * The context is ignored here, while the real builder needs it to bind the billing
         * service.
         */
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class SkuDetails(val originalJson: String) {
    private val parsed = JSONObject(originalJson)
    val sku: String get() = parsed.optString("productId")
    val type: String get() = parsed.optString("type")
    val price: String get() = parsed.optString("price")
    val title: String get() = parsed.optString("title")
    val description: String get() = parsed.optString("description")
    val priceCurrencyCode: String get() = parsed.optString("price_currency_code")
    override fun toString() = "SkuDetails: $originalJson"
}

class SkuDetailsParams private constructor(val type: String, val skusList: List<String>) {
    class Builder internal constructor() {
        private var type = ""
        private var skus = listOf<String>()
        fun setType(type: String) = apply { this.type = type }
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun build() = SkuDetailsParams(type, skus)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails?) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class Purchase(val skus: ArrayList<String>, val purchaseToken: String) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    /**
     * Every purchase reports PURCHASED here, so PENDING never appears; the real Purchase reads its
     * state from the purchase data.
     */
    val purchaseState = PurchaseState.PURCHASED
    var isAcknowledged = false
        internal set
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

/*
 * Connects to Play Billing, saves the subscription details it returns in the SKU table behind the
 * paywall's LiveData, and keeps premium as a boolean in SharedPreferences. After
 * startDataSourceConnections, a successful setup queries the subscription SKUs and the owned
 * purchases, and new purchases arrive through onPurchasesUpdated. Each owned purchase is
 * acknowledged, and an OK acknowledgement sets premium, logs the purchase and queues
 * SubscriptionWorker. Premium lives in preferences, so any instance reads the same value, even one
 * that never connected.
 */
package app.billing.repository

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.work.workDataOf
import app.ads.StickerWork
import app.ads.logPaywallPurchaseCanceled
import app.ads.logPaywallPurchaseError
import app.ads.logPurchase
import app.ads.logPurchaseFirebase
import app.ads.logPurchaseStatus
import app.billing.dao.SkuDetailsDao
import app.repository.ApiResponse
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dravevex.stickers.billing.database.BillingDatabase
import com.dravevex.stickers.billing.database.entity.AugmentedSkuDetails
import com.dravevex.stickers.billing.model.SubscriptionModel
import com.dravevex.stickers.billing.worker.SubscriptionWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.ads.BillingClient as BillingApiClient

/**
 * The store's subscriptions (kept in BillingDatabase for the paywall) and the user's premium status,
 * which is whatever the store last reported as owned.
 */
class BillingRepository(private val application: Application) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * This is null until startDataSourceConnections runs, and every call through it uses ?., so
     * before then those calls do nothing.
     */
    private var playStoreBillingClient: BillingClient? = null
    private val skuDetailsDao: SkuDetailsDao = BillingDatabase.getInstance(application).skuDetailsDAO()
    /**
     * Database and logging work is launched here on the IO dispatcher, not on the thread the
     * billing callbacks run on.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.IO)
    /**
     * Holds the sku of the last launched flow and is used only to tag the cancel and error logs;
     * it stays empty until a flow is launched.
     */
    private var pendingSku = ""

    val subsSkuDetailsListLiveData: LiveData<List<AugmentedSkuDetails>> = skuDetailsDao.getSubscriptionSkuDetails()
    val purchaseSkuDetailsListLiveData: LiveData<List<AugmentedSkuDetails>> = skuDetailsDao.getInAppSkuDetails()

    fun startDataSourceConnections() {
        // This instance is both the purchase listener (setListener) and the connection listener
        // (startConnection), and each call builds a new client.
        playStoreBillingClient = BillingClient.newBuilder(application).enablePendingPurchases().setListener(this).build()
        playStoreBillingClient?.startConnection(this)
    }

    fun endDataSourceConnections() {
        playStoreBillingClient?.endConnection()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Both queries run only after an OK setup; on any other code only the debug message is
            // logged, and premium keeps its stored value.
            querySkuDetailsAsync(BillingClient.SkuType.SUBS, SUBS_SKUS)
            queryPurchasesAsync()
        } else {
            Log.d(TAG, billingResult.debugMessage)
        }
    }

    /**
     * No reconnect is attempted; the client stays disconnected until startDataSourceConnections is
     * called again.
     */
    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
    }

    private fun querySkuDetailsAsync(skuType: String, skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build()
        playStoreBillingClient?.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                // Each SkuDetails is inserted on its own; an empty list inserts nothing.
                scope.launch { skuDetailsList.forEach { skuDetailsDao.insert(it) } }
            }
        }
    }

    private fun queryPurchasesAsync() {
        playStoreBillingClient?.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Premium is what the store owns now: a lapsed subscription clears it.
                val owned = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                // One PURCHASED, acknowledged sub gives true. One PURCHASED but unacknowledged sub
                // gives false now, then true once its acknowledgement returns OK. A PENDING sub
                // alone gives false.
                setPremiumStatus(owned.any { it.isAcknowledged })
                owned.filterNot { it.isAcknowledged }.forEach { acknowledgePurchase(it) }
            }
        }
    }

    fun launchBillingFlow(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails) {
        pendingSku = augmentedSkuDetails.sku
        // originalJson must be non-null; otherwise the !! throws after pendingSku is set and
        // before any flow starts.
        val params = BillingFlowParams.newBuilder().setSkuDetails(SkuDetails(augmentedSkuDetails.originalJson!!)).build()
        playStoreBillingClient?.launchBillingFlow(activity, params)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            // OK with a null list does nothing, and pending purchases are filtered out inside
            // acknowledgePurchase.
            BillingClient.BillingResponseCode.OK -> purchases?.forEach { acknowledgePurchase(it) }
            BillingClient.BillingResponseCode.USER_CANCELED -> application.logPaywallPurchaseCanceled(pendingSku)
            else -> application.logPaywallPurchaseError(pendingSku, billingResult.debugMessage)
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        // Only the first sku is used, for the logs, the DAO lookup and the worker.
        val sku = purchase.skus.first()
        // A pending purchase is only logged; it is neither acknowledged nor counted as premium.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            application.logPurchaseStatus("pending", sku)
            return
        }
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        playStoreBillingClient?.acknowledgePurchase(params) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                setPremiumStatus(true)
                application.logPurchaseStatus("purchased", sku)
                // Purchase events are logged only when querySkuDetailsAsync has already stored
                // this sku's details.
                scope.launch {
                    skuDetailsDao.getById(sku)?.let {
                        application.logPurchase(it)
                        application.logPurchaseFirebase(it)
                    }
                }
                StickerWork.addBillingWork(StickerWork.workerRequest<SubscriptionWorker>(workDataOf(SubscriptionWorker.TOKEN to purchase.purchaseToken, SubscriptionWorker.SKU to sku)))
            } else {
                application.logPaywallPurchaseError(sku, billingResult.debugMessage)
            }
        }
    }

    private fun setPremiumStatus(premium: Boolean) {
        // apply writes to disk in the background, but hasPremiumStatus sees the new value at once.
        application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(PREMIUM, premium).apply()
    }

    /**
     * Defaults to false when nothing has been stored yet.
     */
    fun hasPremiumStatus(): Boolean = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(PREMIUM, false)

    companion object {
        private const val TAG = "BillingRepository"
        private const val PREFS = "Billing"
        private const val PREMIUM = "premium"
        private val SUBS_SKUS = listOf(
            "com.dravevex.stickers.weekly.ft.999",
            "com.dravevex.stickers.monthly.1999",
            "com.dravevex.stickers.yearly.ft.3999",
            "com.dravevex.stickers.yearly.ft.4999"
        )

        suspend fun setSubscription(subscription: SubscriptionModel): ApiResponse<SubscriptionModel> {
            // Any exception is logged and turned into a default ApiResponse(), so callers never
            // see it thrown.
            return try {
                BillingApiClient.billingService.setSubscription(subscription)
            } catch (e: Exception) {
                Log.d(TAG, e.toString())
                ApiResponse()
            }
        }
    }
}

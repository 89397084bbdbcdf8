/*
 * Wraps a BillingRepository for the UI. Construction opens the repository's data source
 * connections, then reads its subscription and one-time SKU LiveData and premium status. Purchases
 * go straight to the repository's billing flow, and onCleared closes the connections and cancels
 * this view model's coroutines.
 */
package app.billing.viewmodel

import android.app.Application
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import app.billing.repository.BillingRepository
import com.dravevex.stickers.billing.database.entity.AugmentedSkuDetails
import kotlinx.coroutines.cancel

class BillingViewModel(application: Application) : AndroidViewModel(application) {

    val repository: BillingRepository = BillingRepository(application)

    var subsSkuDetails: LiveData<List<AugmentedSkuDetails>>
    var purchaseSkuDetails: LiveData<List<AugmentedSkuDetails>>

    /**
     * Set once in init from the repository; nothing in this class refreshes it afterwards.
     */
    var hasPremium: Boolean

    init {
        repository.startDataSourceConnections()
        subsSkuDetails = repository.subsSkuDetailsListLiveData
        purchaseSkuDetails = repository.purchaseSkuDetailsListLiveData
        hasPremium = repository.hasPremiumStatus()
    }

    fun makePurchase(activity: FragmentActivity, augmentedSkuDetails: AugmentedSkuDetails) {
        repository.launchBillingFlow(activity, augmentedSkuDetails)
    }

    public override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "onCleared")
        // Pairs with startDataSourceConnections in init.
        repository.endDataSourceConnections()
        viewModelScope.coroutineContext.cancel()
    }

    companion object {
        private const val TAG = "BillingViewModel"
    }
}

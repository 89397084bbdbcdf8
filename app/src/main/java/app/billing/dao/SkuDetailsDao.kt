/*
 * Room DAO that stores AugmentedSkuDetails rows, returns one row by sku, and exposes the
 * subscription and in-app rows as LiveData lists, which Room refreshes when the table changes. The
 * SkuDetails overload turns a billing-library result into a row. It keeps the stored canPurchase
 * flag, so refreshed store data does not reset it.
 */
package app.billing.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.dravevex.stickers.billing.database.entity.AugmentedSkuDetails
import com.android.billingclient.api.SkuDetails

@Dao
interface SkuDetailsDao {

    /**
     * Returns null when no row has this sku, which the SkuDetails insert relies on.
     */
    @Query("SELECT * FROM AugmentedSkuDetails WHERE sku = :sku")
    fun getById(sku: String): AugmentedSkuDetails?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(details: AugmentedSkuDetails)

    /**
     * The type strings match the billing library's subscription and in-app SKU types.
     */
    @Query("SELECT * FROM AugmentedSkuDetails WHERE type = 'subs' ")
    fun getSubscriptionSkuDetails(): LiveData<List<AugmentedSkuDetails>>

    @Query("SELECT * FROM AugmentedSkuDetails WHERE type = 'inapp' ")
    fun getInAppSkuDetails(): LiveData<List<AugmentedSkuDetails>>

    /**
     * Updates the information in the database for a specific SKU.
     *
     * The stored entry is read first, so that API calls don't wipe out flags like
     * [AugmentedSkuDetails.canPurchase].
     */
    @Transaction
    fun insert(skuDetails: SkuDetails): SkuDetails {
        // The read and the replacing write share one transaction. With no stored row, canPurchase
        // starts as false.
        val oldDetails = getById(skuDetails.sku)
        val canPurchase = oldDetails?.canPurchase ?: false
        // Goes to the REPLACE insert, so a conflicting row is overwritten in full.
        insert(
            AugmentedSkuDetails(
                canPurchase,
                skuDetails.sku,
                skuDetails.type,
                skuDetails.price,
                skuDetails.title,
                skuDetails.description,
                skuDetails.priceCurrencyCode,
                skuDetails.originalJson
            )
        )
        return skuDetails
    }


}

package app.billing.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.dravevex.stickers.billing.database.entity.AugmentedSkuDetails
import j.b.a.a.j_2

@Dao
interface SkuDetailsDao {

    @Query("SELECT * FROM sku_details WHERE sku = :sku")
    fun getById(sku: String): AugmentedSkuDetails?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(details: AugmentedSkuDetails)

    /**
     * The literal type values 'subs' and 'inapp' must match the strings stored in the type column.
     */
    @Query("SELECT * FROM sku_details WHERE type = 'subs' ")
    fun getSubscriptionSkuDetails(): LiveData<List<AugmentedSkuDetails>>

    @Query("SELECT * FROM sku_details WHERE type = 'inapp' ")
    fun getInAppSkuDetails(): LiveData<List<AugmentedSkuDetails>>

    /**
     * Updates the information in the database for a specific SKU.
     *
     * The stored entry is read first, so that API calls don't wipe out flags like
     * [AugmentedSkuDetails.canPurchase].
     */
    @Transaction
    fun insert(skuDetails: j_2): j_2 {
        val oldDetails = getById(skuDetails.a())
        // An SKU with no stored row starts as not purchasable.
        val canPurchase = oldDetails?.canPurchase ?: false
        // The write happens inside the same transaction as the read, so no other write can change
        // canPurchase in between.
        insert(
            AugmentedSkuDetails(
                canPurchase,
                skuDetails.a(),
                skuDetails.b(),
                skuDetails.b.optString("price"),
                skuDetails.b.optString("title"),
                skuDetails.b.optString("description"),
                skuDetails.b.optString("price_currency_code"),
                skuDetails.toString().substring(12)
            )
        )
        return skuDetails
    }


}

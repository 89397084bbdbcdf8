package com.dravevex.stickers.billing.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A store product (SKU) with the app's own canPurchase flag; the row of table AugmentedSkuDetails.
 */
@Entity(tableName = "AugmentedSkuDetails")
data class AugmentedSkuDetails(
    val canPurchase: Boolean,
    @PrimaryKey val sku: String,
    val type: String?,
    val price: String?,
    val title: String?,
    val description: String?,
    val currencyCode: String?,
    val originalJson: String?
)

/*
 * Provides one shared Room database, stored as "purchase_db", through which SKU details are
 * reached via the DAO accessor. getInstance builds it lazily with double-checked locking: a
 * volatile read returns an existing instance without locking, and only the first callers enter the
 * lock.
 */
package com.dravevex.stickers.billing.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.billing.dao.SkuDetailsDao

abstract class BillingDatabase : RoomDatabase() {
    abstract fun skuDetailsDAO(): SkuDetailsDao

    companion object {
        @Volatile
        @JvmField
        var INSTANCE: BillingDatabase? = null
        fun getInstance(context: Context): BillingDatabase {
            // Fast path without locking once the database has been created
            val existing = INSTANCE
            if (existing != null) {
                return existing
            }
            synchronized(this) {
                var instance = INSTANCE

                // Re-checked inside the lock because another thread may have built the database
                // while this one waited.
                if (instance == null) {
                    // The application context keeps the database from holding an Activity, and
                    // destructive fallback drops and recreates tables when no migration exists.
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        BillingDatabase::class.java,
                        "purchase_db"
                    )
                        .fallbackToDestructiveMigration()
                        .build()
                    INSTANCE = instance
                }
                return instance
            }
        }
    }
}

/*
 * Chooses between the full load and the incremental update by looking at two stored times. Any
 * failed step becomes a retry, so a later run starts again from whatever times are stored by then.
 */
package com.dravevex.stickers.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.repository.ApiRepository
import com.dravevex.stickers.api.database.room.ApiDatabase

/**
 * Syncs the catalogue: an empty database is filled from the full sync files; after that only the
 * categories and packs changed since the newest stored time are fetched, and removed packs dropped.
 */
class UpdateDatabaseWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    private val db = ApiDatabase.getInstance(applicationContext)

    override suspend fun doWork(): Result {
        // A null time means the table has no rows, and it is read as 0. The full load is chosen
        // only when both times are 0. For example, categories at 1700 with an empty packs table
        // gives an incremental run with updatePacks(0) and removePacks(0).
        val categoriesUpdatedAt = db.categoryDAO().getLastUpdateAt() ?: 0
        val packsUpdatedAt = db.packDAO().getLastUpdateAt() ?: 0

        if (categoriesUpdatedAt == 0L && packsUpdatedAt == 0L) {
            ApiRepository.initDatabase()
            // Still empty: the full sync failed, try again later.
            return if (db.categoryDAO().getLastUpdateAt() == null) Result.retry() else Result.success()
        }

        // All three run even when one fails.
        val updated = ApiRepository.updateCategories(categoriesUpdatedAt) and
                ApiRepository.updatePacks(packsUpdatedAt) and
                ApiRepository.removePacks(packsUpdatedAt)
        return if (updated) Result.success() else Result.retry()
    }
}

/*
 * WorkManager job that fetches the region list and writes all returned rows in one insert call. A
 * failed response retries without touching the table, and an empty list inserts no rows.
 */
package com.dravevex.stickers.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.repository.ApiRepository
import com.dravevex.stickers.api.database.room.ApiDatabase

/**
 * Stores the regions the backend lists (price values per country code, "OT" for the others).
 */
class UpdateRegionsWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    private val db = ApiDatabase.getInstance(applicationContext)

    override suspend fun doWork(): Result {
        val response = ApiRepository.updatedRegions()
        if (!response.success) return Result.retry()
        db.regionDAO().insert(*response.body.toTypedArray())
        return Result.success()
    }
}

/*
 * WorkManager job whose input is the pack serialized with Gson under PACK. Absent or null input
 * fails without retry, and a failed server call retries with the same pack.
 */
package com.dravevex.stickers.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.repository.ApiRepository
import com.dravevex.stickers.api.database.entity.PackApi
import com.google.gson.Gson

/**
 * Sends the pack's public/private status to the server.
 */
class UpdatePackStatusWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val pack = inputData.getString(PACK)?.let {
            Gson().fromJson<PackApi?>(it, PackTypeToken().type)
        } ?: return Result.failure()

        return if (ApiRepository.updatePackStatus(pack)) Result.success() else Result.retry()
    }

    companion object {
        const val PACK = "pack"
    }
}

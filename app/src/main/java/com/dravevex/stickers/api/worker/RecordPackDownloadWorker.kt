/*
 * WorkManager job that reads the pack id under the literal key "pack_id", which the enqueuing side
 * has to use. It retries for as long as the backend call reports failure.
 */
package com.dravevex.stickers.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.repository.ApiRepository

/**
 * Records on the backend that a pack was added to WhatsApp (PackViewModel.recordPackDownload).
 */
class RecordPackDownloadWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        // Missing input fails without retry, since the same input would come back.
        val packId = inputData.getString("pack_id") ?: return Result.failure()
        return if (ApiRepository.recordPackDownload(packId)) Result.success() else Result.retry()
    }
}

/*
 * Runs as a WorkManager job whose input is the pack serialized with Gson under PACK. Absent or
 * null input ends the job for good. A failed upload or server call asks for a retry, which reruns
 * every step, starting with the upload.
 */
package com.dravevex.stickers.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.ads.insertPackCoverFileOnStorage
import app.pack.repository.PackApiRepository
import app.repository.ApiRepository
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.profile.database.room.UserApiDatabase
import com.google.gson.Gson

/**
 * Uploads the pack's cover to storage, keeps its new URL in the local row, then sends the pack to
 * the server (insert and update alike).
 */
class InsertPackWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    private val db = UserApiDatabase.getInstance(applicationContext)
    private val packRepository = PackApiRepository(db.userPackDAO())

    override suspend fun doWork(): Result {
        val pack = inputData.getString(PACK)?.let {
            Gson().fromJson<PackApi?>(it, PackTypeToken().type)
        } ?: return Result.failure()

        // Returning retry here leaves the local row untouched, so the row is only updated after
        // the cover upload succeeds.
        if (!insertPackCoverFileOnStorage(pack)) return Result.retry()
        packRepository.update(pack)

        return if (ApiRepository.setPack(pack)) Result.success() else Result.retry()
    }

    companion object {
        const val PACK = "pack"
    }
}

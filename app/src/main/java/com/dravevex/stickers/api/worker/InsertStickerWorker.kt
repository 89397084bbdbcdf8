/*
 * Runs as a WorkManager job whose input is the sticker serialized with Gson under STICKER. Absent
 * or null input ends the job without retry. A failed upload or server call retries, and the retry
 * repeats every step, starting with the upload.
 */
package com.dravevex.stickers.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.ads.insertStickerFileOnStorage
import app.pack.repository.StickerApiRepository
import app.repository.ApiRepository
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.profile.database.room.UserApiDatabase
import com.google.gson.Gson

/**
 * Uploads the sticker's file to storage, keeps its new URL in the local row, then sends the
 * sticker to the server (insert and update alike).
 */
class InsertStickerWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    private val db = UserApiDatabase.getInstance(applicationContext)
    private val stickerRepository = StickerApiRepository(db.userStickerDAO())

    override suspend fun doWork(): Result {
        val sticker = inputData.getString(STICKER)?.let {
            Gson().fromJson<StickerApi?>(it, StickerTypeToken().type)
        } ?: return Result.failure()

        // A failed upload retries before the local row is touched, so the row is only updated once
        // the file is on storage.
        if (!insertStickerFileOnStorage(sticker)) return Result.retry()
        stickerRepository.update(sticker)

        return if (ApiRepository.setSticker(sticker)) Result.success() else Result.retry()
    }

    companion object {
        const val STICKER = "sticker"
    }
}

/*
 * Deletes one sticker received as JSON under STICKER. The remote delete runs first. Only after it
 * succeeds are the database row and the sticker file on disk removed, so a failed remote call
 * leaves local data untouched for the retry.
 */
package com.dravevex.stickers.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.ads.StickerFiles.getStickerFile
import app.pack.repository.StickerApiRepository
import app.repository.ApiRepository
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.profile.database.room.UserApiDatabase
import com.google.gson.Gson

class DeleteStickerWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    private val db = UserApiDatabase.getInstance(applicationContext)
    private val stickerRepository = StickerApiRepository(db.userStickerDAO())

    override suspend fun doWork(): Result {
        val sticker = inputData.getString(STICKER)?.let {
            Gson().fromJson<StickerApi?>(it, StickerTypeToken().type)
        }
        // Absent input yields null here, which no retry can fix, so the work fails for good.
        if (sticker == null) {
            return Result.failure()
        }
        val result = ApiRepository.deleteSticker(sticker)
        // A false result reschedules the work, which runs again later with the same input.
        return if (!result) {
            Result.retry()
        } else {
            stickerRepository.delete(sticker)
            // delete file from disk
            val file = getStickerFile(sticker)
            if (file.exists()) {
                file.delete()
            }
            Result.success()
        }
    }

    companion object {
        const val STICKER = "sticker"
    }
}

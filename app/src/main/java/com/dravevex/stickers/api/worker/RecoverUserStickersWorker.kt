/*
 * Fetches the stickers of one pack named by the PACK_ID input and saves them through
 * StickerApiRepository. It then calls BitmapUtility.recoverStickerImage for each sticker.
 * RecoverUserPacksWorker queues one of these workers per pack.
 */
package com.dravevex.stickers.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.colorpicker.BitmapUtility
import app.pack.repository.StickerApiRepository
import app.repository.ApiRepository
import com.dravevex.stickers.profile.database.room.UserApiDatabase

class RecoverUserStickersWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    private val db = UserApiDatabase.getInstance(context)
    private val stickerRepository = StickerApiRepository(db.userStickerDAO())

    companion object {
        const val PACK_ID = "pack_id"
    }

    override suspend fun doWork(): Result {

        // Without a pack id the request itself is broken, so failure stops it instead of retrying.
        val packId = inputData.getString(PACK_ID) ?: return Result.failure()

        val response = ApiRepository.getStickersByPackId(packId)

        if (!response.success) return Result.retry()

        // A failed response or a null body retries the whole fetch. Stickers are inserted before
        // any image call.
        val body = response.body ?: return Result.retry()

        val stickers = body.stickers

        stickerRepository.insert(stickers.toMutableList())

        stickers.forEach {

            BitmapUtility.recoverStickerImage(it)

        }

        return Result.success()
    }
}

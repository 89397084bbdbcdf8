/*
 * Downloads a user's packs by auth id and saves them through PackApiRepository. For each pack it
 * calls BitmapUtility.recoverPackImage, then passes a RecoverUserStickersWorker request to
 * addRecoverWork; that request is keyed by the pack's packId and needs a connected network.
 */
package com.dravevex.stickers.api.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import app.ads.StickerWork.addRecoverWork
import app.colorpicker.BitmapUtility
import app.pack.repository.PackApiRepository
import app.repository.ApiRepository
import com.dravevex.stickers.profile.database.room.UserApiDatabase

class RecoverUserPacksWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    private val db = UserApiDatabase.getInstance(context)
    private val packRepository = PackApiRepository(db.userPackDAO())

    companion object {
        const val AUTH_ID = "auth_id"
    }

    override suspend fun doWork(): Result {

        // A missing auth id cannot be fixed by running again, so this ends in failure rather than
        // retry.
        val authId = inputData.getString(AUTH_ID) ?: return Result.failure()

        val packsResponse = ApiRepository.getUserPacks(authId)

        // A failed call or a null body is treated as temporary, so retry lets WorkManager run the
        // whole worker again later.
        if (!packsResponse.success) return Result.retry()

        val packs = packsResponse.body?.packs ?: return Result.retry()

        // Packs are stored before any image or sticker work starts. An empty list queues no
        // sticker work and still succeeds.
        packRepository.insert(packs.toMutableList())

        packs.forEach {

            BitmapUtility.recoverPackImage(it)

            val stickerData = Data.Builder()
                .put(RecoverUserStickersWorker.PACK_ID, it.packId)
                .build()

            val constraint = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            val stickerRequest = OneTimeWorkRequestBuilder<RecoverUserStickersWorker>()
                .setConstraints(constraint)
                .setInputData(stickerData)
                .build()

            addRecoverWork(stickerRequest)

        }

        return Result.success()
    }
}

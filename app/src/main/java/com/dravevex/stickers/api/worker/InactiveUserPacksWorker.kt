/*
 * Removes packs that the server reports as inactive for the current profile from the local API
 * database, deleting each one through both the pack and sticker repositories.
 */
package com.dravevex.stickers.api.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.repository.ApiRepository
import app.pack.repository.PackApiRepository
import app.pack.repository.StickerApiRepository
import app.ads.getProfile
import com.dravevex.stickers.profile.database.room.UserApiDatabase

class InactiveUserPacksWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    private val db = UserApiDatabase.getInstance(applicationContext)
    private val packRepository = PackApiRepository(db.userPackDAO())
    private val stickerRepository = StickerApiRepository(db.userStickerDAO())

    override suspend fun doWork(): Result {

        val profile = getProfile() ?: return Result.failure()

        val response = ApiRepository.getInactiveUserPacks(profile.authId)

        // A failed response makes WorkManager run the worker again later, while a missing profile
        // ends it with failure, which is not retried.
        if (!response.success) return Result.retry()

        response.body.map {
            packRepository.delete(it)
            stickerRepository.delete(it)
        }

        return Result.success()
    }
}

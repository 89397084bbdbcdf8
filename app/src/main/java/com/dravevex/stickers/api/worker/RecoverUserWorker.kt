/*
 * Restores a signed-in user's account by reading the Firebase user and fetching the profile by its
 * uid. When that profile has an auth id, it stores the profile via setProfile and queues a
 * RecoverUserPacksWorker through addRecoverWork. Whatever the profile holds, it then queues
 * InitUserWorker and InactiveUserPacksWorker through addWork, each needing a connected network.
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
import app.ads.StickerWork.addWork
import app.ads.getFirebaseUser
import app.ads.setProfile
import app.repository.ApiRepository

class RecoverUserWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {

        val networkType = NetworkType.CONNECTED

        // With no Firebase user yet, retry lets WorkManager run this again later instead of giving
        // up.
        val firebaseUser = getFirebaseUser() ?: return Result.retry()

        val response = ApiRepository.getUserProfile(firebaseUser.uid)

        if (!response.success) return Result.retry()

        val profile = response.body ?: return Result.retry()

        // A blank authId skips saving the profile and recovering packs, but the two jobs below are
        // still queued.
        if (profile.authId.isNotBlank()) {

            setProfile(profile)

            // The pack worker is keyed by the Firebase uid, the same value used to fetch this
            // profile.
            val packData = Data.Builder()
                .put(RecoverUserPacksWorker.AUTH_ID, firebaseUser.uid)
                .build()

            val packConstraints = Constraints.Builder().setRequiredNetworkType(networkType).build()

            val packRequest = OneTimeWorkRequestBuilder<RecoverUserPacksWorker>()
                .setConstraints(packConstraints)
                .setInputData(packData)
                .build()

            addRecoverWork(packRequest)

        }

        val constraint = Constraints.Builder().setRequiredNetworkType(networkType).build()

        val request = OneTimeWorkRequestBuilder<InitUserWorker>()
            .setConstraints(constraint)
            .build()

        addWork(request)

        val userPacksConstraints = Constraints.Builder().setRequiredNetworkType(networkType).build()

        val userRequest = OneTimeWorkRequestBuilder<InactiveUserPacksWorker>()
            .setConstraints(userPacksConstraints)
            .build()

        addWork(userRequest)

        return Result.success()
    }


}

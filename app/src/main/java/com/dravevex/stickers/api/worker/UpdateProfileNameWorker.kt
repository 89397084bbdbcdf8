/*
 * WorkManager job with no input. It reads the stored profile and fails for good when there is
 * none. Otherwise it sends the name together with the profile's tokenId under its authId, retrying
 * while the server call fails.
 */
package com.dravevex.stickers.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.ads.getProfile
import app.repository.ApiRepository
import com.dravevex.stickers.profile.model.ProfileNameModel

/**
 * Sends the profile's name to the server.
 */
class UpdateProfileNameWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val profile = getProfile() ?: return Result.failure()
        val success = ApiRepository.setUserProfileName(
            profile.authId,
            ProfileNameModel(profile.tokenId, profile.name)
        )
        return if (success) Result.success() else Result.retry()
    }
}

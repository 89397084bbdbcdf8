/*
 * Runs as a WorkManager job with no input data; it reads the profile and its image from local
 * storage. When there is no local image file, the upload is skipped and only the profile is sent.
 */
package com.dravevex.stickers.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.ads.getLocalProfileImage
import app.ads.getProfile
import app.ads.getProfilePicture
import app.ads.insertUserProfileImage
import app.ads.setProfilePicture
import app.repository.ApiRepository

/**
 * Uploads the local profile picture (over the current one), keeps its URL in the profile, then
 * sends the profile to the server.
 */
class InsertProfileWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val localFile = getLocalProfileImage()
        if (localFile != null && localFile.exists()) {
            val picture = applicationContext.insertUserProfileImage(localFile, getProfilePicture())
                ?: return Result.retry()
            // This runs before getProfile is called, so the profile is read after the new picture
            // is stored. A later retry repeats the upload.
            setProfilePicture(picture)
        }

        val profile = getProfile() ?: return Result.failure()
        return if (ApiRepository.setUserProfile(profile)) Result.success() else Result.retry()
    }
}

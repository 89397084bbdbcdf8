/*
 * Background job that makes sure the signed-in user has a stored profile carrying their current
 * auth id and token. An existing profile is only refreshed. Otherwise a new profile is built from
 * the local name, country and language. Any local profile image is then stored, and the name it
 * returns is saved as the picture.
 */
package com.dravevex.stickers.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.ads.getDefaultCountry
import app.ads.getDefaultLanguage
import app.ads.getFirebaseUser
import app.ads.getFirebaseUserToken
import app.ads.getLocalProfileImage
import app.ads.getLocalProfileUsername
import app.ads.getProfile
import app.ads.getProfilePicture
import app.ads.insertUserProfileImage
import app.ads.setProfile
import app.ads.setProfilePicture
import com.dravevex.stickers.profile.model.ProfileModel

class CreateProfileWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        // Without a signed-in user or a token nothing useful can be written, so the work is
        // rescheduled rather than failed.
        val firebaseUser = getFirebaseUser() ?: return Result.retry()
        val userToken = getFirebaseUserToken(firebaseUser) ?: return Result.retry()

        // try to get user profile
        val user = getProfile()
        if (user != null) {
            user.authId = firebaseUser.uid
            user.tokenId = userToken
            setProfile(profile = user)
            return Result.success()
        }

        // otherwise, create a new account for users that logged in for the first time
        val userProfile = ProfileModel()
        userProfile.authId = firebaseUser.uid
        userProfile.tokenId = userToken
        userProfile.name = getLocalProfileUsername()
        userProfile.region = getDefaultCountry()
        userProfile.lang = getDefaultLanguage()
        userProfile.version = "0.8.6"
        userProfile.loginCount = 1L
        setProfile(profile = userProfile)

        // if a local profile image exists, store it as the profile picture
        val localFile = getLocalProfileImage()
        // A missing or deleted image is not an error; the new profile is kept without a picture.
        if (localFile == null || !localFile.exists()) {
            return Result.success()
        }
        val uuid = getProfilePicture()
        // The file name returned by this call, not the earlier picture value, becomes the profile
        // picture.
        val fileName = applicationContext.insertUserProfileImage(localFile, uuid)

        setProfilePicture(uuid = fileName)
        return Result.success()
    }
}

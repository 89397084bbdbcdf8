/*
 * Moves a user onto the server-backed storage. It first sends the profile to the server, uploading
 * a local profile image if the profile has no image path. It then copies packs from the old user
 * database into the new one, queues a network-bound upload job for each pack and each sticker, and
 * clears the old database.
 */
package com.dravevex.stickers.api.worker

import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import app.repository.ApiRepository
import app.pack.repository.PackApiRepository
import app.pack.repository.PackRepository
import app.pack.repository.StickerApiRepository
import app.ads.StickerWork.addWork
import app.ads.getLocalProfileImage
import app.ads.getProfile
import app.ads.insertUserProfileImage
import app.ads.setProfilePicture
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.profile.database.entity.relationship.UserPackApiModel
import com.dravevex.stickers.profile.database.entity.relationship.UserPackModel
import com.dravevex.stickers.profile.database.room.UserApiDatabase
import com.dravevex.stickers.profile.database.room.UserDatabase
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitUserWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    private val oldDB = UserDatabase.getInstance(context)
    private val oldPackRepository = PackRepository(oldDB.userPackDAO())

    private val db = UserApiDatabase.getInstance(context)
    private val packRepository = PackApiRepository(db.userPackDAO())
    private val stickerRepository = StickerApiRepository(db.userStickerDAO())

    override suspend fun doWork(): Result {

        // Without a profile there is nothing to migrate, so the worker ends with failure instead
        // of retrying.
        val profile = getProfile(true) ?: return Result.failure()
        val profileImage = getLocalProfileImage()

        if (profileImage != null && profileImage.exists()) {
            val profileImagePath = profile.profileImage
            // Upload the local image only when the profile has no image path
            if (profileImagePath.isNullOrBlank()) {
                // The compressed copy's path is set as the profile picture and also stored on the
                // profile, so the setUserProfile call below sends the new path.
                val compressedImagePath = applicationContext.insertUserProfileImage(profileImage)
                setProfilePicture(compressedImagePath)
                profile.profileImage = compressedImagePath
            }
        }

        val success = ApiRepository.setUserProfile(profile)

        // Returning here leaves the old database untouched, so a retry repeats the whole migration
        // after a failed request.
        if (!success) return Result.retry()

        val oldPacks = oldPackRepository.getUserPacks()

        // When there are no old packs, insertUserPacks is skipped, and oldDB is never cleared.
        if (oldPacks.isNotEmpty()) {
            val newPacks = UserPackModel.convertOldUserPacks(oldPacks, profile)
            insertUserPacks(newPacks)
        }

        return Result.success()
    }

    private suspend fun insertUserPacks(userPacks: List<UserPackApiModel>) {
        withContext(Dispatchers.IO) {

            val packs: ArrayList<PackApi> = ArrayList()
            val stickers: ArrayList<StickerApi> = ArrayList()

            // Packs and stickers go into two flat lists so each repository gets a single batch
            // insert. For example, two packs with 3 and 4 stickers give 2 packs and 7 stickers.
            userPacks.map {
                packs.add(it.pack)
                stickers.addAll(it.stickers)
            }

            packRepository.insert(packs)
            stickerRepository.insert(stickers)

            // Every request shares this constraint, so no upload starts until the device is
            // connected.
            val networkConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            packs.map {
                // Each pack is serialized to JSON with PackTypeToken's type and stored under the
                // InsertPackWorker.PACK key as that request's input data.
                val data = workDataOf(InsertPackWorker.PACK to Gson().toJson(it, PackTypeToken().type))
                val work = OneTimeWorkRequestBuilder<InsertPackWorker>()
                    .setConstraints(networkConstraints)
                    .setInputData(data)
                    .build()
                addWork(work)
            }

            stickers.map {
                val data = workDataOf(InsertStickerWorker.STICKER to Gson().toJson(it, StickerTypeToken().type))
                val work = OneTimeWorkRequestBuilder<InsertStickerWorker>()
                    .setConstraints(networkConstraints)
                    .setInputData(data)
                    .build()
                addWork(work)
            }

            // Clearing happens only after the inserts and queuing. The queued jobs carry their own
            // JSON copies and do not depend on oldDB.
            oldDB.clearAllTables()
        }
    }
}

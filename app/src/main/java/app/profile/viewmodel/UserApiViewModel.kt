/*
 * Keeps the user's packs and stickers in a local database and mirrors each change to the server
 * through one-time background work requests. Each pack or sticker change first writes through a
 * repository, then serializes the entity to JSON with Gson, wraps it in WorkManager Data and
 * passes a request to StickerWork.addWork. Every request requires a connected network, so
 * WorkManager runs it only once the device is online. The two profile methods skip the local write
 * and send no input data. syncInfo exposes StickerWork.workersInfo so observers can follow the
 * progress of these requests.
 */
package app.profile.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import app.ads.StickerWork
import app.pack.repository.PackApiRepository
import app.pack.repository.StickerApiRepository
import app.repository.ApiRepository
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.api.worker.DeletePackWorker
import com.dravevex.stickers.api.worker.DeleteStickerWorker
import com.dravevex.stickers.api.worker.InsertPackWorker
import com.dravevex.stickers.api.worker.InsertProfileWorker
import com.dravevex.stickers.api.worker.InsertStickerWorker
import com.dravevex.stickers.api.worker.UpdatePackStatusWorker
import com.dravevex.stickers.api.worker.UpdateProfileNameWorker
import com.dravevex.stickers.profile.database.entity.relationship.UserPackApiModel
import com.dravevex.stickers.profile.database.room.UserApiDatabase
import com.dravevex.stickers.profile.model.UserPacksModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserApiViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Both repositories are built in init from the same database instance, so pack and sticker
     * writes share one database.
     */
    val packRepository: PackApiRepository
    val stickerRepository: StickerApiRepository

    /**
     * Taken once when the ViewModel is constructed and not tied to any single request made here.
     */
    val syncInfo: LiveData<List<WorkInfo>> = StickerWork.workersInfo

    init {
        UserApiDatabase.getInstance(application).let {
            packRepository = PackApiRepository(it.userPackDAO())
            stickerRepository = StickerApiRepository(it.userStickerDAO())
        }
    }

    /**
     * The pack row is deleted before its stickers, and both deletions happen before the request is
     * built, so the local copy changes even while offline.
     */
    fun deleteUserPack(userPack: UserPackApiModel) {
        // The coroutine belongs to viewModelScope, so clearing the ViewModel can cancel it before
        // addWork is reached.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                userPack.pack.let { pack ->
                    packRepository.delete(pack)
                    // Deletes each sticker one by one, in list order. An empty list deletes only
                    // the pack.
                    userPack.stickers.map { sticker ->
                        stickerRepository.delete(sticker)
                    }

                    // Only the pack is serialized; its stickers are not part of the payload. Data
                    // rejects payloads above its byte limit, which bounds how large a pack's JSON
                    // may be.
                    val inputData = Data.Builder()
                        .putString("pack", Gson().toJson(pack, DeleteUserPackTypeToken().type)).build()

                    val workRequest =
                        OneTimeWorkRequestBuilder<DeletePackWorker>()
                            .setConstraints(
                                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                            )
                            .setInputData(inputData)
                            .build()

                    StickerWork.addWork(workRequest)
                }
            }
        }
    }

    /**
     * This method and the other sticker methods do not switch to Dispatchers.IO. The repository
     * call runs on viewModelScope's dispatcher.
     */
    fun deleteUserSticker(sticker: StickerApi) {
        viewModelScope.launch {
            stickerRepository.delete(sticker)

            // The key "sticker" is where the JSON is stored, so any worker that reads it must use
            // the same key.
            val inputData = Data.Builder()
                .putString("sticker", Gson().toJson(sticker, DeleteUserStickerTypeToken().type)).build()

            val workRequest =
                OneTimeWorkRequestBuilder<DeleteStickerWorker>()
                    .setConstraints(
                        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                    )
                    .setInputData(inputData)
                    .build()

            StickerWork.addWork(workRequest)
        }
    }

    /**
     * Read on every access and passed straight through from the repository.
     */
    val userPacks: LiveData<MutableList<UserPackApiModel>>
        get() = packRepository.userPacks

    /**
     * Calls ApiRepository directly, with no local database step and no background work, so the
     * caller waits for the result.
     */
    suspend fun getUserPacksById(id: String): UserPacksModel {
        return ApiRepository.getUserPacksById(id)
    }

    fun insertUserPack(pack: PackApi) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The local insert comes before scheduling, so the row exists even if the request
                // never runs.
                packRepository.insert(pack)

                val inputData = Data.Builder()
                    .putString("pack", Gson().toJson(pack, InsertUserPackTypeToken().type)).build()

                val workRequest =
                    OneTimeWorkRequestBuilder<InsertPackWorker>()
                        .setConstraints(
                            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                        )
                        .setInputData(inputData)
                        .build()

                StickerWork.addWork(workRequest)
            }
        }
    }

    /**
     * The sticker is stored locally before the insert request is made.
     */
    fun insertUserSticker(sticker: StickerApi) {
        viewModelScope.launch {
            stickerRepository.insert(sticker)

            val inputData = Data.Builder()
                .putString("sticker", Gson().toJson(sticker, InsertUserStickerTypeToken().type))
                .build()

            val workRequest =
                OneTimeWorkRequestBuilder<InsertStickerWorker>()
                    .setConstraints(
                        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                    )
                    .setInputData(inputData)
                    .build()

            StickerWork.addWork(workRequest)
        }
    }

    /**
     * No input data is attached, so InsertProfileWorker must get the profile from somewhere other
     * than this request.
     */
    fun setUserProfile() {
        val workRequest =
            OneTimeWorkRequestBuilder<InsertProfileWorker>()
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()

        StickerWork.addWork(workRequest)
    }

    /**
     * The pack is updated locally first, and then the whole PackApi is sent with the status
     * worker.
     */
    fun updatePackUserStatus(pack: PackApi) {
        viewModelScope.launch {
            packRepository.update(pack)

            val inputData = Data.Builder()
                .putString("pack", Gson().toJson(pack, UpdatePackStatusTypeToken().type)).build()

            val workRequest =
                OneTimeWorkRequestBuilder<UpdatePackStatusWorker>()
                    .setConstraints(
                        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                    )
                    .setInputData(inputData)
                    .build()

            StickerWork.addWork(workRequest)
        }
    }

    /**
     * Like setUserProfile, it sends no payload and has no local step.
     */
    fun updateProfileUsername() {
        val workRequest =
            OneTimeWorkRequestBuilder<UpdateProfileNameWorker>()
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()

        StickerWork.addWork(workRequest)
    }

    /**
     * Uses insert and InsertPackWorker, as insertUserPack does. Only the TypeToken differs.
     */
    fun updateUserPack(pack: PackApi) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The local write uses packRepository.insert, not update.
                packRepository.insert(pack)

                val inputData = Data.Builder()
                    .putString("pack", Gson().toJson(pack, UpdateUserPackTypeToken().type)).build()

                val workRequest =
                    OneTimeWorkRequestBuilder<InsertPackWorker>()
                        .setConstraints(
                            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                        )
                        .setInputData(inputData)
                        .build()

                StickerWork.addWork(workRequest)
            }
        }
    }

    /**
     * The sticker is updated locally, then scheduled with the same InsertStickerWorker used by
     * insertUserSticker.
     */
    fun updateUserSticker(sticker: StickerApi) {
        viewModelScope.launch {
            stickerRepository.update(sticker)

            val inputData = Data.Builder()
                .putString("sticker", Gson().toJson(sticker, UpdateUserStickerTypeToken().type))
                .build()

            val workRequest =
                OneTimeWorkRequestBuilder<InsertStickerWorker>()
                    .setConstraints(
                        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                    )
                    .setInputData(inputData)
                    .build()

            StickerWork.addWork(workRequest)
        }
    }

    /**
     * Each TypeToken subclass captures PackApi or StickerApi for Gson's toJson. The seven classes
     * fall into just these two types, so the pack tokens produce the same JSON for the same pack,
     * and the sticker tokens do the same for stickers.
     */
    class DeleteUserPackTypeToken : TypeToken<PackApi>()

    class DeleteUserStickerTypeToken : TypeToken<StickerApi>()

    class InsertUserPackTypeToken : TypeToken<PackApi>()

    class InsertUserStickerTypeToken : TypeToken<StickerApi>()

    class UpdatePackStatusTypeToken : TypeToken<PackApi>()

    class UpdateUserPackTypeToken : TypeToken<PackApi>()

    class UpdateUserStickerTypeToken : TypeToken<StickerApi>()
}

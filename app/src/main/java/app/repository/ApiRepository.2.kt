package app.repository

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData

import app.ads.ApiClient
import app.ads.getProfile

import com.dravevex.stickers.api.database.entity.AccessoryApi
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.RegionApi
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.api.database.relations.CategoryPacksApi
import com.dravevex.stickers.api.database.room.ApiDatabase
import com.dravevex.stickers.api.repository.StickersResult
import com.dravevex.stickers.profile.model.PackModel
import com.dravevex.stickers.profile.model.ProfileModel
import com.dravevex.stickers.profile.model.ProfileNameModel
import com.dravevex.stickers.profile.model.StickerModel
import com.dravevex.stickers.profile.model.UserPacksModel
import com.dravevex.stickers.utils.StickerApplication

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ApiRepository {
    /**
     * Pages load 5 items at a time after an initial 20, and the next page is fetched when 5 items
     * from the end remain. An Int.MAX_VALUE maxSize means loaded pages are never dropped.
     */
    private val config = Config(
        pageSize = 5,
        initialLoadSizeHint = 20,
        enablePlaceholders = false,
        prefetchDistance = 5,
        maxSize = Int.MAX_VALUE
    )
    private const val LAST_REMOVED = "lastRemoved"
    /**
     * Resolved on first use of this object, so the StickerApplication instance must already exist
     * by then.
     */
    private val context = StickerApplication.getInstance().applicationContext

    private val db = ApiDatabase.getInstance(context)
    private val sharedPref =
        context.getSharedPreferences("ApiRepository", Context.MODE_PRIVATE)

    /**
     * Any exception becomes a failed response with code 0 and an empty list, so callers check the
     * success flag rather than catching.
     */
    suspend fun getAccessories(): ApiResponse<AccessoryApi> {
        return try {
            ApiClient.apiService.getAccessories()
        } catch (e: Exception) {
            Log.d(ApiRepository::class.java.simpleName, e.toString())
            ApiResponse(false, "", 0, listOf())
        }
    }

    suspend fun getUserPacks(userId: String): ApiListResponse<UserPacksModel> {
        return try {
            ApiClient.apiService.getUserPacks(userId)
        } catch (e: Exception) {
            Log.d(ApiRepository::class.java.simpleName, e.toString())
            ApiListResponse(
                false,
                "",
                0,
                UserPacksModel(),
            )
        }
    }

    /**
     * Returns only the body. A failed call yields an empty UserPacksModel, which callers cannot
     * tell apart from a user with no packs.
     */
    suspend fun getUserPacksById(userId: String): UserPacksModel {
        return try {
            val userPacks = ApiClient.apiService.getPublicUserPacks(userId)
            userPacks.body
        } catch (e: Exception) {
            Log.d(ApiRepository::class.java.simpleName, e.toString())
            UserPacksModel()
        }
    }

    suspend fun getInactiveUserPacks(userId: String): ApiResponse<String> {
        return try {
            ApiClient.apiService.getInactiveUserPacks(userId)
        } catch (e: Exception) {
            Log.d(ApiRepository::class.java.simpleName, e.toString())
            ApiResponse()
        }
    }

    /**
     * Runs on Dispatchers.IO, so callers may invoke it from the main thread.
     */
    suspend fun getUserProfile(userId: String): ApiListResponse<ProfileModel> = withContext(Dispatchers.IO) {
        GetUserProfileCoroutine(userId)
    }

    suspend fun setUserProfile(profile: ProfileModel): Boolean = withContext(Dispatchers.IO) {
        SetUserProfileCoroutine(profile)
    }

    suspend fun setUserProfileName(userId: String, profile: ProfileNameModel): Boolean =
        withContext(Dispatchers.IO) {
            SetUserProfileNameCoroutine(userId, profile)
        }

    /**
     * Returns false without any network call when no profile is available.
     */
    suspend fun deletePack(pack: PackApi): Boolean = withContext(Dispatchers.IO) {
        var status = false
        try {
            val profile = getProfile() ?: return@withContext status
            val packModel = PackModel.createPackModel(profile, pack)
            val response = ApiClient.apiService.deletePack(pack.packId, packModel)
            // A missing success flag counts as failure.
            status = response.success ?: false
        } catch (e: Exception) {
            // Tagged with the coroutine scope's class
            Log.d(javaClass.simpleName, e.toString())
        }
        status
    }

    suspend fun getPack(packId: String) = withContext(Dispatchers.IO) {
        GetPackCoroutine(packId)
    }

    suspend fun getStickersByPackId(packId: String): ApiListResponse<StickersResult> = withContext(Dispatchers.IO) {
        GetStickersByPackIdCoroutine(packId)
    }

    suspend fun setPacks(items: List<PackApi>): Boolean = withContext(Dispatchers.IO) {
        SetPacksCoroutine(items)
    }

    suspend fun setPack(item: PackApi): Boolean = withContext(Dispatchers.IO) {
        SetPackCoroutine(item)
    }

    suspend fun setStickers(items: List<StickerApi>): Boolean = withContext(Dispatchers.IO) {
        SetStickersCoroutine(items)
    }

    suspend fun setSticker(item: StickerApi): Boolean = withContext(Dispatchers.IO) {
        SetStickerCoroutine(item)
    }

    suspend fun getRegion() = withContext(Dispatchers.IO) {
        GetRegionCoroutine()
    }

    suspend fun initDatabase() {
        withContext(Dispatchers.IO) {
            ApiRepositoryInitDatabase()
        }
    }

    suspend fun updatePacks(timestamp: Long): Boolean = withContext(Dispatchers.IO) {
        UpdatePacksCoroutine(timestamp)
    }

    suspend fun updateCategories(timestamp: Long): Boolean = withContext(Dispatchers.IO) {
        UpdateCategoriesCoroutine(timestamp)
    }

    suspend fun removePacks(timestamp: Long): Boolean = withContext(Dispatchers.IO) {
        RemovePacksCoroutine(timestamp)
    }

    /**
     * Consecutive equal PagedList emissions are dropped so observers are not notified twice for
     * the same list.
     */
    fun getCategoryPacks(): LiveData<PagedList<CategoryPacksApi>> {
        return db.categoryDAO().getCategoryPacks().toLiveData(config = config).distinctUntilChanged()
    }

    suspend fun updatePackStatus(item: PackApi): Boolean = withContext(Dispatchers.IO) {
        UpdatePackStatusCoroutine(item)
    }

    suspend fun recordPackDownload(packId: String): Boolean = withContext(Dispatchers.IO) {
        ApiRepositoryRecordPackDownload(packId)
    }

    /**
     * Same fallback as getAccessories: failures return an empty, unsuccessful response instead of
     * throwing.
     */
    suspend fun updatedRegions(): ApiResponse<RegionApi> {
        return try {
            return ApiClient.apiService.getRegions()
        } catch (e: Exception) {
            Log.d(ApiRepository::class.java.simpleName, e.toString())
            ApiResponse(false, "", 0, listOf())
        }
    }

    /**
     * Mirrors deletePack: no profile means false without a request, and a null success flag counts
     * as failure.
     */
    suspend fun deleteSticker(sticker: StickerApi): Boolean = withContext(Dispatchers.IO) {
        var status = false
        try {
            val profile = getProfile() ?: return@withContext status
            val stickerModel = StickerModel.createStickerModel(profile, sticker)
            val response = ApiClient.apiService.deleteSticker(sticker.uid, stickerModel)
            status = response.success ?: false
        } catch (e: Exception) {
            // Tagged with the coroutine scope's class
            Log.d(javaClass.simpleName, e.toString())
        }
        status
    }

}

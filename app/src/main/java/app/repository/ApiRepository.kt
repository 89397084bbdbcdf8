/*
 * ApiRepository is a single shared object that sits in front of the remote API client and the
 * local Room database (ApiDatabase), exposing suspend functions that return a value instead of
 * throwing. Network failures are caught, logged, and turned into failed responses, false, null or
 * default objects, so callers must check the result. Most functions switch to Dispatchers.IO and
 * hand off to small callable classes or functions, passing the current coroutine scope, which
 * those classes use only to tag their log lines. Pack and region lookups read the database first,
 * and category packs come from the database as paged LiveData.
 */
package app.repository

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData

import app.ads.ApiClient
import app.ads.LogParam
import app.ads.getDefaultCountry
import app.ads.getProfile
import app.ads.getTime
import app.ads.logEvent
import app.ads.API_STICKERS_ERROR
import app.ads.API_STICKERS_PARSED
import app.ads.API_STICKERS_REQUEST
import app.ads.API_STICKERS_RESPONSE
import app.ads.PARAM_ERROR
import app.ads.PARAM_ID
import app.ads.PARAM_ITEMS
import app.ads.PARAM_TIME
import app.ads.PARAM_TYPE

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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ApiRepository {
    /**
     * Pages hold 5 items, with a first load hint of 20 and no placeholders. The next page is
     * fetched once the reader is within 5 items of the end, and maxSize of Int.MAX_VALUE means
     * loaded pages are never dropped.
     */
    private val config = Config(
        pageSize = 5,
        initialLoadSizeHint = 20,
        enablePlaceholders = false,
        prefetchDistance = 5,
        maxSize = Int.MAX_VALUE
    )
    const val LAST_REMOVED = "lastRemoved"
    /**
     * This is read when the object is first accessed, so StickerApplication.instance must already
     * be set. Holding the application context rather than an activity's keeps this process-wide
     * object from pinning a screen in memory.
     */
    internal val context = StickerApplication.instance.applicationContext

    /**
     * Internal visibility lets other code in the module share this database handle and the private
     * preferences file below.
     */
    internal val db = ApiDatabase.getInstance(context)
    internal val sharedPref =
        context.getSharedPreferences("ApiRepository", Context.MODE_PRIVATE)

    /**
     * Any exception is logged at debug level and replaced by a failed ApiResponse with an empty
     * message, 0 and an empty list, so callers check success instead of catching.
     */
    suspend fun getAccessories(): ApiResponse<AccessoryApi> {
        return try {
            ApiClient.apiService.getAccessories()
        } catch (e: Exception) {
            Log.d(ApiRepository::class.java.simpleName, e.toString())
            ApiResponse(false, "", 0, listOf())
        }
    }

    /**
     * On failure this returns the same failed shape, carrying an empty UserPacksModel as its body.
     */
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
     * This unwraps the body. A null body and a thrown exception both yield an empty
     * UserPacksModel, so callers cannot tell "no packs" from an error.
     */
    suspend fun getUserPacksById(userId: String): UserPacksModel {
        return try {
            val response = ApiClient.apiService.getPublicUserPacks(userId)
            response.body ?: UserPacksModel()
        } catch (e: Exception) {
            Log.d(ApiRepository::class.java.simpleName, e.toString())
            UserPacksModel()
        }
    }

    /**
     * On failure this returns ApiResponse built from its default constructor arguments.
     */
    suspend fun getInactiveUserPacks(userId: String): ApiResponse<String> {
        return try {
            ApiClient.apiService.getInactiveUserPacks(userId)
        } catch (e: Exception) {
            Log.d(ApiRepository::class.java.simpleName, e.toString())
            ApiResponse()
        }
    }

    /**
     * The `this` passed in is the withContext scope, and the callable uses it only for its log
     * tag.
     */
    suspend fun getUserProfile(userId: String): ApiListResponse<ProfileModel> = withContext(Dispatchers.IO) {
        GetUserProfileCoroutine(userId)(this)
    }

    suspend fun setUserProfile(profile: ProfileModel): Boolean = withContext(Dispatchers.IO) {
        setUserProfileCoroutine(profile)
    }

    suspend fun setUserProfileName(userId: String, profile: ProfileNameModel): Boolean =
        withContext(Dispatchers.IO) {
            setUserProfileNameCoroutine(userId, profile)
        }

    /**
     * With no stored profile this returns false before any request is made. Otherwise it returns
     * true only when the server reports success, and false after any exception.
     */
    suspend fun deletePack(pack: PackApi): Boolean = withContext(Dispatchers.IO) {
        var status = false
        try {
            // return@withContext leaves the lambda early with the current false status.
            val profile = getProfile() ?: return@withContext status
            val packModel = PackModel.createPackModel(profile, pack)
            val response = ApiClient.apiService.deletePack(pack.packId, packModel)
            status = response.success
        } catch (e: Exception) {
            // Tagged with the coroutine scope's class
            Log.d(javaClass.simpleName, e.toString())
        }
        status
    }

    suspend fun getPack(packId: String) = withContext(Dispatchers.IO) {
        GetPackCoroutine(packId)(this)
    }

    suspend fun getStickersByPackId(packId: String): ApiListResponse<StickersResult> = withContext(Dispatchers.IO) {
        GetStickersByPackIdCoroutine(packId)(this)
    }

    /**
     * The set, update and init wrappers in this object only move work onto the IO dispatcher.
     * Their result is whatever the delegated call returns.
     */
    suspend fun setPacks(items: List<PackApi>): Boolean = withContext(Dispatchers.IO) {
        SetPacksCoroutine(items)(this)
    }

    suspend fun setPack(item: PackApi): Boolean = withContext(Dispatchers.IO) {
        SetPackCoroutine(item)(this)
    }

    suspend fun setStickers(items: List<StickerApi>): Boolean = withContext(Dispatchers.IO) {
        setStickersCoroutine(items)
    }

    suspend fun setSticker(item: StickerApi): Boolean = withContext(Dispatchers.IO) {
        SetStickerCoroutine(item)(this)
    }

    suspend fun getRegion() = withContext(Dispatchers.IO) {
        GetRegionCoroutine()(this)
    }

    suspend fun initDatabase() {
        withContext(Dispatchers.IO) {
            initDatabaseCoroutine()
        }
    }

    suspend fun updatePacks(timestamp: Long): Boolean = withContext(Dispatchers.IO) {
        UpdatePacksCoroutine(timestamp)(this)
    }

    suspend fun updateCategories(timestamp: Long): Boolean = withContext(Dispatchers.IO) {
        updateCategoriesCoroutine(timestamp)
    }

    suspend fun removePacks(timestamp: Long): Boolean = withContext(Dispatchers.IO) {
        RemovePacksCoroutine(timestamp)(this)
    }

    /**
     * This is not a suspend function: the database query's data source is paged with config into
     * LiveData. distinctUntilChanged drops an emission when it equals the previous PagedList.
     */
    fun getCategoryPacks(): LiveData<PagedList<CategoryPacksApi>> {
        return db.categoryDAO().getCategoryPacks().toLiveData(config = config).distinctUntilChanged()
    }

    suspend fun updatePackStatus(item: PackApi): Boolean = withContext(Dispatchers.IO) {
        updatePackStatusCoroutine(item)
    }

    suspend fun recordPackDownload(packId: String): Boolean = withContext(Dispatchers.IO) {
        recordPackDownloadCoroutine(packId)
    }

    /**
     * Same failure handling as getAccessories: a failed response with an empty region list.
     */
    suspend fun updatedRegions(): ApiResponse<RegionApi> {
        return try {
            ApiClient.apiService.getRegions()
        } catch (e: Exception) {
            Log.d(ApiRepository::class.java.simpleName, e.toString())
            ApiResponse(false, "", 0, listOf())
        }
    }

    /**
     * Mirrors deletePack: no profile means false without a request.
     */
    suspend fun deleteSticker(sticker: StickerApi): Boolean = withContext(Dispatchers.IO) {
        var status = false
        try {
            val profile = getProfile() ?: return@withContext status
            val stickerModel = StickerModel.createStickerModel(profile, sticker)
            val response = ApiClient.apiService.deleteSticker(sticker.uid, stickerModel)
            status = response.success
        } catch (e: Exception) {
            // Tagged with the coroutine scope's class
            Log.d(javaClass.simpleName, e.toString())
        }
        status
    }

    // Each of these runs inside a coroutine scope; log lines are tagged with the scope's class name.
    class GetPackCoroutine(private val packId: String) {
        /**
         * A pack found in the database is returned without any network call. Otherwise the remote
         * body is returned, which may be null. The remote pack is not saved here, so a repeated
         * lookup for an uncached pack requests it again.
         */
        suspend operator fun invoke(scope: CoroutineScope): PackApi? {
            val tag = scope.javaClass.simpleName
            try {
                val local = db.packDAO().getPack(packId)
                if (local != null) return local
                val remote = ApiClient.apiService.getPack(packId)
                // An exception thrown while reading the body is logged, and the method falls
                // through to return null.
                try {
                    return remote.body
                } catch (parse: Exception) {
                    Log.d(tag, parse.toString())
                }
            } catch (e: Exception) {
                Log.d(tag, e.toString())
            }
            return null
        }
    }

    class GetRegionCoroutine {
        /**
         * The lookup order is the stored row for getDefaultCountry(), then the "OT" row, then an
         * empty RegionApi. For example, a device country with no stored row but an existing "OT"
         * row gets the "OT" row; if neither exists, or the database throws, the caller gets
         * RegionApi().
         */
        suspend operator fun invoke(scope: CoroutineScope): RegionApi {
            val tag = scope.javaClass.simpleName
            try {
                val country = getDefaultCountry()
                val selected = db.regionDAO().getRegion(country)
                if (selected != null) return selected
                // No region stored for this country: fall back to the "OT" region
                val other = db.regionDAO().getRegion("OT")
                if (other != null) return other
            } catch (e: Exception) {
                Log.d(tag, e.toString())
            }
            return RegionApi()
        }
    }

    class GetStickersByPackIdCoroutine(private val packId: String) {
        suspend operator fun invoke(scope: CoroutineScope): ApiListResponse<StickersResult> {
            val tag = scope.javaClass.simpleName
            try {
                // Each request logs a request event before the call, so the error events below can
                // be matched to it.
                context.logEvent(API_STICKERS_REQUEST, LogParam(PARAM_TYPE, "pack_stickers"), LogParam(PARAM_ID, packId))
                val started = getTime()
                val response = ApiClient.apiService.getStickersByPackId(packId)
                // The elapsed time is the difference between two getTime() readings, in getTime's
                // unit, sent as a string.
                val elapsed = (getTime() - started).toString()
                if (response.success) {
                    context.logEvent(API_STICKERS_RESPONSE, LogParam(PARAM_TYPE, "pack_stickers"), LogParam(PARAM_TIME, elapsed))
                    // A response without a body logs zero items.
                    context.logEvent(API_STICKERS_PARSED, LogParam(PARAM_ITEMS, (response.body?.stickers?.size ?: 0).toString()))
                    return response
                }
                // A non-success response is logged with the server's message and still returned
                // unchanged, so callers can read that message.
                context.logEvent(API_STICKERS_ERROR, LogParam(PARAM_ERROR, response.message))
                return response
            } catch (e: Exception) {
                Log.d(tag, e.toString())
                // Only a thrown exception reaches the fallback below: a failed response with an
                // empty StickersResult.
                context.logEvent(API_STICKERS_ERROR, LogParam(PARAM_ERROR, e.toString()))
            }
            return ApiListResponse(false, "", 0, StickersResult())
        }
    }

    class GetUserProfileCoroutine(private val authId: String) {
        /**
         * authId is sent as is to the profile endpoint. Any exception gives a failed response
         * carrying a default ProfileModel.
         */
        suspend operator fun invoke(scope: CoroutineScope): ApiListResponse<ProfileModel> {
            val tag = scope.javaClass.simpleName
            try {
                return ApiClient.apiService.getProfile(authId)
            } catch (e: Exception) {
                Log.d(tag, e.toString())
            }
            return ApiListResponse(false, "", 0, ProfileModel())
        }
    }
}

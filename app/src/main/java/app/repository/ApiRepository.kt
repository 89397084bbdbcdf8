package app.repository

import android.util.Log
import app.ads.LogParam
import app.ads.ApiClient.apiService
import app.ads.getDefaultCountry
import app.ads.getTime
import app.ads.logEvent
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.RegionApi
import com.dravevex.stickers.api.repository.StickersResult
import com.dravevex.stickers.profile.model.ProfileModel
import kotlinx.coroutines.CoroutineScope

object ApiRepository {
    // Each of these runs inside a coroutine scope; log lines are tagged with the scope's class name.
    class GetPackCoroutine(private val packId: String) {
        suspend operator fun invoke(scope: CoroutineScope): PackApi? {
            val tag = scope.javaClass.simpleName
            try {
                // A pack already in the local database is returned without any network call.
                val local = db.packDAO().getPack(packId)
                if (local != null) return local
                val remote = apiService.getPack(packId)
                // Reading the body can throw; that error is logged here and the method falls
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
            // Never null: an empty RegionApi is returned when neither region is stored or the
            // lookup throws.
            return RegionApi()
        }
    }

    class GetStickersByPackIdCoroutine(private val packId: String) {
        suspend operator fun invoke(scope: CoroutineScope): ApiResponse<StickersResult> {
            val tag = scope.javaClass.simpleName
            try {
                logEvent(context, "api_sync_stickers_request", LogParam("type", "pack_stickers"), LogParam("id", packId))
                val started = getTime()
                val response = apiService.getStickersByPackId(packId)
                val elapsed = (getTime() - started).toString()
                if (response.success) {
                    logEvent(context, "api_sync_stickers_response", LogParam("type", "pack_stickers"), LogParam("time", elapsed))
                    // If reading the sticker count throws, the outer catch logs an error event
                    // even though the request succeeded.
                    logEvent(context, "api_sync_stickers_parsed", LogParam("items", response.body.stickers.size.toString()))
                    return response
                }
                logEvent(context, "api_sync_stickers_error", LogParam("error", response.message))
                // A failed response is returned as is, so callers must check success.
                return response
            } catch (e: Exception) {
                Log.d(tag, e.toString())
                logEvent(context, "api_sync_stickers_error", LogParam("error", e.toString()))
            }
            // Exceptions become a failed response with code 0 and an empty result instead of
            // propagating.
            return ApiResponse(false, "", 0, StickersResult())
        }
    }

    class GetUserProfileCoroutine(private val authId: String) {
        suspend operator fun invoke(scope: CoroutineScope): ApiResponse<ProfileModel> {
            val tag = scope.javaClass.simpleName
            try {
                return apiService.getProfile(authId)
            } catch (e: Exception) {
                Log.d(tag, e.toString())
            }
            // Same failure shape as the stickers call, with an empty profile.
            return ApiResponse(false, "", 0, ProfileModel())
        }
    }
}

/*
 * Declares the Retrofit interface for the sticker backend, covering user profiles, packs,
 * stickers, categories, accessories and regions. Retrofit generates the implementation from these
 * annotations, and each method becomes one HTTP request. Path parameters are substituted into a
 * relative URL resolved against the client's base URL, and bodies are serialized by the configured
 * converter. Most reads return an ApiResponse or ApiListResponse wrapper. The sync-style calls
 * take a time string and return items updated or removed since then.
 */
package app.repository

import com.dravevex.stickers.api.database.entity.AccessoryApi
import com.dravevex.stickers.api.database.entity.CategoryApi
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.RegionApi
import com.dravevex.stickers.api.repository.StickersResult
import com.dravevex.stickers.pack.model.DownloadModel
import com.dravevex.stickers.profile.model.PackModel
import com.dravevex.stickers.profile.model.PacksModel
import com.dravevex.stickers.profile.model.ProfileModel
import com.dravevex.stickers.profile.model.ProfileNameModel
import com.dravevex.stickers.profile.model.StickerModel
import com.dravevex.stickers.profile.model.StickersModel
import com.dravevex.stickers.profile.model.UserPacksModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Every call is a suspend function and sends the fixed Authorization header; on a non-2xx status
 * Retrofit throws HttpException.
 */
interface StickersService {

    /**
     * The result is typed Any, so callers get no typed fields from the response payload.
     */
    @POST("v2/user")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun setProfile(
        @Body profile: ProfileModel,
    ): ApiResponse<Any>


    /**
     * Unlike setProfile, this returns ApiListResponse rather than ApiResponse.
     */
    @GET("v2/user/{authId}")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun getProfile(
        @Path("authId") authId: String,
    ): ApiListResponse<ProfileModel>

    /**
     * PATCH sends only a ProfileNameModel, so the other profile fields are not part of this
     * request.
     */
    @PATCH("v2/user/{authId}/name")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun setProfileName(
        @Path("authId") authId: String,
        @Body profile: ProfileNameModel,
    ): ApiResponse<Any>


    /**
     * Same path shape as getUserPacks with a /public suffix, and both return
     * ApiListResponse<UserPacksModel>.
     */
    @GET("v2/user/{authId}/packs/public")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun getPublicUserPacks(
        @Path("authId") authId: String,
    ): ApiListResponse<UserPacksModel>

    /**
     * Fetches the user's packs without the public filter segment used by getPublicUserPacks.
     */
    @GET("v2/user/{authId}/packs")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun getUserPacks(
        @Path("authId") authId: String,
    ): ApiListResponse<UserPacksModel>

    /**
     * The body here is a list of strings, not UserPacksModel entries.
     */
    @GET("v2/user/{authId}/packs/inactive")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun getInactiveUserPacks(
        @Path("authId") authId: String,
    ): ApiResponse<String>


    /**
     * Posts a single PackModel, while setPacks sends a batch to the same path.
     */
    @POST("v2/pack")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun setPack(
        @Body pack: PackModel,
    ): ApiListResponse<Any>


    /**
     * Same endpoint as setPack, taking a PacksModel instead of a single PackModel.
     */
    @POST("v2/pack")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun setPacks(
        @Body packs: PacksModel,
    ): ApiListResponse<Any>

    /**
     * The time string is inserted as a path segment, so Retrofit URL-encodes it.
     */
    @GET("v2/sync/packs/updated/{time}")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun getPacksUpdated(
        @Path("time") time: String,
    ): ApiResponse<PackApi>

    /**
     * The body here is a list of strings, not PackApi entries.
     */
    @GET("v2/sync/packs/removed/{time}")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun getPacksRemoved(
        @Path("time") time: String,
    ): ApiResponse<String>


    /**
     * The packId goes in the path, and the whole PackModel is still sent as the PATCH body.
     */
    @PATCH("v2/pack/{packId}/userstatus")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun updatePackStatus(
        @Path("packId") packId: String,
        @Body pack: PackModel,
    ): ApiResponse<Any>


    @HTTP(method = "DELETE", path = "v2/pack/{packId}", hasBody = true)
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun deletePack(
        @Path("packId") packId: String,
        @Body pack: PackModel,
    ): ApiResponse<Any>

    /**
     * Returns the pack as PackApi, the API entity type, not the PackModel sent by setPack.
     */
    @GET("v2/pack/{packId}")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun getPack(
        @Path("packId") packId: String,
    ): ApiListResponse<PackApi>


    /**
     * Records a download of packId, with the details carried in a DownloadModel body.
     */
    @PATCH("v2/pack/{packId}/download")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun recordPackDownload(
        @Path("packId") packId: String,
        @Body download: DownloadModel,
    ): ApiResponse<Any>


    /**
     * The wrapper holds StickersResult items rather than StickerModel.
     */
    @GET("v2/pack/{packId}/stickers")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun getStickersByPackId(
        @Path("packId") packId: String,
    ): ApiListResponse<StickersResult>





    /**
     * Like getPacksUpdated, the time is a path segment, so any characters it contains are
     * URL-encoded.
     */
    @GET("v2/sync/categories/{time}")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun getCategories(
        @Path("time") time: String,
    ): ApiResponse<CategoryApi>


    /**
     * Takes no parameters, so the full accessory set is requested on every call.
     */
    @GET("v2/sync/accessories")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun getAccessories(
    ): ApiResponse<AccessoryApi>

    /**
     * Has no parameters and returns the region list wrapped in ApiResponse.
     */
    @GET("v2/region")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun getRegions(
    ): ApiResponse<RegionApi>


    /**
     * Posts a single StickerModel, while setStickers sends a batch to the same path.
     */
    @POST("v2/sticker")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun setSticker(
        @Body sticker: StickerModel,
    ): ApiListResponse<Any>


    /**
     * Same endpoint as setSticker, taking a StickersModel instead of a single StickerModel.
     */
    @POST("v2/sticker")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun setStickers(
        @Body stickers: StickersModel,
    ): ApiListResponse<Any>


    @HTTP(method = "DELETE", path = "v2/sticker/{stickerId}", hasBody = true)
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun deleteSticker(
        @Path("stickerId") stickerId: String,
        @Body sticker: StickerModel,
    ): ApiResponse<Any>


    /**
     * Path lacks the v2/ prefix, and the result is a bare list rather than a response wrapper.
     */
    @GET("sync-files/v2/categories.json")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun syncCategories(
    ): List<CategoryApi>


    /**
     * Like syncCategories, this returns a bare list with no wrapper, so errors surface only as
     * HttpException.
     */
    @GET("sync-files/v2/packs.json")
    @Headers("Authorization: API_TOKEN_PLACEHOLDER")
    suspend fun syncPacks(
    ): List<PackApi>

}

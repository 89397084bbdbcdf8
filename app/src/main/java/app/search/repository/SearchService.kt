/*
 * Declares the Retrofit endpoints that SearchRepository calls: four GET requests, each on its own
 * relative path, sharing one query shape and a fixed Authorization header. SearchRepository passes
 * in the offset it has already computed from limit and page, and it catches any failure these
 * calls raise. Each suspend function returns the parsed ApiResponse for its own entity type.
 */
package app.search.repository

import app.repository.ApiResponse
import com.dravevex.stickers.api.database.entity.CategoryApi
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.search.model.UserModel
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface SearchService {
    /**
     * q carries the search text, l the page size and sa the item offset; Retrofit leaves out a
     * query parameter whose value is null.
     */
    @GET("stickers")
    @Headers("Authorization: YOUR_API_VERSION.YOUR_API_KEY.YOUR_API_SECRET")
    suspend fun searchStickers(
        @Query("q") query: String?,
        @Query("l") limit: String?,
        @Query("sa") offset: String?
    ): ApiResponse<StickerApi>

    @GET("packs")
    @Headers("Authorization: YOUR_API_VERSION.YOUR_API_KEY.YOUR_API_SECRET")
    suspend fun searchPacks(
        @Query("q") query: String?,
        @Query("l") limit: String?,
        @Query("sa") offset: String?
    ): ApiResponse<PackApi>

    @GET("categories")
    @Headers("Authorization: YOUR_API_VERSION.YOUR_API_KEY.YOUR_API_SECRET")
    suspend fun searchCategories(
        @Query("q") query: String?,
        @Query("l") limit: String?,
        @Query("sa") offset: String?
    ): ApiResponse<CategoryApi>

    @GET("users")
    @Headers("Authorization: YOUR_API_VERSION.YOUR_API_KEY.YOUR_API_SECRET")
    suspend fun searchUsers(
        @Query("q") query: String?,
        @Query("l") limit: String?,
        @Query("sa") offset: String?
    ): ApiResponse<UserModel>

}

package app.search.repository

import android.util.Log
import app.ads.getSearchService
import app.repository.ApiResponse
import com.dravevex.stickers.api.database.entity.CategoryApi
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.search.model.UserModel

object SearchRepository {

    // Item offset sent to the server: page size times page index.
    private fun getOffset(
        limit: String,
        page: String
    ) = limit.toInt().times(page.toInt()).toString()

    /**
     * page is a page index; getOffset turns it into an item offset, so limit "20" with page "3"
     * sends "60". Any exception, including a non-numeric limit or offset, is logged at debug
     * level and yields an empty ApiResponse() instead of being thrown.
     */
    suspend fun searchStickers(
        query: String,
        limit: String,
        page: String
    ): ApiResponse<StickerApi> = try {
        getSearchService()
            .searchStickers(
                query,
                limit,
                getOffset(limit, page)
            )
    } catch (e: Exception) {
        Log.d(this@SearchRepository.javaClass.simpleName, e.toString())
        ApiResponse()
    }

    /**
     * Same paging and failure handling as searchStickers.
     */
    suspend fun searchPacks(
        query: String,
        limit: String,
        page: String
    ): ApiResponse<PackApi> = try {
        getSearchService()
            .searchPacks(
                query,
                limit,
                getOffset(limit, page)
            )
    } catch (e: Exception) {
        Log.d(this@SearchRepository.javaClass.simpleName, e.toString())
        ApiResponse()
    }

    /**
     * Same paging and failure handling as searchStickers.
     */
    suspend fun searchCategories(
        query: String,
        limit: String,
        page: String
    ): ApiResponse<CategoryApi> = try {
        getSearchService()
            .searchCategories(
                query,
                limit,
                getOffset(limit, page)
            )
    } catch (e: Exception) {
        Log.d(this@SearchRepository.javaClass.simpleName, e.toString())
        ApiResponse()
    }

    /**
     * Same paging and failure handling as searchStickers.
     */
    suspend fun searchUsers(
        query: String,
        limit: String,
        page: String
    ): ApiResponse<UserModel> = try {
        getSearchService()
            .searchUsers(
                query,
                limit,
                getOffset(limit, page)
            )
    } catch (e: Exception) {
        Log.d(this@SearchRepository.javaClass.simpleName, e.toString())
        ApiResponse()
    }

}

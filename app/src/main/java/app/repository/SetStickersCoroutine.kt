/*
 * Sends the given stickers, wrapped with the current profile, to the API service and returns the
 * response's success flag.
 */
package app.repository

import android.util.Log
import app.ads.ApiClient
import app.ads.getProfile
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.profile.model.StickersModel
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.setStickersCoroutine(stickers: List<StickerApi>): Boolean {
    try {
        getProfile()?.let { profile ->
            val stickersModel = StickersModel.createStickersModel(profile, stickers)
            return ApiClient.apiService.setStickers(stickersModel).success
        }
    } catch ( e: Exception ) {
        Log.d(javaClass.simpleName, e.toString())
    }

    // Reached when getProfile returns null or the request throws.
    return false
}

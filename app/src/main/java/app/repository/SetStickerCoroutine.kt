/*
 * Sends one sticker to the API service: invoking it wraps the constructor's sticker with the
 * current profile in a StickerModel and returns the response's success flag.
 */
package app.repository

import android.util.Log
import app.ads.ApiClient
import app.ads.getProfile
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.profile.model.StickerModel
import kotlinx.coroutines.CoroutineScope

class SetStickerCoroutine(private val sticker: StickerApi) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        return try {
            // Without a profile the sticker is not sent and the call reports failure.
            val profile = getProfile() ?: return false
            val model = StickerModel.createStickerModel(profile, sticker)
            ApiClient.apiService.setSticker(model).success
        } catch (e: Exception) {
            // Exceptions are logged under the calling scope's class name and reported as false,
            // the same result as an unsuccessful response.
            Log.d(scope::class.java.simpleName, e.toString())
            false
        }
    }
}

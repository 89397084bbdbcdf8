/*
 * Reports a pack download to the API with the current profile's details and returns the server's
 * success flag.
 */
package app.repository

import android.util.Log
import app.ads.ApiClient
import app.ads.getProfile
import com.dravevex.stickers.pack.model.DownloadModel
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.recordPackDownloadCoroutine(
    packId: String
): Boolean {
    return try {
        // With no profile nothing is sent and the result is false.
        getProfile()?.run {
            ApiClient.apiService.recordPackDownload(
                packId = packId,
                download = DownloadModel(
                    authId = authId,
                    region = region ?: "",
                    lang = lang ?: "",
                    destination = "whatsapp",
                )
            ).success
        } ?: false
    } catch (e: Exception) {
        // Network or parsing errors give false rather than propagating.
        Log.d(this::class.java.simpleName, e.toString())
        false
    }
}

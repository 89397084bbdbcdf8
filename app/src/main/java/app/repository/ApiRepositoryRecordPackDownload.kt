package app.repository

import android.util.Log
import app.ads.ApiClient
import app.ads.getProfile
import com.dravevex.stickers.pack.model.DownloadModel
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.recordPackDownload(
    packId: String
): Boolean {
    return try {
        // Without a profile no request is sent and the result is false.
        getProfile()?.run {
            ApiClient.apiService.recordPackDownload(
                packId = packId,
                downloadModel = DownloadModel(
                    authId = authId,
                    region = region ?: "",
                    lang = lang ?: "",
                    sharedTo = "whatsapp",
                )
            ).success
        } ?: false
    } catch (e: Exception) {
        // Request failures are logged and reported as false instead of thrown.
        Log.d(this::class.java.simpleName, e.toString())
        false
    }
}

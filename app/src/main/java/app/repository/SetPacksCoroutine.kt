/*
 * Uploads a list of packs in one request: invoking it wraps the constructor's packs with the
 * current profile in a PacksModel and returns the response's success flag.
 */
package app.repository

import android.util.Log
import app.ads.ApiClient
import app.ads.getProfile
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.profile.model.PacksModel
import kotlinx.coroutines.CoroutineScope

class SetPacksCoroutine(private val packs: List<PackApi>) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        return try {
            // Without a profile no packs are sent and the call reports failure.
            val profile = getProfile() ?: return false
            val model = PacksModel.createPacksModel(profile, packs)
            ApiClient.apiService.setPacks(model).success
        } catch (e: Exception) {
            // Errors from building the model or from the request are logged and become false.
            Log.d(scope::class.java.simpleName, e.toString())
            false
        }
    }
}

/*
 * Sends one pack to the API service: invoking it wraps the constructor's pack with the current
 * profile in a PackModel and returns the response's success flag.
 */
package app.repository

import android.util.Log
import app.ads.ApiClient
import app.ads.getProfile
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.profile.model.PackModel
import kotlinx.coroutines.CoroutineScope

class SetPackCoroutine(private val pack: PackApi) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        return try {
            // Without a profile nothing is sent and the call reports failure.
            val profile = getProfile() ?: return false
            val model = PackModel.createPackModel(profile, pack)
            ApiClient.apiService.setPack(model).success
        } catch (e: Exception) {
            // Exceptions are logged under the scope's class name and become false.
            Log.d(scope::class.java.simpleName, e.toString())
            false
        }
    }
}

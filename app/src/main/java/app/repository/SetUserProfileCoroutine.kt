/*
 * Sends the given profile to the API service and returns the response's success flag, or false if
 * the call throws.
 */
package app.repository

import android.util.Log
import app.ads.ApiClient
import com.dravevex.stickers.profile.model.ProfileModel
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.setUserProfileCoroutine(profile: ProfileModel): Boolean {

    try {
        val response = ApiClient.apiService.setProfile(profile)
        response.run {
            return success
        }

    } catch ( e: Exception ) {
        Log.d(javaClass.simpleName, e.toString())
    }

    return false
}

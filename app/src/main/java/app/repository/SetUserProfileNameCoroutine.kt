/*
 * Sends a new profile name for the given auth id to the API service and returns the response's
 * success flag.
 */
package app.repository

import android.util.Log
import app.ads.ApiClient
import com.dravevex.stickers.profile.model.ProfileNameModel
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.setUserProfileNameCoroutine( authId: String, profileName: ProfileNameModel ): Boolean {
    try {
        val response = ApiClient.apiService.setProfileName(authId, profileName)
        response.run {
            return success
        }

    } catch ( e: Exception ) {
        Log.d(javaClass.simpleName, e.toString())
    }

    // Only reached after an exception, which is logged.
    return false
}

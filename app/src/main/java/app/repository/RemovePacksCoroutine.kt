/*
 * Deletes from the local database every pack id the server reports as removed since a stored
 * timestamp, logging the request and its duration. The timestamp moves forward only when the
 * server reports success, and any exception outside the per-id deletes makes the result false.
 */
package app.repository

import android.util.Log
import app.ads.ApiClient
import app.ads.LogParam
import app.ads.getTime
import app.ads.logEvent
import app.ads.API_PACKS_ERROR
import app.ads.API_PACKS_REQUEST
import app.ads.API_PACKS_RESPONSE
import app.ads.PARAM_ERROR
import app.ads.PARAM_TIME
import app.ads.PARAM_TIMESTAMP
import kotlinx.coroutines.CoroutineScope

class RemovePacksCoroutine(private val lastUpdated: Long) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        return try {
            // The constructor's lastUpdated is only the fallback when no removal time is saved
            // yet; a value of 0 or less skips the request and returns true.
            val lastRemoved = ApiRepository.sharedPref.getLong(ApiRepository.LAST_REMOVED, lastUpdated)
            if (lastRemoved <= 0L) {
                return true
            }
            ApiRepository.context.logEvent(
                API_PACKS_REQUEST,
                LogParam(PARAM_TIMESTAMP, lastRemoved.toString())
            )
            // Saved below as the next checkpoint, so it is taken before the request rather than
            // after it.
            val startTime = getTime()
            val response = ApiClient.apiService.getPacksRemoved(lastRemoved.toString())
            ApiRepository.context.logEvent(
                API_PACKS_RESPONSE,
                LogParam(PARAM_TIME, (getTime() - startTime).toString())
            )
            // A failed delete is logged and the remaining ids are still processed
            response.body.map {
                try {
                    ApiRepository.db.packDAO().deletePackById(it)
                    ApiRepository.db.packDAO().deletePackRef(it)
                } catch (e: Exception) {
                    Log.d(scope::class.java.simpleName, e.toString())
                }
            }
            if (response.success) {
                ApiRepository.sharedPref.edit().putLong(ApiRepository.LAST_REMOVED, startTime).apply()
            }
            response.success
        } catch (e: Exception) {
            Log.d(scope::class.java.simpleName, e.toString())
            ApiRepository.context.logEvent(API_PACKS_ERROR, LogParam(PARAM_ERROR, e.toString()))
            false
        }
    }
}

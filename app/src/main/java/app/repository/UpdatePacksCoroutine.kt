/*
 * Pulls pack changes since a stored timestamp from the remote API and mirrors them into the local
 * database, logging request, response time, item count and errors as analytics events. Each item
 * is stored or removed on its own, so a failing item is logged and the rest still run.
 */
package app.repository

import android.util.Log
import app.ads.ApiClient
import app.ads.LogParam
import app.ads.getTime
import app.ads.logEvent
import app.ads.API_PACKS_ERROR
import app.ads.API_PACKS_PARSED
import app.ads.API_PACKS_REQUEST
import app.ads.API_PACKS_RESPONSE
import app.ads.PARAM_ERROR
import app.ads.PARAM_ITEMS
import app.ads.PARAM_TIME
import app.ads.PARAM_TIMESTAMP
import app.stickers.data.crossref.CategoryPacksApiCrossRef
import kotlinx.coroutines.CoroutineScope

class UpdatePacksCoroutine(private val lastUpdated: Long) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        /// sync only when a previous update timestamp exists
        if(lastUpdated > 0) {
            // Any exception from the request or from reading the body ends the sync with false and
            // an error event.
            try {
                ApiRepository.context.logEvent(API_PACKS_REQUEST, LogParam(PARAM_TIMESTAMP, lastUpdated.toString()))
                val startTime = getTime()
                val response = ApiClient.apiService.getPacksUpdated(lastUpdated.toString())
                val items = response.body
                val endTime = getTime()
                // Only the network call is timed, e.g. readings of 1200 and 1450 log "250".
                val duration = (endTime - startTime).toString()
                ApiRepository.context.logEvent(API_PACKS_RESPONSE, LogParam(PARAM_TIME, duration))
                ApiRepository.context.logEvent(API_PACKS_PARSED, LogParam(PARAM_ITEMS, items.size.toString()))

                items.map { item ->
                    try {
                        // A pack is kept only if all three checks pass; an active pack with
                        // revalidate set is deleted.
                        if (item.active && !item.trashed && !item.revalidate) {
                            // Insert in db
                            ApiRepository.db.packDAO().insert(item)
                            // Create Pack Cross Ref
                            item.categories.map {
                                // One cross-reference row per category id in the item.
                                ApiRepository.db.packDAO().insert(
                                    CategoryPacksApiCrossRef(
                                        it, item.packId
                                    )
                                )
                            }
                        } else {
                            // Delete from db
                            ApiRepository.db.packDAO().delete(item)
                            // Category links are removed by pack id after the pack row.
                            ApiRepository.db.packDAO().deletePackRef(item.packId)
                        }

                    } catch (e: Exception) {
                        // The log tag is the calling scope's class name, not UpdatePacksCoroutine.
                        Log.d(scope.javaClass.simpleName, e.toString())
                    }
                }
                // Returned even when some items failed individually.
                return response.success
            } catch (e: Exception) {
                Log.d(scope.javaClass.simpleName, e.toString())
                ApiRepository.context.logEvent(API_PACKS_ERROR, LogParam(PARAM_ERROR, e.toString()))

                return false
            }
        }
        // Without a timestamp nothing is requested and the call reports success.
        return true
    }
}

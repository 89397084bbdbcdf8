/*
 * Fetches categories changed since a timestamp and mirrors them into the local database, logging
 * the request, response time, item count and any error as events. Active categories are inserted,
 * while inactive ones are deleted along with their pack references. Each category has its own try,
 * so one failure doesn't stop the rest.
 */
package app.repository

import android.util.Log
import app.ads.ApiClient
import app.ads.LogParam
import app.ads.getTime
import app.ads.logEvent
import app.ads.API_CATEGORIES_ERROR
import app.ads.API_CATEGORIES_PARSED
import app.ads.API_CATEGORIES_REQUEST
import app.ads.API_CATEGORIES_RESPONSE
import app.ads.PARAM_ERROR
import app.ads.PARAM_ITEMS
import app.ads.PARAM_TIME
import app.ads.PARAM_TIMESTAMP
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.updateCategoriesCoroutine(lastUpdated: Long): Boolean {

    // A timestamp of zero or below skips the request and counts as success.
    if ( lastUpdated <= 0 ) {
        return true
    }

    val context = ApiRepository.context

    try {

        context.logEvent(API_CATEGORIES_REQUEST, LogParam(PARAM_TIMESTAMP, lastUpdated.toString()) )

        val currentMillis = getTime()

        val response = ApiClient.apiService.getCategories(lastUpdated.toString())
        val categories = response.body

        // Covers only the getCategories call and the read of its body.
        val duration = getTime() - currentMillis

        context.logEvent(API_CATEGORIES_RESPONSE, LogParam(PARAM_TIME, duration.toString()) )

        context.logEvent(API_CATEGORIES_PARSED, LogParam(PARAM_ITEMS, categories.size.toString()))

        categories.forEach { category ->
            // A category that fails to sync is only logged; the others are still processed
            try {
                if ( category.active ) {
                    ApiRepository.db.categoryDAO().insert(category)
                } else {
                    ApiRepository.db.categoryDAO().delete(category)
                    // Pack references to the removed category are cleared too.
                    ApiRepository.db.packDAO().deleteCategoryRef(category.categoryId)
                }
            } catch ( e: Exception ) {
                Log.d(javaClass.simpleName, e.toString())
            }
        }

        // Returned even when some categories failed to save, because those errors were caught per
        // item above.
        return response.success

    }  catch ( e: Exception ) {
        Log.d(javaClass.simpleName, e.toString())
        context.logEvent(API_CATEGORIES_ERROR, LogParam(PARAM_ERROR, e.toString()))

    }

    return false
}

package app.repository

import android.util.Log
import app.ads.ApiClient
import app.ads.LogParam
import app.ads.getTime
import app.ads.logEvent
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.updateCategoriesCoroutine(lastUpdated: Long): Boolean {

    // A zero or negative timestamp skips the request entirely and counts as success.
    if ( lastUpdated <= 0 ) {
        return true
    }

    val context = ApiRepository.context

    try {

        context.logEvent("api_sync_categories_request", LogParam("timestamp", lastUpdated.toString()) )

        val currentMillis = getTime()

        val response = ApiClient.apiService.getCategories(lastUpdated.toString())
        val categories = response.body

        // Only the request is timed, not the database writes below.
        val duration = getTime() - currentMillis

        context.logEvent("api_sync_categories_response", LogParam("time", duration.toString()) )

        context.logEvent("api_sync_categories_parsed", LogParam("items", categories.size.toString()))

        categories.forEach { category ->
            // A category that fails to sync is only logged; the others are still processed
            try {
                // Inactive categories are deleted and their references cleared from packs.
                if ( category.active ) {
                    ApiRepository.db.categoryDAO().insert(category)
                } else {
                    ApiRepository.db.categoryDAO().delete(category)
                    ApiRepository.db.packDAO().deleteCategoryRef(category.categoryId)
                }
            } catch ( e: Exception ) {
                Log.d(javaClass.simpleName, e.toString())
            }
        }

        // Per-category database failures do not change this result; only the response flag does.
        return response.success

    }  catch ( e: Exception ) {
        // A failed request or response is logged and reported as an error event.
        Log.d(javaClass.simpleName, e.toString())
        context.logEvent("api_sync_categories_error", LogParam("error", e.toString()))

    }

    return false
}

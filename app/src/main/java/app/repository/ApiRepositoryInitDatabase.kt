/*
 * Fetches categories and packs from the API service, stores them in the local database and returns
 * how many packs were inserted. All categories are inserted in one batch first, then each
 * remaining pack is inserted and linked to its categories through cross-reference rows. A failed
 * fetch or category insert aborts the run and returns 0.
 */
package app.repository

import android.util.Log
import app.ads.ApiClient
import app.repository.ApiRepository.db
import app.stickers.data.crossref.CategoryPacksApiCrossRef
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.initDatabaseCoroutine(): Int {
    return try {
        val categoriesApi = ApiClient.apiService.syncCategories()
        Log.d("PARSED CATEGORIES: ", categoriesApi.size.toString())
        db.categoryDAO()
            .insert(*categoriesApi.toTypedArray())
        val packsApi = ApiClient.apiService.syncPacks()
        Log.d("PARSED PACKS: ", packsApi.size.toString())
        var count = 0
        for (packApi in packsApi) {
            // Trashed or revalidation-flagged packs are neither counted nor linked.
            if (packApi.trashed || packApi.revalidate) continue
            try {
                db.packDAO()
                    .insert(packApi)
            } catch (e: Exception) {
                Log.d(this::class.java.simpleName, e.toString())
                // A pack whose insert fails is not counted, and its category links are skipped.
                continue
            }
            // Counted before linking, so a pack still counts even if all its links fail.
            count++
            try {
                for (category in packApi.categories) {
                    // A failed category link is logged and the remaining ones are still inserted
                    try {
                        db.packDAO().insert(
                            CategoryPacksApiCrossRef(
                                categoryId = category,
                                packId = packApi.packId
                            )
                        )
                    } catch (e: Exception) {
                        Log.d(this::class.java.simpleName, e.toString())
                    }
                }
                Log.d("PACKS INSERTED: ", count.toString())
            } catch (e: Exception) {
                Log.d(this::class.java.simpleName, e.toString())
                continue
            }
        }
        Log.d("DATABASE INIT: ", "SUCCESS")
        count
    } catch (e: Exception) {
        // Only the fetches or the category batch insert end up here; per-pack errors are caught
        // inside the loop.
        Log.d(this::class.java.simpleName, e.toString())
        Log.d("DATABASE INIT: ", "FAILURE")
        0
    }
}

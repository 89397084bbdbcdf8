/*
 * Builds a pack model from the current profile and the given pack, sends it to the pack-status
 * update call, and returns that response's success flag.
 */
package app.repository

import android.util.Log
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.profile.model.PackModel
import kotlinx.coroutines.CoroutineScope
import app.ads.ApiClient
import app.ads.getProfile

suspend fun CoroutineScope.updatePackStatusCoroutine(pack: PackApi): Boolean {
    try {
        // Without a profile, no request is sent and the result is false.
        val profileModel = getProfile() ?: return false
        val model: PackModel = PackModel.createPackModel(profileModel, pack)
        val response: ApiResponse<Any> = ApiClient.apiService.updatePackStatus(pack.packId, model)
        return response.success
    } catch (e: Exception) {
        // Tag comes from the receiving scope's runtime class, not this file.
        Log.d(javaClass.simpleName, e.toString())
    }
    // Reached only after a caught exception, which turns a failure into false instead of a throw.
    return false
}

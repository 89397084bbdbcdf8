/*
 * Deletes a pack received as JSON under PACK. The remote delete runs first. Only after it succeeds
 * are the database row and the pack's folder removed, so a failed remote call leaves local data
 * intact for the retry.
 */
package com.dravevex.stickers.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.ads.StickerFiles.getRootPath
import app.pack.repository.PackApiRepository
import app.repository.ApiRepository
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.profile.database.room.UserApiDatabase
import com.google.gson.Gson

class DeletePackWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    private val db = UserApiDatabase.getInstance(applicationContext)
    private val packRepository = PackApiRepository(db.userPackDAO())

    override suspend fun doWork(): Result {
        val pack = inputData.getString(PACK)?.let {
            Gson().fromJson<PackApi?>(it, PackTypeToken().type)
        }
        // Absent input yields null here, which no retry can fix, so the work fails for good.
        if (pack == null) {
            return Result.failure()
        }
        val result = ApiRepository.deletePack(pack)
        return if (!result) {
            Result.retry()
        } else {
            packRepository.delete(pack)
            // delete folder from disk
            val directory = getRootPath(pack.packId)
            if (directory.exists()) {
                // Bottom-up order removes files before their folders, since a non-empty directory
                // cannot be deleted.
                directory.walkBottomUp().forEach {
                    it.delete()
                }
            }
            Result.success()
        }
    }

    companion object {
        const val PACK = "pack"
    }
}

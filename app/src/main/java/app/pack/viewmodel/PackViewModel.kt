/*
 * Gives screens a pack's stickers fetched through ApiRepository, and queues a network-bound
 * background job that records a pack download.
 */
package app.pack.viewmodel

import android.app.Application
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.workDataOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.ads.StickerWork
import app.repository.ApiRepository
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.api.worker.RecordPackDownloadWorker

class PackViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each call builds a separate LiveData whose block runs once it gets an active observer and
     * emits a single list.
     */
    fun getStickersByPackID(packId: String): LiveData<List<StickerApi>> {
        return liveData {
            // A failed request or a response without a body emits an empty list.
            val stickers = try {
                ApiRepository.getStickersByPackId(packId).body?.stickers
            } catch (e: Exception) {
                null
            }
            emit(stickers ?: emptyList())
        }
    }

    fun recordPackDownload(packId: String) {
        val data = workDataOf(
            "pack_id" to packId
        )
        // The job waits until a network connection is available before it runs.
        val constraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // The pack id reaches the worker as input data under the key pack_id, and the request goes
        // to StickerWork.addWork.
        val request = OneTimeWorkRequestBuilder<RecordPackDownloadWorker>()
            .setConstraints(constraints)
            .setInputData(data)
            .build()

        StickerWork.addWork(request)
    }

}

/*
 * Enqueues one-time WorkManager requests under five fixed unique names and builds the
 * network-bound requests they take. Sticker, billing and recover work use APPEND, so each new
 * batch waits behind the unfinished chain of the same name. Update and regions work use REPLACE,
 * so a new batch cancels whatever is still pending under that name. workersInfo lets callers
 * observe only the sticker chain.
 */
package app.ads

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OverwritingInputMerger
import androidx.work.WorkManager
import com.dravevex.stickers.utils.StickerApplication

/**
 * Work Enqueueing
 * work requests must be enqueued with WorkManager
 */

object StickerWork {
private const val STICKY_WORK = "Stickers"
private const val UPDATE_WORK = "UpdateStickers"
private const val BILLING_WORK = "BillingStickers"
private const val RECOVER_WORK = "RecoverStickers"
private const val REGIONS_WORK = "UpdateRegions"
private val workManager = WorkManager.getInstance(StickerApplication.instance.applicationContext)

fun addWork(vararg request: OneTimeWorkRequest){
    // Under APPEND, if an earlier request in this chain failed or was cancelled, newly appended
    // requests end the same way.
    workManager.enqueueUniqueWork(STICKY_WORK, ExistingWorkPolicy.APPEND,request.asList())
}

fun addUpdateWork(vararg request: OneTimeWorkRequest){
    workManager.enqueueUniqueWork(UPDATE_WORK, ExistingWorkPolicy.REPLACE,request.asList())
}

fun addBillingWork(vararg request: OneTimeWorkRequest){
    workManager.enqueueUniqueWork(BILLING_WORK, ExistingWorkPolicy.APPEND,request.asList())
}

fun addRecoverWork(vararg request: OneTimeWorkRequest){
    workManager.enqueueUniqueWork(RECOVER_WORK, ExistingWorkPolicy.APPEND,request.asList())
}

fun addRegionsWork(vararg request: OneTimeWorkRequest){
    workManager.enqueueUniqueWork(REGIONS_WORK, ExistingWorkPolicy.REPLACE,request.asList())
}

val workersInfo = workManager.getWorkInfosForUniqueWorkLiveData(STICKY_WORK)

/**
 * Inline and reified so the worker class T can reach the builder. Every request requires a
 * connected network. When it runs after others in an appended chain, OverwritingInputMerger merges
 * their outputs into its input, and later values win on equal keys.
 */
inline fun <reified T: ListenableWorker> workerRequest(data: Data = Data.EMPTY): OneTimeWorkRequest{
    val constraints = Constraints.Builder().apply {
        setRequiredNetworkType(NetworkType.CONNECTED)
    }.build()

    return OneTimeWorkRequestBuilder<T>()
            .setConstraints(constraints)
            .setInputMerger(OverwritingInputMerger::class.java)
            .setInputData(data).build()
}
}

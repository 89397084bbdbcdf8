/*
 * Supplies the home screen with paged category data and single-pack lookups from ApiRepository,
 * and starts background jobs. Each job is a one-time WorkManager request that waits for a
 * connected network and is handed to a StickerWork helper rather than enqueued here directly. The
 * advertising-ID check runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
 * None of the methods return their requests, so callers cannot observe or chain them through this
 * class.
 */
package app.home.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import app.ads.StickerWork
import app.ads.getAdvertisingId
import app.repository.ApiRepository
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.relations.CategoryPacksApi
import com.dravevex.stickers.api.worker.CreateProfileWorker
import com.dravevex.stickers.api.worker.InactiveUserPacksWorker
import com.dravevex.stickers.api.worker.InitUserWorker
import com.dravevex.stickers.api.worker.UpdateDatabaseWorker
import com.dravevex.stickers.api.worker.UpdateRegionsWorker
import androidx.paging.PagedList
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * One LiveData for the ViewModel's life, so the activity can remove its observer from it.
     */
    val categoriesWithPacks: LiveData<PagedList<CategoryPacksApi>> = ApiRepository.getCategoryPacks()

    /**
     * Must be called from a coroutine; the nullable result is passed straight through from
     * ApiRepository.getPack.
     */
    suspend fun getPackById(packId: String): PackApi? {
        return ApiRepository.getPack(packId)
    }


    /**
     * Runs fire-and-forget: the result of getAdvertisingId is discarded, and the caller is not
     * told when it finishes.
     */
    fun checkAdvertisingId(context: Context) {
        viewModelScope.launch {
            getAdvertisingId(context, "home")
        }
    }

    fun initApi() {
        // CONNECTED makes WorkManager hold the request until some network connection exists, of
        // any type.
        val constraints : Constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val initWorkRequest = OneTimeWorkRequest.Builder(UpdateDatabaseWorker::class.java).setConstraints(constraints).build()
        // apply is used only to pass the request as this; its return value is ignored.
        initWorkRequest.apply {
            StickerWork.addUpdateWork(this)
        }
    }

    /**
     * Same shape as initApi, but with a different worker and a different StickerWork entry point.
     */
    fun initRegions() {
        val constraints : Constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val initWorkRequest = OneTimeWorkRequest.Builder(UpdateRegionsWorker::class.java).setConstraints(constraints).build()
        initWorkRequest.apply {
            StickerWork.addRegionsWork(this)
        }
    }

    /**
     * The three requests are built and handed over one after another: create profile, init user,
     * inactive packs. Nothing here links them, so whether one waits for another is up to
     * StickerWork.
     */
    fun initUser() {

        //create initial profile
        val createConstraints : Constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // Each request is handed over on its own rather than as one batch.
        val createProfileRequest = OneTimeWorkRequestBuilder<CreateProfileWorker>().setConstraints(createConstraints).build()
        createProfileRequest.apply {
            StickerWork.addWork(this)
        }

        val initConstraints: Constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val initUserRequest =
            OneTimeWorkRequestBuilder<InitUserWorker>().setConstraints(initConstraints).build()
        initUserRequest.apply {
            StickerWork.addWork(this)
        }

        val inactiveUserPacksConstraints: Constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val inactiveUserPacksRequest =
            OneTimeWorkRequestBuilder<InactiveUserPacksWorker>().setConstraints(
                inactiveUserPacksConstraints
            ).build()
        inactiveUserPacksRequest.apply {
            StickerWork.addWork(this)
        }
    }

}

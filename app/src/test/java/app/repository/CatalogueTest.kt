/*
 * Tests the catalogue database that ApiRepository owns: the paged home query over categories and
 * packs, and the workers that fill it, store regions and prune the user's packs, each run through
 * WorkManager against the server. Every test starts with all catalogue tables cleared. Ids built
 * from a fresh UUID keep the profile and packs made here apart from any earlier server data.
 * runWork enqueues a request the way the caller chooses, then polls its WorkInfo, idling the main
 * looper, until it reaches a finished state, which it returns for comparison with SUCCEEDED.
 */
package app.repository

import android.os.Looper
import androidx.paging.PagedList
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.ads.StickerWork
import app.ads.setProfile
import app.poll
import app.stickers.data.crossref.CategoryPacksApiCrossRef
import com.dravevex.stickers.BuildConfig
import com.dravevex.stickers.api.database.entity.CategoryApi
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.relations.CategoryPacksApi
import com.dravevex.stickers.api.worker.InactiveUserPacksWorker
import com.dravevex.stickers.api.worker.UpdateDatabaseWorker
import com.dravevex.stickers.api.worker.UpdateRegionsWorker
import com.dravevex.stickers.profile.model.PackModel
import com.dravevex.stickers.profile.database.room.UserApiDatabase
import com.dravevex.stickers.profile.model.ProfileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.UUID

/** The catalogue database, the home query over it, and the sync workers against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private val db = ApiRepository.db
    /**
     * A Retrofit client of its own for the app's StickersService, so server data can be changed
     * directly around the workers.
     */
    private val api = Retrofit.Builder().baseUrl(BuildConfig.BACKEND_URL).addConverterFactory(GsonConverterFactory.create())
        .build().create(StickersService::class.java)
    /**
     * A random suffix per instance, so the profile and packs below never collide with data already
     * on the server.
     */
    private val id = UUID.randomUUID().toString()
    private val me = ProfileModel(authId = "u-$id", tokenId = "t-$id", version = "0.8.6", loginCount = 1)
    /**
     * Tied to me through its tokenId, so it belongs to the user whose packs the inactive-packs
     * worker checks.
     */
    private val gone = PackModel("gone-$id", me.tokenId, "Gone", "c", "OT", "en", "public")

    /**
     * Only id and priority vary, and priority decides the order the home query returns.
     */
    private fun category(id: String, priority: Int) = CategoryApi(id, "cat $id", "#112233", "", priority, true, 1, 1)
    private fun pack(id: String, updatedAt: Long, vararg categories: String) = PackApi(packId = id, name = "pack $id",
        coverFileURL = "c", color = "#000000", userStatus = "default", categories = categories.toList(), updatedAt = updatedAt)

    @Before
    fun emptyDatabase() = runBlocking(Dispatchers.IO) { db.clearAllTables() }

    private fun <T> await(get: () -> T?): T = poll { shadowOf(Looper.getMainLooper()).idle(); get() }

    /**
     * Takes the enqueue step as a parameter, so each worker goes through the same route the app
     * uses, a StickerWork helper or plain enqueue.
     */
    private fun runWork(enqueue: (OneTimeWorkRequest) -> Unit, request: OneTimeWorkRequest): WorkInfo.State {
        enqueue(request)
        val wm = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        // isFinished covers SUCCEEDED, FAILED and CANCELLED, so a failing worker also ends the
        // wait and the assertion shows its state.
        return await { wm.getWorkInfoById(request.id).get().state.takeIf { it.isFinished } }
    }

    @Test
    fun homeQueryPagesCategoriesWithTheirPacks() {
        runBlocking(Dispatchers.IO) {
            // Category a has priority 1 and b has 5; p2 is linked to both through the cross-ref
            // rows, p1 only to a.
            db.categoryDAO().insert(category("a", 1), category("b", 5))
            db.packDAO().insert(pack("p1", 1, "a"), pack("p2", 1, "a", "b"))
            db.packDAO().insert(CategoryPacksApiCrossRef("a", "p1"), CategoryPacksApiCrossRef("a", "p2"), CategoryPacksApiCrossRef("b", "p2"))
        }
        var list: PagedList<CategoryPacksApi>? = null
        ApiRepository.getCategoryPacks().observeForever { list = it }
        // (a catalogue sync left running by another test may add its own categories)
        val page = await { list }.filter { it.category.categoryId in listOf("a", "b") }
        // Higher priority first, so b (5) comes before a (1); each category lists only its linked
        // packs, sorted here since their order is not checked.
        assertEquals(listOf("b", "a"), page.map { it.category.categoryId })
        assertEquals(listOf(listOf("p2"), listOf("p1", "p2")), page.map { c -> c.packs.map { it.packId }.sorted() })
    }

    /** The user's pack "gone-<id>" is deleted on the server. */
    private fun deleteOnServer() = runBlocking {
        // Creates the user and its pack on the server, then deletes the pack as that user.
        api.setProfile(me)
        api.setPack(gone)
        api.deletePack(gone.uid, gone)
    }

    @Test
    fun updateDatabaseWorkerFillsTheCatalogueThenAppliesUpdatesAndRemovals() {
        // Goes through StickerWork.addUpdateWork, as the app queues its catalogue sync.
        val sync = { r: OneTimeWorkRequest -> StickerWork.addUpdateWork(r) }
        assertEquals(WorkInfo.State.SUCCEEDED, runWork(sync, OneTimeWorkRequest.from(UpdateDatabaseWorker::class.java)))
        val laughs = { runBlocking { db.packDAO().getPack("pk-laughs") } }
        assertEquals("Big Laughs", laughs()!!.name)
        assertEquals(1700000300L, runBlocking { db.categoryDAO().getLastUpdateAt() })

        // a pack the server has removed since, and a stored copy older than the server's
        deleteOnServer()
        runBlocking(Dispatchers.IO) {
            // Plants a local copy of the server-deleted pack, a renamed copy of pk-laughs with a
            // different updatedAt, and removes pk-ana-blocks.
            db.packDAO().insert(pack("gone-$id", 1700001000, "cat-funny"), laughs()!!.copy(name = "old", updatedAt = 1700001450))
            db.packDAO().delete(PackApi(packId = "pk-ana-blocks"))
            // Clears what ApiRepository keeps in its preferences, so the second run cannot lean on
            // anything the first run recorded there.
            ApiRepository.sharedPref.edit().clear().commit()
        }
        assertEquals(WorkInfo.State.SUCCEEDED, runWork(sync, OneTimeWorkRequest.from(UpdateDatabaseWorker::class.java)))
        // The server's name replaces the local one, the removed pack comes back, and the deleted
        // pack is dropped.
        assertEquals("Big Laughs", laughs()!!.name)
        assertEquals("Blocks", runBlocking { db.packDAO().getPack("pk-ana-blocks") }?.name)
        assertNull(runBlocking { db.packDAO().getPack("gone-$id") })
    }

    @Test
    fun updateRegionsWorkerStoresTheRegions() {
        val regions = { r: OneTimeWorkRequest -> StickerWork.addRegionsWork(r) }
        assertEquals(WorkInfo.State.SUCCEEDED, runWork(regions, OneTimeWorkRequest.from(UpdateRegionsWorker::class.java)))
        // A delta of 0.0 means the stored value must match exactly.
        assertEquals(0.9, runBlocking { db.regionDAO().getRegion("DE") }!!.value, 0.0)
        assertEquals("US", runBlocking { ApiRepository.getRegion() }.code)
    }

    @Test
    fun inactiveUserPacksWorkerDropsTheUsersPacksTheServerDeleted() {
        deleteOnServer()
        // Stores me as the local profile, the owner of the pack deleted on the server.
        setProfile(me)
        val userPacks = UserApiDatabase.getInstance(RuntimeEnvironment.getApplication()).userPackDAO()
        // Two user packs with this run's suffix: one the server deleted, one it never received.
        runBlocking(Dispatchers.IO) { userPacks.insert(pack("gone-$id", 1), pack("kept-$id", 1)) }
        val wm = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        // This worker is enqueued straight on WorkManager rather than through StickerWork.
        assertEquals(WorkInfo.State.SUCCEEDED, runWork({ wm.enqueue(it) }, OneTimeWorkRequest.from(InactiveUserPacksWorker::class.java)))
        var left: List<String>? = null
        // Filtering on the suffix ignores packs other tests left in the shared user database.
        userPacks.getPacksWithStickers().observeForever { list -> left = list.map { it.pack.packId }.filter { it.endsWith(id) } }
        assertEquals(listOf("kept-$id"), await { left })
    }
}

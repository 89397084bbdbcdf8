package app.repository

import android.os.Looper
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.stickers.data.crossref.CategoryPacksApiCrossRef
import com.dravevex.stickers.api.database.entity.CategoryApi
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.relations.CategoryPacksApi
import com.dravevex.stickers.api.database.room.ApiDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private val db = ApiDatabase.getInstance(RuntimeEnvironment.getApplication())

    private fun category(id: String, priority: Int) = CategoryApi(id, "cat $id", "#112233", "", priority, true, 1, 1)
    private fun pack(id: String, vararg categories: String) = PackApi(packId = id, name = "pack $id", coverFileURL = "c", color = "#000000", userStatus = "default", categories = categories.toList(), updatedAt = 1)

    @Test
    fun homeQueryPagesCategoriesWithTheirPacks() {
        runBlocking(Dispatchers.IO) {
            db.clearAllTables()
            db.categoryDAO().insert(category("a", 1), category("b", 5))
            db.packDAO().insert(pack("p1", "a"), pack("p2", "a", "b"))
            db.packDAO().insert(CategoryPacksApiCrossRef("a", "p1"), CategoryPacksApiCrossRef("a", "p2"), CategoryPacksApiCrossRef("b", "p2"))
        }
        var list: PagedList<CategoryPacksApi>? = null
        db.categoryDAO().getCategoryPacks().toLiveData(Config(pageSize = 5)).observeForever { list = it }
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list != null) break
            Thread.sleep(20)
        }
        assertEquals(listOf("b", "a"), list!!.map { it.category.categoryId })
        assertEquals(listOf(listOf("p2"), listOf("p1", "p2")), list!!.map { c -> c.packs.map { it.packId }.sorted() })
    }
}

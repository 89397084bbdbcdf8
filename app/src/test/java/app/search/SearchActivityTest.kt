/*
 * Exercises search against the server at three levels: SearchActivity's box and creators filter,
 * SearchViewModel's paged lists, and SearchRepository's raw page calls. Packs are posted under
 * fresh UUID users, so their names and ids are predictable for the queries that follow. Waiting
 * advances the main looper by pollStep a try with idleFor, so delayed work on the looper, such as
 * the search's time-out, sees time pass at the pace of the real wait.
 */
package app.search

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import app.ads.ApiClient
import app.poll
import app.pollStep
import app.search.repository.SearchRepository
import app.search.viewmodel.SearchViewModel
import com.dravevex.stickers.R
import com.dravevex.stickers.profile.model.PackModel
import com.dravevex.stickers.profile.model.ProfileModel
import com.dravevex.stickers.search.view.SearchActivity
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** Search against the backend stand-in: a word finds its packs, the creators filter finds users, no match shows the message; pages. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private val api = ApiClient.apiService

    /** The looper's clock goes no faster than the wall clock (a poll step a try): the search's time-out reads both. */
    private fun waitFor(what: String, done: () -> Boolean) =
        poll(what) { shadowOf(Looper.getMainLooper()).idleFor(pollStep); done().takeIf { it } }

    /** A public pack named [name], posted by a new user. */
    private fun post(name: String) = runBlocking {
        // The same UUID names the user and serves as the pack's uid, which is returned for the
        // page checks.
        val id = UUID.randomUUID().toString()
        api.setProfile(ProfileModel(authId = "u-$id", tokenId = "t-$id", name = "Poster"))
        api.setPack(PackModel(id, "t-$id", name, "c", "OT", "en", "public"))
        id
    }

    @Test
    fun searchShowsMatchingPacksThenCreatorsThenTheEmptyMessage() {
        Robolectric.setupContentProvider(PicassoProvider::class.java) // as a device does at process start
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val grid = search.findViewById<RecyclerView>(R.id.search_grid)
        val box = search.findViewById<EditText>(R.id.search_box_value)
        // Collects the text of the given view in every laid-out row, skipping rows without it, so
        // packs and creators are read from the same grid.
        fun shown(id: Int) = (0 until grid.childCount).mapNotNull { grid.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

        box.setText("paw")
        // IME_ACTION_SEARCH is what the keyboard's search key sends, and it starts the query.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("packs named paw*") { shown(R.id.category_pack_name) == listOf("Paws") }

        // typed signs reach the server as typed: "c++" is not "c"
        post("C++ Club")
        post("Cats Club")
        box.setText("c++")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("packs named c++*") { shown(R.id.category_pack_name) == listOf("C++ Club") }

        box.setText("ana")
        // Tapping the creators filter searches users for the text already in the box, with no
        // editor action.
        search.findViewById<View>(R.id.search_box_filter_creators).performClick()
        waitFor("creators named ana*") { shown(R.id.user_name) == listOf("Ana Shapes") }

        box.setText("qwxz")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("the empty message") { search.findViewById<View>(R.id.search_empty_result).visibility == View.VISIBLE }
        // The empty message shows with an adapter holding no rows at all.
        assertEquals(0, grid.adapter!!.itemCount)
    }

    @Test
    fun anInvalidatedSearchListLoadsAgain() {
        // The view model is built directly, outside any activity.
        val vm = SearchViewModel(RuntimeEnvironment.getApplication())
        for (results in listOf(vm.searchPacks("paw*"), vm.searchUsers("ana*"))) {
            var list: PagedList<*>? = null
            results.observeForever { list = it }
            // Waits for the first non-empty list.
            val first = poll { shadowOf(Looper.getMainLooper()).idle(); list?.takeIf { it.isNotEmpty() } }
            // Invalidating the source must make the LiveData emit a fresh list; the identity check
            // keeps the old list from counting.
            first.dataSource.invalidate()
            poll("a new list after the old one's source went") { shadowOf(Looper.getMainLooper()).idle(); list?.takeIf { it !== first && it.isNotEmpty() } }
        }
    }

    @Test
    fun searchPagesAreTurnedIntoItemOffsets() {
        // A fresh word, so only the two packs posted here match.
        val word = "w" + UUID.randomUUID().toString().replace("-", "")
        val one = post("$word one")
        val two = post("$word two")
        // as SearchActivity sends a query, with a page index: one pack a page, highest downloads then name
        val pages = (0..2).map { page -> runBlocking { SearchRepository.searchPacks("$word%20*", "1", "$page") }.body.map { it.packId } }
        assertEquals(listOf(listOf(one), listOf(two), emptyList()), pages)
    }
}

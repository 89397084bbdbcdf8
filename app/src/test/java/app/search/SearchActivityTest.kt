package app.search

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravevex.stickers.R
import com.dravevex.stickers.search.view.SearchActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Search against the backend stand-in: a word finds its packs, the creators filter finds users, no match shows the message. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private fun waitFor(what: String, done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun searchShowsMatchingPacksThenCreatorsThenTheEmptyMessage() {
        Robolectric.setupContentProvider(PicassoProvider::class.java) // as a device does at process start
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val grid = search.findViewById<RecyclerView>(R.id.search_grid)
        val box = search.findViewById<EditText>(R.id.search_box_value)
        fun shown(id: Int) = (0 until grid.childCount).mapNotNull { grid.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

        box.setText("paw")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("packs named paw*") { shown(R.id.category_pack_name) == listOf("Paws") }

        box.setText("ana")
        search.findViewById<View>(R.id.search_box_filter_creators).performClick()
        waitFor("creators named ana*") { shown(R.id.user_name) == listOf("Ana Shapes") }

        box.setText("qwxz")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("the empty message") { search.findViewById<View>(R.id.search_empty_result).visibility == View.VISIBLE }
        assertEquals(0, grid.adapter!!.itemCount)
    }
}

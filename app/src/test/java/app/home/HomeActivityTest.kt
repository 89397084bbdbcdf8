/*
 * Tests the home screen end to end under Robolectric. Each test begins with an empty database and
 * an online network, launches HomeActivity, answers its paywall request and waits for the synced
 * catalogue. waitFor idles the main looper while Room and the sync run on other threads. texts
 * reads labels from the rows a RecyclerView has currently laid out. The tests then check the
 * category rows, the category screen with name sorting, and a deep link that opens a pack screen.
 */
package app.home

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.category.adapter.CategoryPacksAdapter
import app.category.packs2.CategoryFragment
import app.profile.fragment.ProfileFragment
import app.poll
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.room.ApiDatabase
import com.dravevex.stickers.billing.view.PaywallActivity
import com.dravevex.stickers.home.view.HomeActivity
import com.dravevex.stickers.pack.view.PackActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlin.concurrent.thread
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The start (launcher, paywall, catalogue sync, home list), "see all" with sorting, and a pack deep link. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Before
    fun firstStart() {
        // what a device does at process start (Robolectric creates manifest providers lazily): Picasso's context
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // a first start: an empty catalogue (the database is one instance for the whole test run), online
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        // Room does not allow clearAllTables on the main thread, so it runs on a helper thread
        // that is joined before the test continues.
        thread { ApiDatabase.getInstance(app).clearAllTables() }.join()
    }

    private fun waitFor(what: String, done: () -> Boolean) =
        poll(what) { shadowOf(Looper.getMainLooper()).idle(); done().takeIf { it } }

    private fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    /** Launches the app; it asks for the paywall (no premium) and shows the home list once the catalogue is synced. */
    private fun start(intent: Intent? = null): Pair<HomeActivity, RecyclerView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // With no premium, HomeActivity asks for the paywall on start;
        // nextStartedActivityForResult consumes that request.
        val paywall = shadowOf(home).nextStartedActivityForResult
        assertEquals(PaywallActivity::class.java.name, paywall.intent.component?.className)
        assertEquals(HomeActivity.PAYWALL_FINISHED, paywall.requestCode)
        // RESULT_OK with no data lets the start go on; the splash is hidden once the home list is
        // shown.
        shadowOf(home).receiveResult(paywall.intent, Activity.RESULT_OK, null)
        waitFor("the home list") { home.findViewById<View>(R.id.splash).visibility == View.GONE }
        return home to home.findViewById(R.id.home_category_recyclerView)
    }

    @Test
    fun startShowsTheSyncedCategoriesBehindThePaywall() {
        val (home, list) = start()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.bottomNavigationView).visibility)
        // Only the first two rows are checked, in the order the synced catalogue gives them.
        waitFor("the categories") { texts(list, R.id.category_pack_list_title).take(2) == listOf("Free", "Love") }

        // on My packs, a new page of the catalogue does not bring the home list back
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_my_packs
        waitFor("My packs") { home.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is ProfileFragment }
        val rows = list.adapter as CategoryPacksAdapter
        val shown = rows.currentList!!
        // A renamed copy of the first category makes the database emit a new page; the write runs
        // off the main thread and is joined, so it has finished before the wait.
        thread { runBlocking { ApiDatabase.getInstance(home).categoryDAO().insert(shown[0]!!.category.copy(name = "Free!")) } }.join()
        // Reference inequality shows that the adapter has received a new list.
        waitFor("the new page") { rows.currentList !== shown }
        // The container still holds ProfileFragment, so the update did not switch back to home.
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is ProfileFragment)
    }

    @Test
    fun seeAllShowsTheCategoryPacksAndSortsThemByName() {
        val (home, list) = start()
        val rows = (list.adapter as CategoryPacksAdapter)
        // The row must be present and complete with its three packs before its position is used.
        waitFor("the Funny row") { rows.currentList?.any { it.category.name == "Funny" && it.packs.size == 3 } == true }
        val at = rows.currentList!!.indexOfFirst { it.category.name == "Funny" }
        // Scrolling gets the row bound, so its view holder can be found.
        list.scrollToPosition(at)
        waitFor("the Funny row shown") { list.findViewHolderForAdapterPosition(at) != null }
        val row = list.findViewHolderForAdapterPosition(at)!!.itemView
        row.findViewById<View>(R.id.category_pack_see_all).performClick()
        CategoryFragment.newInstance(rows.currentList!![0]!!) // another one made before this one shows: each keeps its own
        waitFor("the category screen") { home.findViewById<TextView?>(R.id.category_name)?.text == "Funny" }
        val grid = home.findViewById<RecyclerView>(R.id.category_packs_recyclerView)
        waitFor("the category packs") { texts(grid, R.id.category_pack_name).size == 3 }

        home.findViewById<View>(R.id.category_filter).performClick()
        // The filter button opens a popup window, and latestPopupWindow returns the last one the
        // application showed.
        val sortMenu = shadowOf(home.application).latestPopupWindow.contentView
        sortMenu.findViewById<View>(R.id.menu_sort_name).performClick()
        // The expected order is alphabetical.
        waitFor("the sorted packs") { texts(grid, R.id.category_pack_name) == listOf("Big Laughs", "Blocks", "Smiles") }
    }

    @Test
    fun packDeepLinkOpensThatPack() {
        // start receives a VIEW intent carrying a pack address and still goes through the paywall
        // first.
        val (home, _) = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://stickers.example/packs/pk-zoo")))
        var opened: Intent? = null
        waitFor("the pack screen") {
            // Each try drains the started activities and keeps the first PackActivity intent; any
            // other started screens are discarded.
            opened = generateSequence { shadowOf(home).nextStartedActivity }
                .firstOrNull { it.component?.className == PackActivity::class.java.name }
            opened != null
        }
        // The pack arrives as a Parcelable extra under the key pack, and its id matches the last
        // path segment of the link.
        val pack = opened!!.getParcelableExtra<PackApi>("pack")!!
        assertEquals("pk-zoo" to "Zoo", pack.packId to pack.name)
    }
}

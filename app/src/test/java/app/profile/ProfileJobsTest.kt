/*
 * Drives the profile and own-pack flows end to end under Robolectric, through real activities,
 * fragments, the Room databases and WorkManager workers, then checks both the local store and the
 * server through ApiRepository. Setup marks the network as validated so constrained workers can
 * run, clears FileProvider's cached roots, cancels and prunes all WorkManager work, and wipes the
 * stored profile, because all of these outlive a single test. Workers run on their own threads, so
 * every wait goes through eventually, which idles the main looper and retries until a non-null
 * value comes back. Room's LiveData is read through localPacks, whose observer keeps the latest
 * list, and signUp must come first in any pack flow so a profile exists and the server knows it.
 */
package app.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.colorpicker.BitmapUtility
import app.pack.ui.adapter.PackAdapter
import app.profile.fragment.UserPackFragment
import app.poll
import com.dravevex.stickers.BuildConfig
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.profile.view.ProfileActivity
import com.dravevex.stickers.editor.view.EditorMainActivity
import com.dravevex.stickers.home.view.HomeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.ads.StickerFiles
import app.ads.StickerWork
import app.ads.getFirebaseUser
import app.ads.getProfile
import app.repository.ApiRepository
import com.dravevex.stickers.api.worker.CreateProfileWorker
import com.dravevex.stickers.api.worker.InitUserWorker
import com.dravevex.stickers.profile.database.entity.relationship.UserPackApiModel
import com.dravevex.stickers.profile.database.room.UserApiDatabase
import com.dravevex.stickers.profile.database.room.UserDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/** The profile and own-pack jobs, through the app's own screens, view model and workers, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    /**
     * The Robolectric application; every system service, database and WorkManager lookup below
     * goes through it.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The phone stand-in is online (a validated network), so the workers' network constraint is met. */
    @Before
    fun online() {
        // Gives the active network both INTERNET and VALIDATED, which WorkManager's
        // connected-network constraint looks for; without them the queued profile and insert
        // workers would stay waiting.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // Runs here as well as after each test, so the very first test of the run also starts with
        // no cached roots and no leftover work.
        forgetFileProviderRoots()
        forgetProfile()
        // Picasso.get() takes its context from its provider, which is created when the app starts
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * FileProvider keeps the roots of the first test's files dir in a static cache, and WorkManager (one instance
     * for the run) the work of earlier tests: start and leave both empty.
     */
    @After
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Blocks on each operation's result, so cancellation is done before pruning drops the
        // finished records and the next test enqueues into an empty queue.
        WorkManager.getInstance(app).run { cancelAllWork().result.get(); pruneWork().result.get() }
    }

    /**
     * The profile functions keep the first test's context at file level, so its stored profile would be taken as a
     * returning user's in the next test, while this test's sign-in has a new uid: start, as a new install, with none.
     */
    private fun forgetProfile() {
        // Reads the private file-level context by reflection, so the preferences cleared are
        // exactly the ones the profile functions read, even when that context came from an earlier
        // test.
        val context = Class.forName("app.ads.ProfileExtensionKtKt").getDeclaredField("context").apply { isAccessible = true }.get(null) as Context
        // commit writes synchronously, so the next getProfile already finds no stored profile.
        context.getSharedPreferences("Profile", Context.MODE_PRIVATE).edit().clear().commit()
    }

    /** Idles the main looper until [check] gives a value (the workers run on their own threads). */
    private fun <T> eventually(check: () -> T?): T = poll { shadowOf(Looper.getMainLooper()).idle(); check() }

    /** The user's local packs, as the screens observe them (latest value). */
    private fun localPacks(): () -> List<UserPackApiModel> {
        // Holds the newest emission; the returned lambda reads it on each call, so eventually sees
        // each update as Room delivers it on the main looper.
        var packs: List<UserPackApiModel> = emptyList()
        // observeForever keeps the LiveData active without a lifecycle owner, and the observer is
        // never removed, so it lives for the rest of the test.
        UserApiDatabase.getInstance(app).userPackDAO().getPacksWithStickers().observeForever { packs = it }
        return { packs }
    }

    @Test
    fun legacyPackMigratesIntoUserApiDatabaseAndIsSynced() {
        // Four known bytes are enough to compare the migrated file with the original byte for
        // byte.
        val stickerBytes = byteArrayOf(1, 2, 3, 4)
        val oldSticker = File(app.filesDir, "old-sticker.webp").apply { writeBytes(stickerBytes) }
        UserDatabase.getInstance(app).openHelper.writableDatabase.run {
            // Writes straight into the legacy tables with raw SQL, one value per column in table
            // order; the sticker row repeats the pack row's cat-1 value and names the file written
            // above by its path.
            execSQL("INSERT INTO packs VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", arrayOf(
                "old-pack", "Old description", "cat-1", "", "", "Old pack", "#FF0000", "", "", "", "", "", "", "",
                "[]", 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0))
            execSQL("INSERT INTO stickers VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", arrayOf(
                "old-sticker", "cat-1", 0, 0, 0, 0, "", "", "", oldSticker.path, "", ""))
        }

        signUp() // its init migrates the legacy store
        val packs = localPacks()
        // Waits for a pack that has both the legacy name and its sticker, since the pack row may
        // show up before its sticker rows do.
        val migrated = eventually { packs().firstOrNull { it.pack.name == "Old pack" && it.stickers.isNotEmpty() } }
        assertEquals("Old pack", migrated.pack.name)
        assertEquals("Old description", migrated.pack.description)
        val sticker = migrated.stickers.single()
        // StickerFiles resolves the migrated sticker to its file, and the bytes must match, so the
        // content came across and not only the row.
        assertArrayEquals(stickerBytes, StickerFiles.getStickerFile(sticker).readBytes())

        // the queued insert workers posted both to the backend
        val authId = runBlocking { getProfile()!!.authId }
        // Polls the server until the pack's sticker list is non-empty; takeIf turns an empty list
        // into null so polling goes on.
        val remoteStickers = eventually {
            runBlocking { ApiRepository.getStickersByPackId(migrated.pack.packId) }.body?.stickers?.takeIf { it.isNotEmpty() }
        }
        assertEquals(listOf(sticker.uid), remoteStickers.map { it.uid })
        val remotePacks = runBlocking { ApiRepository.getUserPacks(authId) }.body!!.packs
        assertTrue(remotePacks.any { it.packId == migrated.pack.packId })
        // and the legacy store was emptied
        assertTrue(runBlocking { UserDatabase.getInstance(app).userPackDAO().getPacksWithStickers() }.isEmpty())
    }

    @Test
    fun creatorProfileListsThatUsersPublicPacks() {
        // creator-ana is an account the server already holds, so no sign-up is needed here.
        val intent = Intent(app, ProfileActivity::class.java).putExtra(ProfileActivity.AUTH_ID, "creator-ana")
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.profile_created_pack_grid)
        // Waits for the grid to get its adapter, which is the sign that the creator's packs are
        // shown.
        val adapter = eventually { grid.adapter }
        // the sample creator has two public packs and a private one
        assertEquals(2, adapter.itemCount)
        assertEquals("Ana Shapes", activity.findViewById<TextView>(R.id.profile_name).text.toString())
    }

    /** Waits until this start's user (its sign-in) has its profile, and the backend knows it. */
    private fun awaitUser() = eventually {
        // Passes only when three things hold in turn: a signed-in user, a stored profile whose
        // authId matches this sign-in's uid, so a stale profile is ignored, and a successful
        // server answer for that uid; any null keeps eventually polling.
        runBlocking {
            val uid = getFirebaseUser()!!.uid
            getProfile()?.takeIf { it.authId == uid }?.let { ApiRepository.getUserProfile(uid) }?.takeIf { it.success }
        }
    }

    /** As the app sets up its user: create the profile, then init it (it is posted to the backend). */
    private fun signUp() {
        // Queued in this order, create before init, through StickerWork as the app does; awaitUser
        // then waits until both have taken effect.
        StickerWork.addWork(OneTimeWorkRequestBuilder<CreateProfileWorker>().build())
        StickerWork.addWork(OneTimeWorkRequestBuilder<InitUserWorker>().build())
        awaitUser()
    }

    /** Opens a new own pack and adds a sticker to it through the editor's result, as the user does. */
    private fun newPackWithSticker(): Pair<UserPackFragment, UserPackApiModel> {
        // Signs up first, so a profile exists before the pack is made.
        signUp()
        // A bare AppCompatActivity hosts the fragment, so no app screen logic runs around it.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = UserPackFragment.newInstance(null, null)
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.new_pack_stickers_grid)
        // Position 0 of the stickers grid opens the editor for a result, which the next line picks
        // up.
        eventually { grid.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        val editor = shadowOf(controller.get()).nextStartedActivityForResult
        val sticker = app.assets.open("fake_sticker.webp").readBytes()
        // Returns the sample image as the editor_image extra with RESULT_OK, the shape of the
        // editor's result, so the fragment stores it as a new sticker.
        shadowOf(controller.get()).receiveResult(editor.intent, Activity.RESULT_OK, Intent().putExtra("editor_image", sticker))
        val packs = localPacks()
        // Matches on the fragment's own packId, so packs from other flows are not mistaken for
        // this one.
        val pack = eventually { packs().firstOrNull { it.pack.packId == fragment.userPack.pack.packId && it.stickers.isNotEmpty() } }
        return fragment to pack
    }

    /**
     * A missing body or sticker list reads as empty, so callers can poll for either an empty or a
     * non-empty list.
     */
    private fun remoteStickers(packId: String) = runBlocking { ApiRepository.getStickersByPackId(packId) }.body?.stickers.orEmpty()

    @Test
    fun ownPackAndStickerAreStoredAndSyncedThenDeleted() {
        val (fragment, pack) = newPackWithSticker()
        val sticker = pack.stickers.single()
        assertTrue(StickerFiles.getStickerFile(sticker).exists())
        // Waits until the sticker has reached the server before the pack itself is checked there.
        eventually { remoteStickers(pack.pack.packId).takeIf { it.isNotEmpty() } }
        assertEquals(pack.pack.packId, runBlocking { ApiRepository.getPack(pack.pack.packId) }?.packId)

        // tap the sticker, delete it
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.new_pack_stickers_grid)
        // Position 1 is the sticker just added, after the cell at 0 that opens the editor.
        eventually { grid.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        // The tap opens a dialog, and its delete button removes the sticker.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.dialog_delete_btn).performClick()
        // Polls for an empty remote list, so the delete reached the server.
        eventually { remoteStickers(pack.pack.packId).takeIf { it.isEmpty() } }

        // delete the pack
        fragment.requireView().findViewById<android.view.View>(R.id.new_pack_delete_btn).performClick()
        // The pack's delete button also asks first; the dialog's ok button confirms it.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.dialog_ok_btn).performClick()
        val packs = localPacks()
        eventually { packs().takeIf { local -> local.none { it.pack.packId == pack.pack.packId } } }
        // On the server the pack is marked trashed rather than gone, so the wait is for that flag.
        eventually { runBlocking { ApiRepository.getPack(pack.pack.packId) }?.takeIf { it.trashed } }
    }

    @Test
    fun ownPackStickerFilesGoPastAFailedDownloadAndLeaveNoEmptyFile() = runBlocking {
        // The folder carries the pack uid that the stickers below name as their packUid.
        val root = File(app.filesDir, "stickers_asset/own-pack").apply { mkdirs() }
        // Builds stickers whose fileURL points at the server's images path; the first name is not
        // served there, the second is.
        fun sticker(uid: String, image: String) = StickerApi().apply { this.uid = uid; packUid = "own-pack"; fileURL = "${BuildConfig.BACKEND_URL}images/$image" }
        BitmapUtility.generateStickersImageFile(root, listOf(sticker("lost", "none.png"), sticker("round", "round-green.png")))
        assertFalse(File(root, "lost.webp").exists()) // so that the next call fetches it
        // The failed first download did not stop the second, whose file has content.
        assertTrue(File(root, "round.webp").length() > 0)
    }

    @Test
    fun myPacksRowRecycledForAnotherPackShowsItsNameAndNotTheOldCover() {
        // A listener that ignores both events, since only binding is checked.
        val adapter = PackAdapter(mutableListOf(), object : PackAdapter.PackListener {
            override fun onCreatePack() = Unit
            override fun onPackSelected(userPack: UserPackApiModel) = Unit
        })
        // The first pack has a name of a single space and a cover URL; the second has a real name
        // and no cover.
        val blank = UserPackApiModel().apply { pack.packId = "blank"; pack.name = " "; pack.coverFileURL = "${BuildConfig.BACKEND_URL}images/round-green.png" }
        adapter.setUserPacks(listOf(blank, UserPackApiModel().apply { pack.packId = "named"; pack.name = "Named" }))
        // One holder bound twice, as RecyclerView does when it reuses a row, so anything left by
        // the first bind shows in the second.
        val row = adapter.onCreateViewHolder(FrameLayout(app), PackAdapter.TYPE_PACK)
        // Positions 1 and 2 bind the two packs in list order into the same holder.
        adapter.onBindViewHolder(row, 1)
        adapter.onBindViewHolder(row, 2)
        assertEquals(android.view.View.VISIBLE, row.itemView.findViewById<TextView>(R.id.category_pack_name).visibility)
        // No drawable means the first pack's cover did not end up on the reused row.
        assertNull(row.itemView.findViewById<ImageView>(R.id.category_pack_image).drawable)
    }

    @Test
    fun privacySwitchReachesTheServer() {
        val (fragment, pack) = newPackWithSticker()
        // performClick toggles the switch as a tap does; the server is then polled until the
        // pack's userStatus reads private.
        fragment.requireView().findViewById<SwitchCompat>(R.id.new_pack_privacy_switch).performClick()
        assertEquals("private", eventually {
            runBlocking { ApiRepository.getPack(pack.pack.packId) }?.userStatus?.takeIf { it == "private" }
        })
    }

    /** Starts the app past its paywall (no premium); its start sets up the user. */
    private fun startHome(): HomeActivity {
        // setup drives the activity to resumed, and on start it launches the paywall for a result.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val paywall = shadowOf(home).nextStartedActivityForResult
        // RESULT_OK with no data returns past the paywall without premium.
        shadowOf(home).receiveResult(paywall.intent, Activity.RESULT_OK, null)
        // The splash view turning GONE marks the home screen as shown.
        eventually { home.findViewById<android.view.View>(R.id.splash).takeIf { it.visibility == android.view.View.GONE } }
        awaitUser()
        return home
    }

    @Test
    fun renamingYourselfInMyPacksReachesTheServer() {
        val home = startHome()
        // Setting selectedItemId goes through the bottom bar's listener, which shows My Packs.
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_my_packs
        // profile_edit appears only once My Packs is on screen, so it is polled for as nullable.
        eventually { home.findViewById<android.view.View?>(R.id.profile_edit) }.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextInputEditText>(R.id.dialog_username_value).setText("Renamed Me")
        dialog.findViewById<android.view.View>(R.id.dialog_ok_btn).performClick()
        // The on-screen name changes at once and is checked without waiting; the server copy is
        // polled below.
        assertEquals("Renamed Me", home.findViewById<TextView>(R.id.profile_name).text.toString())
        val authId = runBlocking { getProfile()!!.authId }
        eventually { runBlocking { ApiRepository.getUserProfile(authId) }.body?.name?.takeIf { it == "Renamed Me" } }
    }

    @Test
    fun saveToPackHandsTheEditorStickerToANewPack() {
        val home = startHome()
        home.findViewById<android.view.View>(R.id.fabEditor).performClick()
        // Home may start several activities for a result; the sequence drains them until the
        // editor's appears, and first throws if none does.
        val editor = generateSequence { shadowOf(home).nextStartedActivityForResult }
            .first { it.intent.component?.className == EditorMainActivity::class.java.name }
        val sticker = app.assets.open("fake_sticker.webp").readBytes()
        shadowOf(home).receiveResult(editor.intent, Activity.RESULT_OK, Intent().putExtra("editor_image", sticker))
        // The save-to-pack screen appears only after the editor result is handled, so its grid is
        // polled for.
        val grid = eventually { home.findViewById<RecyclerView?>(R.id.save_to_pack_grid) }
        // Position 0 of that grid starts a new pack for the sticker.
        eventually { grid.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        // The new pack opens as a UserPackFragment in home's fragment manager.
        val fragment = eventually { home.supportFragmentManager.fragments.filterIsInstance<UserPackFragment>().firstOrNull() }
        val packs = localPacks()
        val pack = eventually { packs().firstOrNull { it.pack.packId == fragment.userPack.pack.packId && it.stickers.isNotEmpty() } }
        // The stored sticker file must hold exactly the bytes the editor returned.
        assertArrayEquals(sticker, StickerFiles.getStickerFile(pack.stickers.single()).readBytes())
    }
}

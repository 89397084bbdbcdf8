/*
 * Robolectric tests that open PackActivity with a pack in its "pack" extra and check what it shows
 * and starts: the author's profile, the paywall, or a request for result that adds the pack. They
 * also check the files under filesDir/stickers_asset and the pack's download counter on the
 * server. setUp prepares WhatsApp, Picasso, a profile and a validated network before any activity
 * is built. Every check goes through await, so work posted back to the main looper has run before
 * a value is read.
 */
package com.dravevex.stickers.pack.view

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.ApiClient
import app.ads.setProfile
import app.poll
import app.resource.ViewIds
import com.dravevex.stickers.BuildConfig
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.billing.view.PaywallActivity
import com.dravevex.stickers.profile.model.PackModel
import com.dravevex.stickers.profile.model.ProfileModel
import com.dravevex.stickers.profile.model.StickerModel
import com.dravevex.stickers.profile.view.ProfileActivity
import com.squareup.picasso.PicassoProvider
import com.whatsapp.WhatsApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.UUID

/** PackActivity against the backend stand-in and the WhatsApp stand-in (stubs/whatsapp). */
@RunWith(RobolectricTestRunner::class)
class PackActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val api = ApiClient.apiService
    /**
     * The category list freePack puts on each pack it makes; packs fetched by id keep the
     * categories the server sends.
     */
    private val free = "OWDJAO93ohdb9rdRvCPV"

    @Before
    fun setUp() {
        WhatsApp.install(app)
        // Robolectric creates the manifest's providers only when asked: Picasso.get() needs its provider's context
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.dravevex.stickers.com.squareup.picasso")
        // Region "OT" and lang "en" are the same ones freePack posts with its packs.
        setProfile(ProfileModel(authId = "u-pack", tokenId = "t-pack", region = "OT", lang = "en"))
        // the download record waits for a validated network, as on a phone that is online
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
    }

    /** Idles the main looper until [what] gives a value (network, files and work run on their own threads). */
    private fun <T> await(what: () -> T?): T = poll { shadowOf(Looper.getMainLooper()).idle(); what() }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views exist when get() returns; later loading is left to await.
     */
    private fun open(pack: PackApi) = Robolectric.buildActivity(PackActivity::class.java,
        Intent(app, PackActivity::class.java).putExtra("pack", pack)).setup().get()

    /** Opens the pack and taps "Save to WhatsApp" once the screen has checked WhatsApp. */
    private fun openAndSave(pack: PackApi): PackActivity {
        val activity = open(pack)
        // takeIf gives null while the button is hidden, so await keeps idling until the screen
        // shows it.
        await { activity.findViewById<View>(ViewIds.pack_share_btn).takeIf { it.visibility == View.VISIBLE } }.performClick()
        // Returns once progressDialog is hidden; the activity is handed back only because await
        // needs a non-null value.
        await { activity.takeIf { !it.progressDialog.isShowing } }
        return activity
    }

    /**
     * Asks the server on each call, so tests compare with a count read before the tap, not with a
     * fixed number.
     */
    private fun downloads(id: String) = runBlocking { api.getPack(id).body!!.downloads }

    /**
     * Files of pack [id] (its tray icon included): those there when the request leaves, and those written. The sticker
     * list on screen rewrites its stickers' files in the background, so those may still be empty at the request.
     */
    private fun files(id: String) = File(app.filesDir, "stickers_asset/$id").listFiles().orEmpty().size
    private fun written(id: String) = File(app.filesDir, "stickers_asset/$id").listFiles().orEmpty().count { it.length() > 0 }

    /** A free pack of [count] stickers posted to the backend stand-in by a new user. */
    private fun freePack(name: String, count: Int): PackApi {
        // A new UUID per call gives each test its own user, token, pack and folder, e.g.
        // "many-<uuid>" for freePack("Many", 31), so repeated runs against the same server don't
        // meet an earlier pack.
        val id = name.lowercase() + "-" + UUID.randomUUID()
        val image = BuildConfig.BACKEND_URL + "images/circle-red.png"
        return runBlocking {
            api.setProfile(ProfileModel(authId = "u-$id", tokenId = "t-$id", name = name))
            api.setPack(PackModel(id, "t-$id", name, image, "OT", "en", "public"))
            (1..count).forEach { api.setSticker(StickerModel("s$it-$id", "t-$id", id, image, packOrder = it)) }
            // categories is set on this returned object only; nothing more is sent to the server.
            api.getPack(id).body!!.apply { categories = listOf(free) }
        }
    }

    @Test
    fun premiumPackShowsItsStickersAndAuthorAndOpensThePaywallWithoutPremium() {
        val activity = open(runBlocking { api.getPack("pk-ana-blocks").body!! })
        val grid = activity.findViewById<RecyclerView>(ViewIds.pack_stickers_recyclerView)
        // The adapter is filled after setup(), so the count is awaited; a null itemCount means no
        // adapter yet.
        assertEquals(5, await { grid.adapter?.itemCount })
        assertEquals("Blocks", activity.findViewById<TextView>(ViewIds.pack_name).text.toString())
        assertEquals("Ana Shapes", activity.findViewById<TextView>(ViewIds.pack_author).text.toString())

        activity.findViewById<View>(ViewIds.pack_info).performClick()
        // nextStartedActivity removes the intent it returns, so the paywall check below sees the
        // next one.
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals("creator-ana", profile.getStringExtra("auth_id"))

        // No purchase is made in this test, so the tap is expected to start PaywallActivity
        // instead of saving.
        await { activity.findViewById<View>(ViewIds.pack_share_btn).takeIf { it.visibility == View.VISIBLE } }.performClick()
        assertEquals(PaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun freePackIsAddedThroughTheProviderAndItsDownloadRecorded() {
        // Read before opening, so only this tap's download is counted at the end.
        val before = downloads("pk-paws")
        val activity = openAndSave(runBlocking { api.getPack("pk-paws").body!! })
        await { shadowOf(activity).peekNextStartedActivityForResult() }
        assertEquals(4, files("pk-paws")) // its three stickers and tray icon
        assertTrue(File(app.filesDir, "stickers_asset/contents.json").readText().contains("\"identifier\":\"pk-paws\""))

        await { written("pk-paws").takeIf { it == 4 } }
        // A null answer is the accepted case here; the refused case in the last test gets error
        // text instead.
        assertNull(WhatsApp.answer(activity))
        assertNull(shadowOf(activity).nextStartedActivityForResult) // one request for the one tap
        val text = activity.findViewById<TextView>(ViewIds.pack_share_btn_text)
        await { text.takeIf { it.text == activity.getString(R.string.already_saved_whatsapp) } }
        // After the save the button is disabled as well as relabelled.
        assertTrue(!activity.findViewById<View>(ViewIds.pack_share_btn).isEnabled)
        // Exactly before + 1 is awaited, so a second record would keep this waiting rather than
        // pass.
        await { downloads("pk-paws").takeIf { it == before + 1 } }
    }

    @Test
    fun freePackOfOver30StickersIsRequestedOnceTheWarningIsAcceptedWithAllItsFiles() {
        // 31 stickers, one over 30, so the tap opens a warning before anything is sent.
        val pack = freePack("Many", 31)
        val activity = openAndSave(pack)
        assertNull(shadowOf(activity).peekNextStartedActivityForResult()) // nothing is sent while the warning is open

        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.dialog_ok_btn).performClick()
        await { shadowOf(activity).nextStartedActivityForResult }
        // 32 = 31 stickers + the tray icon.
        assertEquals(32, files(pack.packId))
        // One more idle lets any further queued request appear before checking that there is none.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun packWithTooFewStickersIsRefusedAndTheAppShowsItsError() {
        val activity = openAndSave(freePack("Duo", 2))
        await { shadowOf(activity).peekNextStartedActivityForResult() }
        assertTrue(WhatsApp.answer(activity)!!.contains("between 3 to 30"))
        assertNotNull(await { activity.supportFragmentManager.findFragmentByTag("sticker_pack_not_added") })
        // The button stays enabled after a refusal, so the user can try again.
        assertTrue(activity.findViewById<View>(ViewIds.pack_share_btn).isEnabled)
    }
}

/*
 * Tests the paywall screen and a purchase under Robolectric. freshStore resets the billing
 * database singleton and the store's purchases before each test, so no state carries over. The
 * first test checks the shown prices, the delayed close button, and that pressing start grants
 * nothing. The second registers a purchase, shares a premium pack to WhatsApp, and follows the
 * server report through WorkManager to the stored profile. await idles the main looper while
 * polling, because Room and the workers answer on other threads.
 */
package app.paywall

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.ads.ApiClient
import app.ads.getProfile
import app.ads.setProfile
import app.billing.repository.BillingRepository
import app.billing.viewmodel.BillingViewModel
import app.poll
import app.resource.ViewIds
import com.android.billingclient.api.PlayStore
import com.dravevex.stickers.billing.database.BillingDatabase
import com.dravevex.stickers.billing.view.PaywallActivity
import com.dravevex.stickers.home.view.HomeActivity
import com.dravevex.stickers.pack.view.PackActivity
import com.dravevex.stickers.profile.model.ProfileModel
import com.squareup.picasso.PicassoProvider
import com.whatsapp.WhatsApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshStore() {
        // With the singleton cleared, the next use builds a new database instance.
        BillingDatabase.INSTANCE = null
        PlayStore.clearPurchases()
    }

    /** Idles the main looper until [what] gives a value (Room answers on its own threads). */
    private fun <T> await(what: () -> T?): T = poll { shadowOf(Looper.getMainLooper()).idle(); what() }

    private fun PaywallActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun paywallShowsTheCatalogPricesAndStartLeavesTheUserUnpaid() {
        // The subType key in the Paywall preferences selects which offer the screen describes;
        // commit writes it before the activity is built.
        app.getSharedPreferences("Paywall", Context.MODE_PRIVATE).edit().putString("subType", "subscription2").commit()
        val paywall = Robolectric.buildActivity(PaywallActivity::class.java).setup().get()
        // await retries while the text is empty, because the prices arrive asynchronously.
        assertEquals("Try 3 days free, then \$39.99 per year", await { paywall.text(ViewIds.paywall_week_text).ifEmpty { null } })
        val close = paywall.findViewById<View>(ViewIds.paywall_close_btn)
        assertEquals(View.INVISIBLE, close.visibility)
        // The close button starts invisible and must be visible after 8 seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertEquals(View.VISIBLE, close.visibility)

        paywall.findViewById<View>(ViewIds.paywall_start_btn).performClick()
        // Pressing start grants no premium, so a newly built HomeActivity still requests the
        // paywall.
        assertFalse(BillingRepository(app).hasPremiumStatus())
        // Picasso's provider must exist before HomeActivity is built.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(PaywallActivity::class.java.name, shadowOf(home).nextStartedActivityForResult.intent.component?.className)

        paywall.findViewById<View>(ViewIds.paywall_more_option_text).performClick()
        // The yearly button becomes visible once the more-options view is shown.
        await { paywall.findViewById<View>(ViewIds.paywall_yearly_btn)?.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("\$9.99", paywall.text(ViewIds.paywall_weekly_price))
        assertEquals("\$5.00 per week", paywall.text(ViewIds.paywall_monthly_desc))
        assertEquals("\$39.99", paywall.text(ViewIds.paywall_yearly_price))
        assertEquals("SAVE 92%", paywall.text(ViewIds.paywall_save))
    }

    @Test
    fun aPurchaseTheStoreReportsGivesPremiumSharesPremiumPacksAndIsReportedToTheServer() {
        // The profile starts without a subscription; the last assertion finds the sku stored in
        // it.
        setProfile(ProfileModel(authId = "u-billing", version = "1.0"))
        // the report waits for a validated network, as on a phone that is online
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val sku = "com.dravevex.stickers.yearly.ft.3999"
        // Once the purchase is registered in the store, BillingViewModel reports premium straight
        // away.
        PlayStore.registerPurchase(sku, "token-billing")
        assertTrue(BillingViewModel(app).hasPremium)

        WhatsApp.install(app)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // runBlocking waits for the API response; the body of a premium pack is used as the
        // PackActivity extra.
        val premiumPack = runBlocking { ApiClient.apiService.getPack("pk-ana-blocks").body!! }
        val pack = Robolectric.buildActivity(PackActivity::class.java, Intent(app, PackActivity::class.java).putExtra("pack", premiumPack)).setup().get()
        // Share is pressed only once it is visible, and the progress dialog must then close.
        await { pack.findViewById<View>(ViewIds.pack_share_btn).takeIf { it.visibility == View.VISIBLE } }.performClick()
        await { pack.takeIf { !it.progressDialog.isShowing } }
        // the sticker list also writes each sticker's file in the background: let those land before WhatsApp reads them
        await { java.io.File(app.filesDir, "stickers_asset/pk-ana-blocks").listFiles()!!.filter { it.length() > 0 }.size.takeIf { it == 6 } }
        assertNull(WhatsApp.answer(pack)) // the pack went to WhatsApp, not to the paywall

        val report = await {
            // The report is the unique work BillingStickers; its first entry is awaited until it
            // reaches a finished state, whether success or failure.
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("BillingStickers").get().firstOrNull()?.takeIf { it.state.isFinished }
        }
        // Only SUCCEEDED counts, since a failed or cancelled report would also be finished.
        assertEquals(WorkInfo.State.SUCCEEDED, report.state)
        // the profile records the subscription only once the server has accepted the report
        assertEquals(sku, runBlocking { getProfile() }?.subscription)
    }
}

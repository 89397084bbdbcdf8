package app.paywall

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.billing.repository.BillingRepository
import app.resource.ViewIds
import com.android.billingclient.api.PlayStore
import com.dravevex.stickers.billing.database.BillingDatabase
import com.dravevex.stickers.billing.view.PaywallActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshStore() {
        BillingDatabase.INSTANCE = null
        PlayStore.clearPurchases()
    }

    /** Idles the main looper until [what] gives a value (Room answers on its own threads). */
    private fun <T> await(what: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    private fun PaywallActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun paywallShowsTheCatalogPricesAndStartLeavesTheUserUnpaid() {
        app.getSharedPreferences("Paywall", Context.MODE_PRIVATE).edit().putString("subType", "subscription2").commit()
        val paywall = Robolectric.buildActivity(PaywallActivity::class.java).setup().get()
        assertEquals("Try 3 days free, then \$39.99 per year", await { paywall.text(ViewIds.paywall_week_text).ifEmpty { null } })
        val close = paywall.findViewById<View>(ViewIds.paywall_close_btn)
        assertEquals(View.INVISIBLE, close.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertEquals(View.VISIBLE, close.visibility)

        paywall.findViewById<View>(ViewIds.paywall_start_btn).performClick()
        assertFalse(BillingRepository(app).hasPremiumStatus())

        paywall.findViewById<View>(ViewIds.paywall_more_option_text).performClick()
        await { paywall.findViewById<View>(ViewIds.paywall_yearly_btn)?.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("\$9.99", paywall.text(ViewIds.paywall_weekly_price))
        assertEquals("\$5.00 per week", paywall.text(ViewIds.paywall_monthly_desc))
        assertEquals("\$39.99", paywall.text(ViewIds.paywall_yearly_price))
        assertEquals("SAVE 92%", paywall.text(ViewIds.paywall_save))
    }
}

/*
 * Robolectric tests for app-level helpers: event logging, price parsing, the online check and
 * profile image upload. Each test calls a helper directly on the application or on a bare
 * activity. It then checks the visible effect: the log output, the parsed number, whether the
 * block ran and which dialog appeared, or the bytes served from the returned URL.
 */
package app.ads

import android.app.Activity
import android.net.ConnectivityManager
import android.widget.TextView
import app.resource.ViewIds
import com.dravevex.stickers.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AdsHelpersTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A plain Activity given the app theme, so dialogs shown from it use the app's styles.
     */
    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }

    @Test
    fun logEventWithParamsReachesTheAnalyticsLogger() {
        app.logEvent("pk_pr", LogParam("name", "Cats"), LogParam("id", "p1"))
        // The tag's log lines are collected and the test looks for one that starts with the event
        // name and contains both parameters.
        val logged = ShadowLog.getLogsForTag("AppEventsLogger").map { it.msg }
        assertTrue(logged.toString(), logged.any { it.startsWith("pk_pr ") && "name=Cats" in it && "id=p1" in it })
    }

    @Test
    fun pricesReadWithEitherDecimalSeparator() {
        // Both grouping styles must yield 1234.56, comma thousands with a dot decimal and dot
        // thousands with a comma decimal; a delta of 0.0 requires an exact match.
        assertEquals(1234.56, currencyToDouble("\$1,234.56", "USD"), 0.0)
        assertEquals(1234.56, currencyToDouble("€1.234,56", "EUR"), 0.0)
        assertEquals(12.99, currencyToDouble("\$12.99", "USD"), 0.0)
    }

    @Test
    fun checkInternetRunsTheBlockOnlineAndShowsTheNetworkDialogOffline() {
        val activity = activity()
        var ran = 0
        activity.checkInternet { ran++ }
        assertEquals(1, ran)

        // With no active network, the second call takes the offline branch.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.checkInternet { ran++ }
        // The count is still 1 because the block does not run offline.
        assertEquals(1, ran)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.dialog_network_message), dialog.findViewById<TextView>(ViewIds.dialog_message).text.toString())
    }

    @Test
    fun profileImageUploadComesBackFromItsDownloadUrlAndIsReplacedInPlace() = runBlocking {
        val file = File(app.filesDir, "me.webp").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val url = app.insertUserProfileImage(file)!!
        // The returned URL is read back directly, so it must serve exactly the uploaded bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), URL(url).readBytes())

        file.writeBytes(byteArrayOf(9))
        // Passing the existing URL replaces the content behind that same URL; the call returns it
        // unchanged.
        assertEquals(url, app.insertUserProfileImage(file, url))
        assertArrayEquals(byteArrayOf(9), URL(url).readBytes())
    }
}

/*
 * Launches the manifest's launcher activity under Robolectric with native graphics, steps through
 * a few screens and writes a PNG of each to the screenshots directory. start first prepares the
 * environment: the WhatsApp install, Picasso's provider and a validated network. It then
 * alternates clicks, settle and shot. settle advances the main looper while real time passes, and
 * shot draws the window into a bitmap. Each optional screen is skipped when its view id is missing
 * from the current layout, so the run never fails on a layout that lacks one.
 */
package app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import com.dravevex.stickers.R
import com.squareup.picasso.PicassoProvider
import com.whatsapp.WhatsApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Not a test: "starts" the app for a person. Launches the manifest's launcher activity under Robolectric,
 * lets it run a little and saves what it shows to target/screenshots/start-*.png.
 * Run: mvn -Pstart test   (from the parent directory)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * The screenshots.dir system property can override this; a relative path resolves against the
     * working directory.
     */
    private val dir = File(System.getProperty("screenshots.dir", "target/screenshots"))

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        WhatsApp.install(app) // the WhatsApp stand-in (stubs/whatsapp): packs can be added to it
        // as on a device: manifest providers made at process start (Robolectric makes them lazily), a validated network
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        // Attaches the validated capability to whichever network is currently active.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<out Activity>
        val controller = Robolectric.buildActivity(cls, launch).setup()
        val activity = controller.get()
        settle(Duration.ofSeconds(20)) // the first start syncs the catalogue from the backend stand-in
        shot(activity, "start-1-launch")
        // poke around a little: a category's "see all", My packs, then the search box (the activity it starts, shown on its own)
        activity.findViewById<View?>(R.id.category_pack_see_all)?.let {
            it.performClick(); settle(Duration.ofSeconds(2)); shot(activity, "start-2-category")
        }
        // This runs even when no category screen was opened; findViewById then returns null and
        // the click is skipped.
        activity.findViewById<View?>(R.id.category_back)?.performClick(); settle(Duration.ofSeconds(2))
        activity.findViewById<View?>(R.id.nav_my_packs)?.let {
            it.performClick(); settle(Duration.ofSeconds(3)); shot(activity, "start-3-my-packs")
            // Returning to home means the search box lookup below runs against the home layout
            // again.
            activity.findViewById<View>(R.id.nav_home).performClick(); settle(Duration.ofSeconds(2))
        }
        activity.findViewById<View?>(R.id.home_searchView)?.let { box ->
            box.performClick()
            // Robolectric records the started intent but does not create that activity; if the
            // click started nothing, the search screenshot is skipped.
            val next = shadowOf(activity).nextStartedActivity ?: return@let
            @Suppress("UNCHECKED_CAST")
            val started = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out Activity>, next).setup()
            settle(Duration.ofSeconds(3)); shot(started.get(), "start-4-search")
        }
        controller.pause().stop().destroy()
    }

    private fun settle(d: Duration) {
        val looper = shadowOf(Looper.getMainLooper())
        // in step with the clock: background work (sync, network, database) runs in real time
        repeat(d.toMillis().toInt() / 100) { looper.idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
    }

    private fun shot(activity: Activity, name: String) {
        val root = activity.window.decorView
        // setup and settle have already laid out the decor view, so its size is the configured
        // screen: 360x640 dp at xhdpi gives 720x1280 px.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        dir.mkdirs()
        val f = File(dir, "$name.png")
        // PNG ignores the quality argument; use closes the stream even if compress throws.
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + f.absolutePath)
    }
}

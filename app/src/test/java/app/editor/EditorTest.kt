/*
 * Drives the sticker editor under Robolectric with native graphics. Every test opens the editor
 * with a generated picture, then exercises finishing, the eraser with undo, the AI eraser, or
 * adding and binning text and accessory layers. openEditor answers the picker request the activity
 * makes on creation and waits for the first layer. idle advances the main looper, and waitUntil
 * repeats idle inside poll, because decoding and backend loads finish on other threads. The checks
 * read pixels by drawing layers to bitmaps and inspect the WebP bytes the editor returns in its
 * result intent.
 */
package app.editor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.core.view.drawToBitmap
import androidx.recyclerview.widget.RecyclerView
import app.colorpicker.EraserView
import app.editor.imagetab.buttons.ButtonsAdapter
import app.poll
import com.dravevex.stickers.R
import com.dravevex.stickers.editor.view.EditorMainActivity
import com.dravevex.stickers.utils.view.StrokeTextView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class EditorTest {

    /** The editor as the home screen opens it: it asks for a picture, here a file the test makes (200x200 white, a red square in the middle). */
    private fun openEditor(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // a device creates the manifest's providers at start, Robolectric only on first use: Picasso's gives it its context
        app.contentResolver.acquireContentProviderClient("${app.packageName}.com.squareup.picasso")!!.close()
        val picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            // The red square spans 50 to 150, so pixel (5, 5) is white background and the centre
            // is red; the AI eraser test relies on both.
            Canvas(this).drawRect(50f, 50f, 150f, 150f, Paint().apply { color = Color.RED })
        }
        val file = File(app.cacheDir, "picture.png").apply { outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val activity = Robolectric.buildActivity(EditorMainActivity::class.java, Intent(app, EditorMainActivity::class.java)).setup().get()
        idle()
        // The editor starts a picker for a result on creation; its intent is answered with the
        // file's URI as if the user had chosen it.
        val picker = shadowOf(activity).peekNextStartedActivityForResult().intent
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The layer appears only after the picture loads asynchronously, so this polls instead of
        // idling once.
        waitUntil { activity.layers.childCount > 0 }
        idle() // the new layer's first layout pass
        return activity
    }

    /**
     * Moves the main looper's clock on by 500 ms, running posted and delayed work due by then.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    /**
     * poll stops only on non-null: true ends it, while null idles once more and retries until the
     * 60-second limit.
     */
    private fun waitUntil(done: () -> Boolean) = poll { if (done()) true else { idle(); null } }
    private val Activity.layers get() = findViewById<RelativeLayout>(R.id.editor_main_view)
    private val Activity.topLayer get() = layers.getChildAt(layers.childCount - 1)

    /** Taps the tools tab's button labelled [name]. */
    private fun Activity.tapTool(name: Int) {
        // Several button lists can exist across the tab pages; this picks the one holding a button
        // with that label, and first throws if none does.
        val list = window.decorView.findViewsWithId(R.id.recyclerViewButtons).map { it as RecyclerView }
            .first { (it.adapter as ButtonsAdapter).list.any { b -> b.name == name } }
        val position = (list.adapter as ButtonsAdapter).list.indexOfFirst { it.name == name }
        // The button must be laid out, because findViewHolderForAdapterPosition gives null for a
        // position that is not bound.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(1000L, 1000L + action, action, x, y, 0))

    /**
     * drawToBitmap renders the view at its laid-out size, so x and y are in the view's own pixels.
     */
    private fun alphaAt(view: View, x: Int, y: Int) = Color.alpha(view.drawToBitmap().getPixel(x, y))

    @Test
    fun openedWithAPictureFinishReturnsA512WebpSticker() {
        val activity = openEditor()
        assertEquals(1, activity.layers.childCount)
        assertTrue(activity.topLayer is EraserView)

        activity.findViewById<View>(R.id.buttonApply).performClick()
        idle()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val bytes = shadowOf(activity).resultIntent.getByteArrayExtra("editor_image")!!
        // A RIFF WebP file has the four letters WEBP at byte offset 8, so this checks the format
        // without decoding.
        assertEquals("WEBP", String(bytes, 8, 4))
        val sticker = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The 200x200 input comes out as 512x512.
        assertEquals(512, sticker.width)
        assertEquals(512, sticker.height)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun eraserStrokeClearsPixelsAndUndoBringsThemBack() {
        val activity = openEditor()
        activity.tapTool(R.string.eraser)
        val layer = activity.topLayer
        // Point (30, 10) lies on the stroke drawn below, and it is opaque before erasing.
        assertEquals(255, alphaAt(layer, 30, 10))

        touch(layer, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(layer, MotionEvent.ACTION_MOVE, 40f, 10f)
        // The stroke runs from x 10 to x 60 along y 10, so it passes over (30, 10).
        touch(layer, MotionEvent.ACTION_UP, 60f, 10f)
        assertEquals(0, alphaAt(layer, 30, 10))

        activity.findViewById<View>(R.id.buttonUndo).performClick()
        // The test does not idle before this check, so undo restores the pixel synchronously.
        assertEquals(255, alphaAt(layer, 30, 10))
    }

    @Test
    fun aiEraserCutsTheBackgroundAwayAndTheStickerIsTransparentThere() {
        val activity = openEditor()
        activity.tapTool(R.string.ai_eraser)
        val layer = activity.topLayer as EraserView
        // The AI eraser works in the background; isWaiting turns false when the cut-out is done.
        waitUntil { !layer.isWaiting }

        val centre = layer.width / 2
        // Corner (5, 5) is white background, which must now be cleared, while the centre is inside
        // the red square, which must be kept.
        assertEquals(0, alphaAt(layer, 5, 5))
        assertEquals(255, alphaAt(layer, centre, centre))

        activity.findViewById<View>(R.id.buttonApply).performClick() // the eraser's apply, then finish
        idle()
        activity.findViewById<View>(R.id.buttonApply).performClick()
        idle()
        val bytes = shadowOf(activity).resultIntent.getByteArrayExtra("editor_image")!!
        val sticker = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(0, Color.alpha(sticker.getPixel(5, 5))) // where the background was
        val shape = sticker.getPixel(256, 256)
        // The thresholds on red and green leave room for resampling from 200 to 512 pixels while
        // still requiring the red shape.
        assertTrue(Color.alpha(shape) == 255 && Color.red(shape) > 200 && Color.green(shape) < 50)
    }

    @Test
    fun textAndAccessoryStickersBecomeLayersAndTheBinRemovesOne() {
        val activity = openEditor()
        // In tab 2, the first content item opens the text picker dialog.
        activity.findViewById<TabLayout>(R.id.editor_tabs).getTabAt(2)!!.select()
        idle()
        val content = activity.findViewById<RecyclerView>(R.id.recyclerViewContent)
        content.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<EditText>(R.id.picker_edit_text).setText("Hi")
        picker.findViewById<View>(R.id.picker_apply_btn).performClick()
        idle()
        val text = activity.topLayer as StrokeTextView
        assertEquals("Hi", text.text.toString())
        // There are now two layers: the picture and the new text.
        assertEquals(2, activity.layers.childCount)

        // accessories from the backend, highest editorOrder first: fonts, Glasses, Hats
        val extras = activity.findViewById<RecyclerView>(R.id.recyclerViewExtras)
        // Extras load from the backend, so the test waits for at least three; position 1 is then
        // the second one in the order given above.
        waitUntil { extras.adapter!!.itemCount >= 3 }
        extras.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        // Position 0 of the content list, now showing the chosen extra, adds an image layer that
        // loads asynchronously.
        content.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { activity.layers.childCount >= 3 }
        assertTrue(activity.topLayer is EraserView)

        val bin = activity.findViewById<View>(R.id.binView)
        touch(text, MotionEvent.ACTION_DOWN, 5f, 5f)
        touch(text, MotionEvent.ACTION_MOVE, 60f, 60f)
        // The idle after the first move lets layout settle before the bin's screen position is
        // read.
        idle()
        val at = IntArray(2).also { bin.getLocationOnScreen(it) }
        val x = at[0] + bin.width / 2f
        val y = at[1] + bin.height / 2f
        // The drop point is the bin's centre in screen coordinates.
        touch(text, MotionEvent.ACTION_MOVE, x, y)
        touch(text, MotionEvent.ACTION_UP, x, y)
        // Dropping on the bin brings the count back to two and detaches the text view.
        assertEquals(2, activity.layers.childCount)
        assertNull(text.parent)
    }

    /**
     * A depth-first search that returns every view with the id, children before the view itself;
     * findViewById would return only one.
     */
    private fun View.findViewsWithId(id: Int): List<View> =
        if (this is android.view.ViewGroup) (0 until childCount).flatMap { getChildAt(it).findViewsWithId(id) } + listOfNotNull(takeIf { it.id == id })
        else listOfNotNull(takeIf { it.id == id })
}

/*
 * Handles touches on a layer by changing that view's own translation, scale and rotation. onTouch
 * does the one-finger drag, the drop onto the delete view and the click. MultiTouchGestureDetector
 * is fed first on every event and calls the inner ScaleListener for two-finger changes. Drag state
 * resets on each ACTION_DOWN, so one instance follows one touch stream at a time.
 */
package app.layer

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.RelativeLayout
import app.resource.editor.gesture.MultiTouchGestureDetector
import com.dravevex.stickers.utils.editor.Vector2D
import kotlin.math.abs

/**
 * Moves the editor layers it is set on: one finger drags a layer, two fingers scale it (0.5 to 10
 * times) and rotate it when isScalable. While a layer is dragged the delete view shows, and a layer
 * dropped on it is removed from parentView. A touch that doesn't move is a click.
 */
class LayerTouchListener(
    private val deleteView: View?,
    private val parentView: RelativeLayout,
    private val isScalable: Boolean
) : View.OnTouchListener {

    private val gestureDetector = MultiTouchGestureDetector(ScaleListener())
    /**
     * These hold screen coordinates of the last applied drag step. Raw values are used because the
     * view moves under the finger, which would skew view-local positions.
     */
    private var lastRawX = 0f
    private var lastRawY = 0f
    private var isDragging = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (isScalable) gestureDetector.onTouchEvent(view, event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = event.rawX
                lastRawY = event.rawY
                isDragging = false
            }
            // Dragging is skipped while a scale or rotation is in progress or more than one finger
            // is down, so a pinch never also drags.
            MotionEvent.ACTION_MOVE -> if (!gestureDetector.isInProgress && event.pointerCount == 1) {
                val dx = event.rawX - lastRawX
                val dy = event.rawY - lastRawY
                val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                // Until the slop is passed, lastRaw stays put, so small moves add up. With a slop
                // of 8 px, moves of 5 then 5 give dx 10, which starts the drag and applies the
                // full 10 px.
                if (isDragging || abs(dx) > slop || abs(dy) > slop) {
                    isDragging = true
                    deleteView?.visibility = View.VISIBLE
                    view.translationX += dx
                    view.translationY += dy
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                }
            }
            MotionEvent.ACTION_UP -> {
                if (isDragging && isOverDeleteView(event)) {
                    parentView.removeView(view)
                } else if (!isDragging && !gestureDetector.isZooming && !gestureDetector.isRotating) {
                    view.performClick()
                }
                deleteView?.visibility = View.GONE
            }
            MotionEvent.ACTION_CANCEL -> deleteView?.visibility = View.GONE
        }
        // Consuming every event keeps the gesture's MOVE and UP events coming to this listener.
        return true
    }

    private fun isOverDeleteView(event: MotionEvent): Boolean {
        val bin = deleteView ?: return false
        if (bin.visibility != View.VISIBLE) return false
        val location = IntArray(2)
        bin.getLocationOnScreen(location)
        // The rectangle and rawX/rawY are both in screen coordinates, so the test holds wherever
        // the two views sit in the hierarchy.
        return Rect(location[0], location[1], location[0] + bin.width, location[1] + bin.height)
            .contains(event.rawX.toInt(), event.rawY.toInt())
    }

    /**
     * Returns false from onScale, so the detector measures from the gesture's start; since the
     * events are in the layer's own (already transformed) coordinates, the layer settles where the
     * fingers' distance and angle match the start again.
     */
    private inner class ScaleListener : MultiTouchGestureDetector.MultiTouchListener() {
        private val startSpanVector = Vector2D()

        override fun onScaleBegin(view: View?, detector: MultiTouchGestureDetector?): Boolean {
            detector?.let { startSpanVector.set(it.currentSpanVector) }
            return true
        }

        override fun onScale(view: View?, detector: MultiTouchGestureDetector?): Boolean {
            if (view == null || detector == null) return false
            // A scaleX of 9 and a factor of 1.2 give 10.8, which is clamped to 10; 0.6 and 0.5
            // give 0.3, which is clamped to 0.5. scaleY gets the same value, so the layer keeps
            // its aspect ratio.
            val scale = (view.scaleX * detector.scaleFactor).coerceIn(0.5f, 10f)
            view.scaleX = scale
            view.scaleY = scale
            view.rotation += Vector2D.getAngle(
                Vector2D(startSpanVector.x, startSpanVector.y),
                Vector2D(detector.currentSpanVector.x, detector.currentSpanVector.y)
            )
            return false
        }
    }
}

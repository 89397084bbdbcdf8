/*
 * Tracks the first two pointers of a touch sequence and turns each move into a focus point, a span
 * vector and a scale ratio, which the MultiTouchListener reads from the detector itself. A
 * pointer-down with at least two pointers starts a gesture, but only if onScaleBegin returns true.
 * Moves then feed onScale, and any pointer lifting, or a cancel, ends the gesture through
 * onScaleEnd.
 */
package app.resource.editor.gesture

import android.view.MotionEvent
import android.view.View
import com.dravevex.stickers.utils.editor.Vector2D

/**
 * Two-finger gesture detector for editor layers: it reports the focus (the midpoint of the first
 * two pointers), the span vector between them and the scale factor of the span, all in the
 * coordinates of the events it is given. As with ScaleGestureDetector, the values are measured
 * from the last event that the listener accepted by returning true from onScale; while it returns
 * false they keep being measured from the start of the gesture.
 */
class MultiTouchGestureDetector(private val listener: MultiTouchListener) {

    /**
     * Gates ACTION_MOVE handling. It is set only from onScaleBegin's result and is cleared before
     * onScaleEnd is called.
     */
    var isInProgress = false
        private set
    /** The span has changed since the current touch sequence began. */
    var isZooming = false
        private set
    /** The angle between the pointers has changed since the current touch sequence began. */
    var isRotating = false
        private set
    var focusX = 0f
        private set
    var focusY = 0f
        private set
    var scaleFactor = 1f
        private set
    val currentSpanVector = Vector2D()

    private val previousSpanVector = Vector2D()
    /**
     * Span length of the last accepted event. It is zero when the two pointers coincide, and then
     * scaleFactor falls back to 1.
     */
    private var previousSpan = 0f

    fun onTouchEvent(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                endGesture(view)
                // The zoom and rotate flags are cleared only here, so they stay set across later
                // pointer-ups and pointer-downs within one touch sequence.
                isZooming = false
                isRotating = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (!isInProgress && event.pointerCount >= 2) {
                read(event)
                previousSpanVector.set(currentSpanVector)
                previousSpan = currentSpanVector.length()
                scaleFactor = 1f
                isInProgress = listener.onScaleBegin(view, this)
            }
            MotionEvent.ACTION_MOVE -> if (isInProgress && event.pointerCount >= 2) {
                read(event)
                val span = currentSpanVector.length()
                // Example: pointers at (100,200) and (300,200) give a span of 200; moving them to
                // (50,200) and (350,200) gives 300, so scaleFactor is 1.5.
                scaleFactor = if (previousSpan > 0f) span / previousSpan else 1f
                if (scaleFactor != 1f) isZooming = true
                if (Vector2D.getAngle(Vector2D(previousSpanVector.x, previousSpanVector.y),
                        Vector2D(currentSpanVector.x, currentSpanVector.y)) != 0f) isRotating = true
                // The baseline advances only when the listener consumes the event. If it returns
                // false, the next factor is measured against the older baseline and so
                // accumulates.
                if (listener.onScale(view, this)) {
                    previousSpanVector.set(currentSpanVector)
                    previousSpan = span
                }
            }
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> endGesture(view)
        }
        // Every event is reported as handled, whatever its action.
        return true
    }

    private fun read(event: MotionEvent) {
        // Only pointer indices 0 and 1 are read, so a third pointer has no effect.
        focusX = (event.getX(0) + event.getX(1)) / 2f
        focusY = (event.getY(0) + event.getY(1)) / 2f
        currentSpanVector.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))
    }

    private fun endGesture(view: View) {
        if (isInProgress) {
            isInProgress = false
            listener.onScaleEnd(view, this)
        }
    }

    open class MultiTouchListener {
        open fun onScaleBegin(view: View?, detector: MultiTouchGestureDetector?): Boolean = true
        open fun onScale(view: View?, detector: MultiTouchGestureDetector?): Boolean = false
        open fun onScaleEnd(view: View?, detector: MultiTouchGestureDetector?) {}
    }
}

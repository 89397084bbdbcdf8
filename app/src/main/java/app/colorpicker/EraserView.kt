/*
 * Lets the user erase and restore parts of a bitmap with finger strokes, apply a segmentation
 * mask, undo and redo, and pinch to zoom or rotate the view itself. Touches go through onTouch to
 * the gesture detector and then to onTouchEvent. There, touchStart, touchMove and touchUp build
 * mPathLive with mPathPaint and push each finished stroke onto mCuts. onDraw replays every entry
 * of mCuts onto a fresh copy of the original bitmap and uses that copy's alpha as a mask over the
 * original. undo and redo move entries between mCuts and mUndoneCuts, save marks a baseline that
 * reset returns to, and setButtons must be called for the undo/redo buttons to reflect the stacks.
 */
package app.colorpicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.scale
import app.resource.editor.gesture.MultiTouchGestureDetector
import com.dravevex.stickers.R
import com.dravevex.stickers.utils.editor.Vector2D
import java.util.Stack
import kotlin.math.abs
import kotlin.math.roundToInt

class EraserView(context: Context) : AppCompatImageView(context), View.OnTouchListener {

    /**
     * For AI_CLEAR and NONE, drawEraser, touchStart, touchMove and touchUp all fall into their
     * empty else branches, so touches draw nothing.
     */
    enum class EraserAction {
        AI_CLEAR, MANUAL_CLEAR, RESTORE, NONE
    }


    /**
     * Sentinel meaning "no mask" in the bitmap slot of a cut entry, and the placeholder image
     * until setImageBitmap is called.
     */
    private val emptyBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    private var mOriginalBitmap: Bitmap = emptyBitmap

    /**
     * Sentinel for the stroke slot of a mask entry; onDraw, undo and redo test entries against it
     * to tell masks from strokes.
     */
    private val emptyPair: Pair<Path, Paint> = Pair(Path(), Paint(Paint.ANTI_ALIAS_FLAG))
    private var mPathLive = Path()
    private var mPathPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val emptyPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var mStrokeWidthEraser = 150f

    private var mPathX = 0f
    private var mPathY = 0f
    private var mIsEraserMode = false

    private var mCurrentAction = EraserAction.NONE
    /**
     * Each entry is either a stroke, as (path, paint) with emptyBitmap, or a mask, as emptyPair
     * with a mask bitmap; onDraw applies them bottom to top, so order matters.
     */
    private val mCuts: Stack<Pair<Pair<Path, Paint>, Bitmap>> = Stack()
    private val mUndoneCuts: Stack<Pair<Pair<Path, Paint>, Bitmap>> = Stack()

    private var mUndoButton: ImageButton? = null
    private var mRedoButton: ImageButton? = null


    private var bitmapCanvas = Canvas()

    private var circlePath = Path()
    private var circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val minimumScale = 0.5f
    private val maximumScale = 10.0f

    /**
     * Baseline entry recorded by save; reset pops cuts until this entry is on top again.
     */
    private var savedState = Pair(emptyPair, emptyBitmap)


    /**
     * Gate for addAIEraserMask: a mask is only accepted while this is true, and accepting one
     * clears it.
     */
    var isWaiting = false

    private val mScaleGestureDetector: MultiTouchGestureDetector

    private  var maskPaint: Paint
    private  var brushColor: Int


    init {
        // A hardware layer gives the view its own offscreen buffer, so the DST_IN draw in onDraw
        // composites against what this view drew rather than against content behind it.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        mScaleGestureDetector =
            MultiTouchGestureDetector(ScaleListener())
        setEraserManualMode()

        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        maskPaint.isAntiAlias = true
        maskPaint.isDither = true

        // The cursor colour is the primary colour at alpha 175 of 255, so the image stays visible
        // under the circle.
        brushColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.colorPrimary), 175)
        circlePaint.apply {
            isDither = true
            isAntiAlias = true
            color = brushColor
            style = Paint.Style.FILL
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = mStrokeWidthEraser
        }

        bitmapCanvas.drawColor(Color.TRANSPARENT)
        bitmapCanvas.drawBitmap(mOriginalBitmap, matrix, mPathPaint)
    }

    /**
     * The original bitmap is replaced but mCuts is left as is, so existing strokes and masks are
     * replayed over the new image.
     */
    override fun setImageBitmap(bm: Bitmap) {
        bm.setHasAlpha(true)
        super.setImageBitmap(bm)
        invalidate()
        mOriginalBitmap = bm

    }

    /**
     * The event goes to the gesture detector first, then to the drawing logic; returning true
     * keeps the rest of the gesture coming to this listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        mScaleGestureDetector.onTouchEvent(view, event)
        onTouchEvent(event)
        return true
    }

    /**
     * A new Path and Paint are created instead of mutating the old ones, because entries already
     * pushed to mCuts hold references to the previous objects and must keep drawing the same way.
     */
    private fun setEraserManualMode() {
        mCurrentAction = EraserAction.MANUAL_CLEAR
        setOnTouchListener(this)
        mPathLive = Path()
        mPathPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPathPaint.apply {
            isAntiAlias = true
            isDither = true
            color = Color.TRANSPARENT
            // CLEAR zeroes the pixels under the stroke in the edit copy, which makes those areas
            // transparent once onDraw applies the copy as a DST_IN mask.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = mStrokeWidthEraser
        }
        mIsEraserMode = true
    }

    private fun setRestoreMode() {
        mCurrentAction = EraserAction.RESTORE
        setOnTouchListener(this)
        mPathLive = Path()
        mPathPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // No colour or xfermode is set, so the stroke paints opaque pixels with the default
        // colour. Under the DST_IN mask only their alpha matters, which brings the original back
        // along the stroke.
        mPathPaint.apply {
            isAntiAlias = true
            isDither = true
            isFilterBitmap = true
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = mStrokeWidthEraser
        }
        mIsEraserMode = false
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A new mutable copy is made on every draw so cuts can be undone simply by replaying fewer
        // of them; if the copy fails, nothing beyond super.onDraw is drawn.
        val myEditImage: Bitmap? = mOriginalBitmap.copy(Bitmap.Config.ARGB_8888, true)
        if (myEditImage != null) {
            val myCanvas = Canvas(myEditImage)
            myCanvas.drawBitmap(myEditImage, 0f, 0f, emptyPaint)

            // Loop through the cuts and draw each one on the canvas
            for (currentCut in mCuts) {
                if (currentCut.first != emptyPair) {
                    myCanvas.drawPath(currentCut.first.first, currentCut.first.second)
                } else {
                    if (currentCut.second != emptyBitmap && currentCut.second != mOriginalBitmap) {
                            // The xfermode is set only for this draw and cleared right after,
                            // because emptyPaint is shared with the plain draw of the original
                            // below.
                            emptyPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                            myCanvas.drawBitmap(currentCut.second, 0f, 0f, emptyPaint)
                            emptyPaint.xfermode = null

                    }
                }
            }

            // The in-progress stroke is drawn last so it shows while the finger is still down,
            // before touchUp turns it into a cut.
            myCanvas.drawPath(mPathLive, mPathPaint)

            canvas.drawBitmap(mOriginalBitmap, 0f, 0f, emptyPaint)

            // DST_IN keeps the original's pixels only where the edit copy is opaque, so erased
            // areas disappear and restored areas show the original.
            canvas.drawBitmap(myEditImage, 0f, 0f, maskPaint)
            canvas.drawPath(circlePath, circlePaint)
        }
    }

    /**
     * Touches within 100 ms after this timestamp are ignored, along with any touch while the
     * detector reports zooming or rotating; nothing in this class assigns it.
     */
    var lastScaledEvent: Long = 0
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mScaleGestureDetector.isZooming || mScaleGestureDetector.isRotating || event.eventTime - lastScaledEvent <= 100) {
            clearCirclePath()
            return false
        }
        // The cursor circle follows every accepted event, including ACTION_UP, where touchUp then
        // clears it again.
        drawEraser(event.x, event.y)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!mScaleGestureDetector.isInProgress) {
                    touchStart(event.x, event.y)
                }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!mScaleGestureDetector.isInProgress) {
                    touchMove(event.x, event.y)
                    invalidate()
                }
                return true
            }

            MotionEvent.ACTION_UP -> {
                if (!mScaleGestureDetector.isInProgress) {
                    touchUp()
                    invalidate()
                }
                return true
            }

            else -> {}
        }
        return false
    }

    /**
     * The colour is set to transparent as well as the path being reset; touchStart restores
     * brushColor on the next stroke.
     */
    private fun clearCirclePath() {
        circlePath.reset()
        circlePaint.color = Color.TRANSPARENT
        invalidate()
    }

    /**
     * Only MANUAL_CLEAR and RESTORE move the cursor circle, which has the same diameter as the
     * stroke so it shows exactly what the stroke will cover.
     */
    private fun drawEraser(x: Float, y: Float) {
            when(mCurrentAction) {
                EraserAction.MANUAL_CLEAR -> {
                    bitmapCanvas.drawCircle(x, y, mStrokeWidthEraser/2, mPathPaint)
                    circlePath.reset()
                    circlePath.addCircle(x, y, mStrokeWidthEraser/2, Path.Direction.CW)
                }
                EraserAction.RESTORE -> {
                    bitmapCanvas.drawCircle(x, y, mStrokeWidthEraser/2, mPathPaint)
                    circlePath.reset()
                    circlePath.addCircle(x, y, mStrokeWidthEraser/2, Path.Direction.CW)
                }
                else -> {}
            }
    }

    /**
     * Starting a stroke drops every redo step, since a new cut makes them no longer apply. It also
     * rebuilds the paint for the current mode, so the pushed cut keeps the paint in use when it
     * began.
     */
    private fun touchStart(x: Float, y: Float) {
        when(mCurrentAction) {
            EraserAction.MANUAL_CLEAR -> {
                circlePaint.color = brushColor
                mPathX = x
                mPathY = y

                //clear all saved redo(undone cuts) steps at the moment you begin erasing
                mUndoneCuts.clear()
                mRedoButton?.isEnabled = false
                mRedoButton?.alpha = 0.4f


                setEraserManualMode()

                // Move the current path to the starting point
                mPathLive.moveTo(x, y)
                invalidate()
            }
            EraserAction.RESTORE -> {
                circlePaint.color = brushColor
                mPathX = x
                mPathY = y

                mUndoneCuts.clear()
                mRedoButton?.isEnabled = false
                mRedoButton?.alpha = 0.4f

                setRestoreMode()

                // Move the current path to the starting point
                mPathLive.moveTo(x, y)
                invalidate()
            }
            else -> {}
        }
    }

    /**
     * Smooths the stroke by ending each quadratic curve at the midpoint between the last and new
     * points. From (10,10) to (20,14), dx is 10, so the curve uses control (10,10) and end
     * (15,12). Moves under TOUCH_TOLERANCE on both axes are skipped; from (10,10) to (12,13), dx
     * is 2 and dy is 3, so it is ignored.
     */
    private fun touchMove(x: Float, y: Float) {
        when(mCurrentAction) {
            EraserAction.MANUAL_CLEAR -> {
                val dx = abs(x - mPathX)
                val dy = abs(y - mPathY)

                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    // Create a quadratic Bezier curve from the current location to the new point
                    mPathLive.quadTo(mPathX, mPathY, (x + mPathX) / 2, (y + mPathY) / 2)
                    mPathX = x
                    mPathY = y
                }
            }
            EraserAction.RESTORE -> {
                val dx = abs(x - mPathX)
                val dy = abs(y - mPathY)

                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    // Create a quadratic Bezier curve from the current location to the new point
                    mPathLive.quadTo(mPathX, mPathY, (x + mPathX) / 2, (y + mPathY) / 2)
                    mPathX = x
                    mPathY = y
                }
            }
            else -> {}
        }
    }

    /**
     * The closing lineTo reaches the last accepted point, which the midpoint curves stop short of.
     * The path is pushed and then replaced, so the stored cut is never extended by later moves.
     */
    private fun touchUp() {
        when(mCurrentAction) {
            EraserAction.MANUAL_CLEAR -> {
                mPathLive.lineTo(mPathX, mPathY)
                //Make a cut
                mCuts.push(Pair(Pair(mPathLive, mPathPaint), emptyBitmap))
                //Reset the current path
                mPathLive = Path()
                //Activate undo button
                mUndoButton?.isEnabled = true
                mUndoButton?.alpha = 1f

                circlePath.reset()
                circlePaint.color = Color.TRANSPARENT
            }
            EraserAction.RESTORE -> {
                mPathLive.lineTo(mPathX, mPathY)
                //Make a cut
                mCuts.push(Pair(Pair(mPathLive, mPathPaint), emptyBitmap))
                //Reset the current path
                mPathLive = Path()
                //Activate undo button
                mUndoButton?.isEnabled = true
                mUndoButton?.alpha = 1f

                circlePath.reset()
                circlePaint.color = Color.TRANSPARENT
            }
            else -> {}
        }
    }

    /**
     * Mask entries are pushed again as a new pair built from emptyPair and the same bitmap, while
     * stroke entries move over unchanged; onDraw treats both the same way.
     */
    fun undo() {
        if (mCuts.size > 0) {
            val lastAction = mCuts.pop()
            if (lastAction.second != emptyBitmap) {
                mUndoneCuts.push(Pair(emptyPair, lastAction.second))
            }
            else {
                mUndoneCuts.push(lastAction)
            }
            if (mCuts.isEmpty()) {
                mUndoButton?.isEnabled = false
                mUndoButton?.alpha = 0.4f
            }
            mRedoButton?.isEnabled = true
            mRedoButton?.alpha = 1f
            invalidate()
        }
    }

    /**
     * Mirrors undo: the entry returns to mCuts, the redo button is disabled when nothing is left
     * to redo, and undo is re-enabled.
     */
    fun redo() {
        if (mUndoneCuts.size > 0) {
            val lastAction = mUndoneCuts.pop()
            if (lastAction.second != emptyBitmap) {
                mCuts.push(Pair(emptyPair, lastAction.second))
            }
            else {
                mCuts.push(lastAction)
            }
            if (mUndoneCuts.isEmpty()) {
                mRedoButton?.isEnabled = false
                mRedoButton?.alpha = 0.4f
            }
            mUndoButton?.isEnabled = true
            mUndoButton?.alpha = 1f
            invalidate()
        }
    }

    /**
     * Rebuilding through the mode setters applies the new width to future strokes without touching
     * pushed cuts. It also discards any stroke in progress and sets the action to MANUAL_CLEAR or
     * RESTORE from mIsEraserMode.
     */
    fun setStrokeWidth(width: Int) {
        mStrokeWidthEraser = width.toFloat()
        if (mIsEraserMode) {
            setEraserManualMode()
        } else {
            setRestoreMode()
        }
    }

    fun setButtons(undoButton: ImageButton, redoButton: ImageButton) {
        mUndoButton = undoButton
        mRedoButton = redoButton
    }

    /**
     * Pops cuts until the top equals savedState, or until none remain if no saved entry is found.
     * Both buttons are disabled and redo history is cleared, but only when there were cuts.
     */
    fun reset() {
        if (!mCuts.isEmpty()) {
            while (mCuts.size > 0 && mCuts.peek() != savedState) {
                mCuts.pop()
            }
            //Clear all redo(undo the undos) steps
            mUndoneCuts.clear()
            mUndoButton?.isEnabled = false
            mUndoButton?.alpha = 0.4f

            mRedoButton?.isEnabled = false
            mRedoButton?.alpha = 0.4f

        }
        clearCirclePath()
    }

    /**
     * Right after savedState takes the top entry, reset pops nothing, so the call only clears redo
     * history and disables the buttons. The current cuts become the baseline for later resets.
     */
    fun save() {
        if (!mCuts.isEmpty()) {
            savedState = mCuts.peek()
        }
        reset()
    }

    /**
     * Crops the mask, centred, to the image's aspect ratio before scaling. For a 400×300 image and
     * a 512×512 result, the ratio is 0.75, the height is 384 and yStart is 64, so a 512×384 strip
     * is taken and scaled to 400×300. A square image uses the whole result.
     */
    fun addAIEraserMask(result: Bitmap) {
        if (isWaiting) {
            // Crop the mask to the image's aspect ratio, centered, before scaling it to the image size
            var xStart = 0
            var yStart = 0
            var width = result.width
            var height = result.height
            if (mOriginalBitmap.width > mOriginalBitmap.height) {
                val ratio = mOriginalBitmap.height.toFloat()/mOriginalBitmap.width
                height = (result.width * ratio).roundToInt()
                yStart = ((result.height - height)/2f).roundToInt()
            }
            else if (mOriginalBitmap.width < mOriginalBitmap.height) {
                val ratio = mOriginalBitmap.width.toFloat()/mOriginalBitmap.height
                width = (result.height * ratio).roundToInt()
                xStart = ((result.width - width)/2f).roundToInt()
            }
            val resultMask =  Bitmap.createBitmap(result, xStart, yStart, width, height)
            val resizedResultMask = resultMask.scale(mOriginalBitmap.width, mOriginalBitmap.height)
            // The mask is pushed as an undoable cut; onDraw multiplies the edit copy's alpha by it
            // with DST_IN.
            mCuts.push(Pair(emptyPair, resizedResultMask))
            setAction(EraserAction.MANUAL_CLEAR)
            invalidate()
            isWaiting = false
        }
    }

    /**
     * Only the action changes; the stroke paint still matches the previous mode until touchStart
     * rebuilds it.
     */
    fun setAction(newAction: EraserAction) {
        mCurrentAction = newAction
    }

    /**
     * Keeps the focus point and span vector from the start of a pinch, and turns each scale event
     * into a TransformInfo measured against them.
     */
    inner class ScaleListener : MultiTouchGestureDetector.MultiTouchListener() {
        private var mPivotX = 0f
        private var mPivotY =0f
        private val mPrevSpanVector = Vector2D()

        override fun onScaleBegin(view: View?, detector: MultiTouchGestureDetector?): Boolean {
            mPivotX = detector?.focusX ?: 0f
            mPivotY = detector?.focusY ?: 0f
            mPrevSpanVector.set(detector?.currentSpanVector ?: Vector2D())
            return true
        }

        /**
         * Returning false and applying the change directly to the view through move means the
         * whole view, image and strokes together, is panned, scaled and rotated.
         */
        override fun onScale(view: View?, detector: MultiTouchGestureDetector?): Boolean {
            val info = TransformInfo()
            info.deltaScale = detector?.scaleFactor ?: 1f
            info.deltaAngle = Vector2D.getAngle(mPrevSpanVector, detector?.currentSpanVector ?: Vector2D())
            info.deltaX = (detector?.focusX ?: 0f)- mPivotX
            info.deltaY = (detector?.focusY ?: 0f) - mPivotY
            info.pivotX = mPivotX
            info.pivotY = mPivotY
            info.minimumScale = minimumScale
            info.maximumScale = maximumScale
            view?.let { move(it, info) }
            return false
        }
    }
    /**
     * Carries one pinch step to move: deltas in focus position, scale and angle, the pivot to
     * transform around, and the allowed scale range.
     */
    inner class TransformInfo {
        var deltaX = 0f
        var deltaY = 0f
        var deltaScale = 0f
        var deltaAngle = 0f
        var pivotX = 0f
        var pivotY = 0f
        var minimumScale = 0f
        var maximumScale = 0f
    }
    companion object {
        const val TOUCH_TOLERANCE = 4f

        /**
         * Wraps once into roughly -180 to 180; 190 becomes -170 and -200 becomes 160.
         */
        private fun adjustAngle(degrees: Float): Float {
            var degrees = degrees
            if (degrees > 180.0f) {
                degrees -= 360.0f
            } else if (degrees < -180.0f) {
                degrees += 360.0f
            }
            return degrees
        }

        /**
         * The pivot is changed first without a visible jump, then the pan is applied, then the
         * scale is clamped: a scaleX of 8 times a deltaScale of 1.5 gives 12, which becomes 10.
         */
        private fun move(view: View, info: TransformInfo) {
            computeRenderOffset(view, info.pivotX, info.pivotY)
            adjustTranslation(view, info.deltaX, info.deltaY)

            //Assume that scales are the same
            var scale = view.scaleX * info.deltaScale
            scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale))
            view.scaleX = scale
            view.scaleY = scale
            val rotation =
                adjustAngle(view.rotation + info.deltaAngle)
            view.rotation = rotation
        }

        /**
         * The view matrix maps the finger delta through the view's current scale and rotation
         * before it is added to the translation.
         */
        private fun adjustTranslation(view: View, deltaX: Float, deltaY: Float) {
            val deltaVector = floatArrayOf(deltaX, deltaY)
            view.matrix.mapVectors(deltaVector)
            view.translationX = view.translationX + deltaVector[0]
            view.translationY = view.translationY + deltaVector[1]
        }

        /**
         * Maps the view's origin before and after moving the pivot and subtracts the difference
         * from the translation, so the content stays where it was on screen.
         */
        private fun computeRenderOffset(view: View, pivotX: Float, pivotY: Float) {
            if (view.pivotX == pivotX && view.pivotY == pivotY) {
                return
            }
            val prevPoint = floatArrayOf(0.0f, 0.0f)
            view.matrix.mapPoints(prevPoint)
            view.pivotX = pivotX
            view.pivotY = pivotY
            val currPoint = floatArrayOf(0.0f, 0.0f)
            view.matrix.mapPoints(currPoint)
            val offsetX = currPoint[0] - prevPoint[0]
            val offsetY = currPoint[1] - prevPoint[1]
            view.translationX = view.translationX - offsetX
            view.translationY = view.translationY - offsetY
        }
    }


}

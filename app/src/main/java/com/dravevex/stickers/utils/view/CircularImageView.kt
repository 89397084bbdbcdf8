/*
 * Clips the image to a circle: onSizeChanged rebuilds the path on every resize, and onDraw clips
 * the canvas to that path around the normal image drawing.
 */
package com.dravevex.stickers.utils.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that shows its image clipped to the largest circle that fits its bounds
 * (user pictures in search results and profiles).
 */
class CircularImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

  private val circle = Path()

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    circle.reset()
    // For a 200x100 view the centre is (100, 50) and the radius 50, so the circle touches the top
    // and bottom edges.
    circle.addCircle(w / 2f, h / 2f, minOf(w, h) / 2f, Path.Direction.CW)
  }

  override fun onDraw(canvas: Canvas) {
    val save = canvas.save()
    canvas.clipPath(circle)
    super.onDraw(canvas)
    canvas.restoreToCount(save)
  }
}

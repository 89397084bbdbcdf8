/*
 * Each onDraw renders the text as an outline pass and then a fill pass. A 10-pixel round-joined
 * black or white stroke is drawn first, and the original colour is filled over it, leaving a
 * contrasting rim around the glyphs.
 */
package com.dravevex.stickers.utils.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import androidx.core.graphics.ColorUtils

class StrokeTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

  override fun onDraw(canvas: Canvas) {
    val fillColor = textColors.defaultColor
    // Outline contrasts with the fill: dark outline for light text, light outline for dark text
    if (ColorUtils.calculateLuminance(fillColor) > 0.2) {
      setTextColor(Color.BLACK)
    } else {
      setTextColor(Color.WHITE)
    }
    paint.strokeWidth = 10f
    paint.style = Paint.Style.STROKE
    paint.strokeJoin = Paint.Join.ROUND
    super.onDraw(canvas)
    // The fill pass and later frames must start from the real colour, not the outline colour.
    setTextColor(fillColor)
    paint.strokeWidth = 0f
    paint.style = Paint.Style.FILL
    super.onDraw(canvas)
  }
}

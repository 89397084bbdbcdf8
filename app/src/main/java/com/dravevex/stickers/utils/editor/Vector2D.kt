/*
 * Works out the signed angle, in degrees, that turns one 2D vector onto another.
 */
package com.dravevex.stickers.utils.editor

import android.graphics.PointF

class Vector2D : PointF {
    constructor() : super()
    constructor(x: Float, y: Float) : super(x, y)

    private fun normalize() {
        val scalar = Math.sqrt((x * x + y * y).toDouble()).toFloat()
        x /= scalar
        y /= scalar
    }

    companion object {
        fun getAngle(vector1: Vector2D, vector2: Vector2D): Float {
            // Both arguments are normalized in place, so the caller's vectors change; a zero
            // vector becomes NaN.
            vector1.normalize()
            vector2.normalize()
            // For example, (1,0) to (0,1) gives 90 - 0 = 90; results are not wrapped and fall
            // between -360 and 360.
            return ((Math.atan2(
                vector2.y.toDouble(),
                vector2.x.toDouble()
            ) - Math.atan2(vector1.y.toDouble(), vector1.x.toDouble())) * (180 / Math.PI)).toFloat()
        }
    }
}

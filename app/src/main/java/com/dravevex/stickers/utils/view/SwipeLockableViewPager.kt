/*
 * Paging by touch works only while swipeEnabled is true; otherwise the pager neither intercepts
 * nor consumes events. Swiping starts disabled until setSwipePagingEnabled(true) is called.
 */
package com.dravevex.stickers.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class SwipeLockableViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

  private var swipeEnabled = false

  override fun onInterceptTouchEvent(event: MotionEvent) = when (swipeEnabled) {
    true -> super.onInterceptTouchEvent(event)
    // Returning false leaves touches to the child pages instead of starting a drag.
    false -> false
  }

  override fun onTouchEvent(event: MotionEvent) = when (swipeEnabled) {
    true -> super.onTouchEvent(event)
    false -> false
  }

  fun setSwipePagingEnabled(swipeEnabled: Boolean) {
    this.swipeEnabled = swipeEnabled
  }
}

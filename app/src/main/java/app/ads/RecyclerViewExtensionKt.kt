/*
 * Fits a RecyclerView grid to the screen width. The column count is the display width divided by
 * each item's width plus both margins, and the leftover pixels become spacing. A GridLayoutManager
 * and a spacing decoration are then installed, and the adapter is told to redraw.
 */
package app.ads

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.colorpicker.GridSpacingItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RecyclerView.setGridSpan(
    itemWidth: Int,
    itemMargin: Int
) {
    // The layout manager and decoration are set on the main thread.
    withContext(Dispatchers.Main) {
        val screenWidth: Int = this@setGridSpan.resources.displayMetrics.widthPixels
        val itemSize: Int = itemWidth + (itemMargin * 2)
        val spanCount: Int = screenWidth / itemSize
        // Example: width 1080, itemWidth 300, margin 10 gives itemSize 320, spanCount 3, and (1080
        // - 960) / 5 = 24.
        val spaceBetweenItems: Int = (screenWidth - (spanCount * itemSize)) / (spanCount + 2)

        val layoutManager = GridLayoutManager(context, spanCount)
        addItemDecoration(
            GridSpacingItemDecoration(spanCount,
                spaceBetweenItems,
                true)
        )
        this@setGridSpan.layoutManager = layoutManager
        // Rebinds the existing items so they lay out under the new span count.
        adapter?.notifyDataSetChanged()
    }
}

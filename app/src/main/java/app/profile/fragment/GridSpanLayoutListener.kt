/*
 * Sets the RecyclerView's grid span from the sticker size and margin dimensions once a layout pass
 * has run, then unregisters the listener so the span is set once.
 */
package app.profile.fragment

import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ads.setGridSpan
import com.dravevex.stickers.R
import kotlinx.coroutines.launch

class GridSpanLayoutListener(private val recyclerView: RecyclerView,private val fragment: UserPackFragment) : ViewTreeObserver.OnGlobalLayoutListener{
    override fun onGlobalLayout() {
        // Runs in the fragment's lifecycle scope, so the work is cancelled with the fragment's
        // lifecycle.
        fragment.lifecycleScope.launch {
            val width = recyclerView.resources.getDimensionPixelSize(R.dimen.sticker_size)
            val margin = recyclerView.resources.getDimensionPixelSize(R.dimen.sticker_margin)
            recyclerView.setGridSpan(width, margin)

            // Removes fragment.layoutListener, not this object, so it only detaches if the
            // fragment stored this instance there.
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(fragment.layoutListener)
        }
    }
}

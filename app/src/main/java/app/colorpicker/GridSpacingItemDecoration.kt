package app.colorpicker

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Custom item decoration for GridRecyclerView implementation, adds
 * space around the view
 */
class GridSpacingItemDecoration(

        //number of columns in GridRecyclerView
        val spanCount: Int,

        //space between items, in pixels
        val spacing: Int,

        //whether the outer edges of the grid get spacing too
        val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * Called by RecyclerView when it lays out its children. Writes the offsets of the
     * given item into outRect.
     *
     * @param outRect Rect to receive the output.
     * @param view The child view to decorate
     * @param parent RecyclerView this ItemDecoration is decorating
     * @param state The current scroll state of the RecyclerView.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        //adapter position of the item
        val position = parent.getChildAdapterPosition(view)

        //current column index for given position
        val column = position % spanCount

        // spanCount must be non-zero, since the column index above is taken modulo it.
        if (includeEdge) {

            //left and right offsets share the spacing so every column gets the same width
            outRect.left = spacing - column * spacing / spanCount
            // With spanCount 3 and spacing 30, columns get left/right 30/10, 20/20, 10/30, so each
            // column loses 40 px and neighbours sit 30 px apart.
            outRect.right = (column + 1) * spacing / spanCount

            //vertical spacing, first row also gets spacing on top
            if (position < spanCount) {
                outRect.top = spacing
            }
            // Every row gets bottom spacing, so only the first row needs top spacing to keep the
            // gaps even.
            outRect.bottom = spacing
        } else {
            //same split, without spacing on the outer edges
            outRect.left = column * spacing / spanCount
            // With spanCount 3 and spacing 30, left/right are 0/20, 10/10, 20/0, so each column
            // loses 20 px and the outer edges stay flush.
            outRect.right = spacing - (column + 1) * spacing / spanCount

            //vertical spacing, skipped for the first row
            if (position >= spanCount) {
                outRect.top = spacing
            }


        }
    }
}

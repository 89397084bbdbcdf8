/*
 * Shows a paged list of categories, each row tinted with the category's hex color, titled with its
 * name and holding a nested RecyclerView of that category's packs built by PackAdapter. Binding
 * chooses the nested adapter's ad settings from AdManager.hasPremium and the row position. It also
 * attaches a scroll listener that fades the "see all" button in while the nested list is dragged
 * and out once it has stayed idle for two seconds. The button reports the whole category to
 * CategoryListener, and the holder's isAnimating flag keeps the two fades from starting over each
 * other.
 */
package app.category.adapter

import android.graphics.Color
import android.animation.Animator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.resource.ViewIds
import app.ads.AdManager
import app.pack.listener.OnPackSelectedListener
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.relations.CategoryPacksApi

class CategoryPacksAdapter(
    private val packListener: OnPackSelectedListener,
    private val categoryListener: CategoryListener
) : PagedListAdapter<CategoryPacksApi, CategoryPacksAdapter.CategoryViewHolder>(
    DIFF_CALLBACK
) {

    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<CategoryPacksApi> =
            object : DiffUtil.ItemCallback<CategoryPacksApi>() {

                override fun areItemsTheSame(
                    oldItem: CategoryPacksApi,
                    newItem: CategoryPacksApi
                ): Boolean {
                    // Pack count is part of identity, so a category whose pack count changes
                    // counts as removed and reinserted rather than changed in place.
                    return oldItem.category.categoryId == newItem.category.categoryId
                            && oldItem.packs.size == newItem.packs.size
                }

                override fun areContentsTheSame(
                    oldItem: CategoryPacksApi,
                    newItem: CategoryPacksApi
                ): Boolean = oldItem == newItem
            }
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val model = getItem(position)
        // getItem gives null for a row not yet loaded; such a row keeps whatever a previous bind
        // left in its views.
        if (model != null) holder.bind(model, packListener, categoryListener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_category_pack_list,
            parent,
            false
        )
        return CategoryViewHolder(view)
    }

    /**
     * Looks up its views once when created; bind then refills them each time the row is reused for
     * another category.
     */
    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * True from a fade's start until it ends or is cancelled; while it is set, both fades
         * return without doing anything.
         */
        private var isAnimating = false
        private val layout: ConstraintLayout = view.findViewById(ViewIds.category_pack_list)
        private val title: AppCompatTextView = view.findViewById(ViewIds.category_pack_list_title)
        private val recyclerView: RecyclerView =
            view.findViewById(ViewIds.category_pack_list_recyclerView)
        private val seeAll: AppCompatTextView = view.findViewById(ViewIds.category_pack_see_all)

        private fun fadeIn() {
            // Starts only from GONE; onAnimationStart sets alpha to 0 and shows the button, so the
            // 500 ms fade runs from 0 to 1.
            if (seeAll.visibility == View.GONE && !isAnimating) {
                seeAll.animate().alpha(1f).setDuration(500)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                            isAnimating = true
                            seeAll.alpha = 0f
                            seeAll.visibility = View.VISIBLE
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            seeAll.alpha = 1f
                            seeAll.visibility = View.VISIBLE
                            isAnimating = false
                        }

                        override fun onAnimationCancel(animator: Animator) {
                            isAnimating = false
                        }

                        override fun onAnimationRepeat(animator: Animator) {}
                    })
            }
        }

        private fun fadeOut() {
            // Starts only from VISIBLE and runs 300 ms from 1 to 0, then sets GONE so the button
            // takes no space.
            if (seeAll.visibility == View.VISIBLE && !isAnimating) {
                seeAll.animate().alpha(0f).setDuration(300)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                            isAnimating = true
                            seeAll.alpha = 1f
                            seeAll.visibility = View.VISIBLE
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            seeAll.alpha = 0f
                            seeAll.visibility = View.GONE
                            isAnimating = false
                        }

                        override fun onAnimationCancel(animator: Animator) {
                            isAnimating = false
                        }

                        override fun onAnimationRepeat(animator: Animator) {}
                    })
            }
        }

        fun bind(
            model: CategoryPacksApi,
            listener: OnPackSelectedListener,
            categoryListener: CategoryListener,
            position: Int
        ) {
            val category = model.category
            val packs = model.packs
            // The stored color has no leading '#', so "FF5722" becomes "#FF5722"; parseColor
            // throws IllegalArgumentException on a value it cannot read.
            val color = Color.parseColor("#${category.color}")
            layout.setBackgroundColor(color)
            title.text = category.name
            recyclerView.adapter = if (AdManager.hasPremium()) {
                PackAdapter(packs, listener)
            } else {
                // Row position gives the pattern: 0 gives addAd=true and adPosition 0, 1 gives
                // false and 0, 2 gives true and 1, 3 gives false and 1, then it repeats from 4.
                val addAd = position % 2 == 0
                val adPosition = position / 2 % 2
                PackAdapter(packs, listener, addAd, adPosition)
            }
            // A recycled row drops the listener of the row it showed before
            recyclerView.clearOnScrollListeners()
            recyclerView.addOnScrollListener(
                PackListScrollListener(
                    recyclerView,
                    this,
                    packs,
                    listener,
                    position
                )
            )
            seeAll.background = ContextCompat.getDrawable(seeAll.context, R.drawable.shape_see_all)
            // An alpha of 225 out of 255 makes the button the row's color, slightly see-through.
            seeAll.background.setTint(ColorUtils.setAlphaComponent(color, 225))
            seeAll.setOnClickListener(CategoryClickListener(color, categoryListener, model))
        }

        /**
         * Holds the row's packs, listener and position with the holder, so fades act on the button
         * of the row this listener was attached to.
         */
        class PackListScrollListener(
            private val recyclerView: RecyclerView,
            private val holder: CategoryViewHolder,
            private val packs: List<PackApi>,
            private val packListener: OnPackSelectedListener,
            private val position: Int
        ) : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Settling and any other state leave the button as it is.
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        holder.fadeIn()
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Hide the "see all" button only if the list is still idle two seconds later
                        holder.seeAll.postDelayed({
                            if (this.recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) holder.fadeOut()
                        }, 2000)
                    }
                }
            }
        }

        class CategoryClickListener(
            private val color: Int,
            private val categoryListener: CategoryListener,
            private val categoryPacks: CategoryPacksApi
        ) : View.OnClickListener {
            override fun onClick(view: View?) {
                // Passes the full model, so the receiver gets both the category and its pack list.
                categoryListener.onCategorySelected(categoryPacks)
            }
        }
    }

    /**
     * Implemented by the adapter's owner and called only from the "see all" button.
     */
    interface CategoryListener {
        fun onCategorySelected(model: CategoryPacksApi)
    }
}

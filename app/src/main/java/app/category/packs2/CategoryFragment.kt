/*
 * Shows the sticker packs of one category in a sortable grid and opens a picked pack in
 * PackActivity. newInstance stores a CategoryPacksApi in the arguments. onViewCreated reads it,
 * copies and shuffles its packs into the list the adapter is built with, and registers
 * GridLayoutListener, which attaches that adapter and sets the grid span after a layout pass. The
 * sort popup reorders the same list in place, notifies the adapter, and records the chosen option
 * in four flags that drive the popup's check marks. If the arguments hold no category, the
 * fragment pops itself off the back stack.
 */
package app.category.packs2

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ads.CT_CL_SORT
import app.ads.CT_CL_SORT_OPTION
import app.ads.CT_PR
import app.ads.checkInternet
import app.ads.logNameEvent
import app.ads.logNameOptionEvent
import app.ads.setGridSpan
import app.category.packs.CategoryPackAdapter
import app.pack.listener.OnPackSelectedListener
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.CategoryApi
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.relations.CategoryPacksApi
import com.dravevex.stickers.pack.view.PackActivity
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class CategoryFragment : Fragment(), OnPackSelectedListener {
    companion object {
        private const val CATEGORY_PACKS = "categoryPacks"
        /**
         * Extra key under which onPackSelected puts the chosen pack in the PackActivity intent.
         */
        const val PACK = "pack"
        fun newInstance(categoryPacks: CategoryPacksApi): CategoryFragment {
            return CategoryFragment().also {
                it.arguments = Bundle().apply { putParcelable(CATEGORY_PACKS, categoryPacks) }
            }
        }
    }

    /**
     * Held in the fragment's arguments, so each instance keeps its own category, also when it is
     * restored.
     */
    private val categoryPacks get() = arguments?.getParcelable<CategoryPacksApi>(CATEGORY_PACKS)

    /**
     * These are set in onViewCreated only when the arguments hold a category; on the closeFragment
     * path they stay uninitialised.
     */
    private lateinit var category: CategoryApi
    private lateinit var packs: MutableList<PackApi>
    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private lateinit var packsAdapter: CategoryPackAdapter

    /**
     * Exactly one flag is true at a time; random starts true because onViewCreated shuffles the
     * packs.
     */
    private var isSortedByName = false
    private var isSortedByTrending = false
    private var isSortedByNewest = false
    private var isSortedByRandom = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The getter re-reads the Bundle on each access, so the null check here is what makes the
        // later !! uses hold.
        if (categoryPacks != null) {
            category = categoryPacks!!.category
            // toMutableList makes a new list, so sorting never reorders the parcelled list; a
            // recreated view gets a fresh shuffle.
            packs = categoryPacks!!.packs.toMutableList().apply {
                shuffle() // initial shuffle
            }
            // The sort handlers reorder this same packs list and then only call
            // notifyDataSetChanged, without handing the adapter a new list.
            packsAdapter = CategoryPackAdapter(packs, this) // OnPackSelectedListener

            requireView().findViewById<AppCompatTextView>(ViewIds.category_name).text = category.name

            requireView().findViewById<AppCompatImageView>(ViewIds.category_back)
                .setOnClickListener {
                    closeFragment()
                }

            requireView().findViewById<AppCompatImageView>(ViewIds.category_filter)
                .setOnClickListener { view ->
                    displayPopupWindow(view)
                    requireContext().logNameEvent(CT_CL_SORT, category.name)
                }

            requireView().findViewById<RecyclerView>(ViewIds.category_packs_recyclerView).apply {
                // The stored color has no leading "#", so "FF5722" becomes "#FF5722"; parseColor
                // throws IllegalArgumentException on text that is not a valid hex color.
                setBackgroundColor(Color.parseColor("#${category.color}"))

                // The listener is kept in a field so GridLayoutListener can remove this exact
                // instance from the view tree observer.
                layoutListener = GridLayoutListener(this, this@CategoryFragment)
                viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            }

            requireContext().logNameEvent(CT_PR, category.name)
        } else {
            closeFragment()
        }
    }

    /**
     * Called when the user picks a pack; the activity starts only inside the checkInternet and
     * showInterstitialAd callbacks.
     */
    override fun onPackSelected(pack: PackApi) {
        requireContext().checkInternet {
            // Whether and when PackActivity starts is decided by showInterstitialAd.
            AdManager.showInterstitialAd {
                requireActivity().apply {
                    val intent = Intent(this, PackActivity::class.java)
                    intent.putExtra(PACK, pack)
                    // The activity is the intent's context, but the start goes through the
                    // fragment.
                    this@CategoryFragment.startActivity(intent)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // An exception thrown while cancelling the scope is logged under the class's simple name
        // and not rethrown.
        try {
            lifecycleScope.cancel()
        } catch (e: Exception) {
            Log.d(CategoryFragment::class.java.simpleName, e.toString())
        }
    }

    private fun closeFragment() {
        // Pops the top back stack entry, used both for the back button and when no category was
        // passed.
        requireActivity().supportFragmentManager.popBackStack()
    }

    private fun displayPopupWindow(anchorView: View) {
        // A new popup is built on every open, so its check marks always reflect the flags at that
        // moment.
        val popup = PopupWindow(requireContext())
        val layout = layoutInflater.inflate(R.layout.layout_sort_menu, null)
        popup.apply {
            contentView = layout
            width = requireContext().resources.getDimensionPixelSize(R.dimen.sort_menu_width)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Focusable with outside touches enabled, so a tap outside the popup dismisses it.
            isFocusable = true
            isOutsideTouchable = true
        }

        // Each option sorts or shuffles packs, refreshes the adapter, leaves only its own flag
        // true, dismisses the popup and logs the option's localized label.
        layout.findViewById<LinearLayoutCompat>(ViewIds.menu_sort_name).setOnClickListener {
            // sortWith is stable, so packs with equal names keep their previous relative order.
            packs.sortWith(NameComparator())
            packsAdapter.notifyDataSetChanged()

            isSortedByName = true
            isSortedByTrending = false
            isSortedByNewest = false
            isSortedByRandom = false
            popup.dismiss()

            requireContext().logNameOptionEvent(CT_CL_SORT_OPTION, category.name, getString(R.string.sort_name_a_to_z))
        }
        layout.findViewById<LinearLayoutCompat>(ViewIds.menu_sort_trending).setOnClickListener {
            packs.sortWith(DownloadsComparator())
            packsAdapter.notifyDataSetChanged()

            isSortedByName = false
            isSortedByTrending = true
            isSortedByNewest = false
            isSortedByRandom = false

            popup.dismiss()

            requireContext().logNameOptionEvent(CT_CL_SORT_OPTION, category.name, getString(R.string.sort_trending))
        }
        layout.findViewById<LinearLayoutCompat>(ViewIds.menu_sort_newest).setOnClickListener {
            packs.sortWith(NewestComparator())
            packsAdapter.notifyDataSetChanged()

            isSortedByName = false
            isSortedByTrending = false
            isSortedByNewest = true
            isSortedByRandom = false
            popup.dismiss()

            requireContext().logNameOptionEvent(CT_CL_SORT_OPTION, category.name, getString(R.string.sort_newest))
        }
        // Picking random again reshuffles, giving a new order each time.
        layout.findViewById<LinearLayoutCompat>(ViewIds.menu_sort_random).setOnClickListener {
            packs.shuffle()
            packsAdapter.notifyDataSetChanged()

            isSortedByName = false
            isSortedByTrending = false
            isSortedByNewest = false
            isSortedByRandom = true
            popup.dismiss()

            requireContext().logNameOptionEvent(CT_CL_SORT_OPTION, category.name, getString(R.string.sort_random))
        }

        // The check marks are set once per popup; every option dismisses the popup, so they never
        // need refreshing while it is shown.
        layout.findViewById<AppCompatImageView>(ViewIds.menu_sort_name_check).visibility =
            if (isSortedByName) View.VISIBLE else View.GONE
        layout.findViewById<AppCompatImageView>(ViewIds.menu_sort_trending_check).visibility =
            if (isSortedByTrending) View.VISIBLE else View.GONE
        layout.findViewById<AppCompatImageView>(ViewIds.menu_sort_newest_check).visibility =
            if (isSortedByNewest) View.VISIBLE else View.GONE
        layout.findViewById<AppCompatImageView>(ViewIds.menu_sort_random_check).visibility =
            if (isSortedByRandom) View.VISIBLE else View.GONE

        // Set the background drawable of the PopupWindow
        popup.setBackgroundDrawable(InsetDrawable(ColorDrawable(0), 16))

        // The popup opens below the filter icon that was tapped.
        popup.showAsDropDown(anchorView)
    }

    /**
     * compareValues is case-sensitive for strings, so "Zoo" sorts before "apple". Null names sort
     * first.
     */
    internal class NameComparator : Comparator<PackApi> {
        override fun compare(o1: PackApi, o2: PackApi): Int {
            return compareValues(o1.name, o2.name)
        }
    }

    // Most downloads first
    private class DownloadsComparator : Comparator<PackApi> {
        override fun compare(o1: PackApi, o2: PackApi): Int {
            // Arguments are swapped to reverse the order: for packs with 500 and 1200 downloads,
            // compare(500, 1200) returns compareValues(1200, 500) > 0, so 1200 comes first.
            return compareValues(o2.downloads, o1.downloads)
        }
    }

    // Latest release first
    private class NewestComparator : Comparator<PackApi> {
        override fun compare(o1: PackApi, o2: PackApi): Int {
            // The same swap as DownloadsComparator gives a descending order of releasedAt.
            return compareValues(o2.releasedAt, o1.releasedAt)
        }
    }

    private class GridLayoutListener(
        private val recyclerView: RecyclerView,
        private val fragment: CategoryFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * The adapter is attached only once a layout pass has run, when the RecyclerView has been
         * measured.
         */
        override fun onGlobalLayout() {
            recyclerView.adapter = fragment.packsAdapter

            fragment.lifecycleScope.launch {
                // The item width and margin are read from dimension resources as pixel sizes.
                recyclerView.setGridSpan(
                    recyclerView.resources.getDimensionPixelSize(R.dimen.pack_item_width),
                    recyclerView.resources.getDimensionPixelSize(R.dimen.pack_item_margin)
                )

                // Removing the listener stops later layout passes from reattaching the adapter and
                // setting the span again.
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(fragment.layoutListener)
            }
        }
    }
}

/*
 * Shows the home screen, which puts a category list and a search bar on the screen and reports two
 * events back to the hosting activity through HomeCallbacks. The adapter and the callback target
 * live in companion fields, so every instance shares them and they outlive any single fragment.
 * newInstance must store the adapter before the view is created, and onAttach supplies the
 * listener. Once the list has been laid out for the first time, a self-removing layout listener
 * reports that the view is ready. Clicks on the search view are forwarded to the activity.
 */
package app.home.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.category.adapter.CategoryPacksAdapter
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.home.view.HomeActivity

class HomeFragment : Fragment() {

    /**
     * Assigned only when an adapter is present; LayoutObserver reads it back through the fragment
     * to unregister itself.
     */
    lateinit var layoutObserver: ViewTreeObserver.OnGlobalLayoutListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The listener is set only when hosted by HomeActivity.
            if(context is HomeActivity) {
                listener = context
            }
        } catch (e: Exception) {
            Log.d(this.javaClass.simpleName, e.toString())
        }
    }

    /**
     * A closing activity is let go (the adapter holds it too); on a configuration change the new
     * one's attach replaces it.
     */
    override fun onDetach() {
        super.onDetach()
        if (activity?.isFinishing == true) {
            listener = null
            categoryAdapter = null
        }
    }

    companion object {
        /**
         * Writes the shared companion field, so a second call replaces the adapter for every
         * HomeFragment, including ones already created.
         */
        fun newInstance(adapter: CategoryPacksAdapter): HomeFragment {
            categoryAdapter = adapter
            return HomeFragment()
        }
        /**
         * Static, so it survives the fragment instance; onAttach sets it and onDetach clears it
         * only when the activity is finishing.
         */
        private var listener: HomeCallbacks? = null
        private var categoryAdapter: CategoryPacksAdapter? = null
    }

    interface HomeCallbacks {
        fun onHomeViewCreated()
        fun onSearchClick()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an adapter, the list stays empty and no layout listener is added, so
        // onHomeViewCreated is never sent.
        if(categoryAdapter != null) {
            val categoryRecyclerView = requireView().findViewById<RecyclerView>(ViewIds.home_category_recyclerView)
            categoryRecyclerView.adapter = categoryAdapter
            // The field must be assigned before the listener is added, because onGlobalLayout
            // removes whatever fragment.layoutObserver holds.
            layoutObserver = LayoutObserver(categoryRecyclerView,this)
            categoryRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(layoutObserver)
        }
        val searchView = requireView().findViewById<LinearLayoutCompat>(ViewIds.home_searchView)
        searchView.setOnClickListener(SearchClickListener)
    }


    class LayoutObserver(private val recyclerView: RecyclerView,private val fragment: HomeFragment) : ViewTreeObserver.OnGlobalLayoutListener{
        /**
         * Reports only the first layout pass after the adapter is set, then unregisters, so later
         * relayouts do not signal again.
         */
        override fun onGlobalLayout() {
            listener?.onHomeViewCreated()
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(fragment.layoutObserver)
        }

    }

    /**
     * A singleton with no fragment reference; it reads the shared listener on each click, so a
     * click with no listener does nothing.
     */
    object SearchClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            listener?.onSearchClick()
        }

    }
}

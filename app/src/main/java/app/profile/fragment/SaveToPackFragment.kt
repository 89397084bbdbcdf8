/*
 * Shows the user's packs in a grid so that a sticker, passed in as bytes, can be added to one of
 * them or to a new pack. onViewCreated builds the adapter and gets the view model, whose observed
 * user packs fill the adapter. A one-shot layout listener sets the grid span once the grid has
 * been laid out. Tapping a pack or the create entry passes a callback to
 * AdManager.showInterstitialAd that hands the sticker to the shared PackCreateListener, then logs
 * an event. The listener comes from onAttach, so the host must be a HomeActivity for the sticker
 * to reach it.
 */
package app.profile.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ads.logEvent
import app.ads.setGridSpan
import app.ads.EP_CL_ADD_STK
import app.ads.NP_CL_ADD_STK
import app.pack.ui.adapter.PackAdapter
import app.profile.viewmodel.UserApiViewModel
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.home.view.HomeActivity
import com.dravevex.stickers.profile.database.entity.relationship.UserPackApiModel
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SaveToPackFragment : Fragment(), PackAdapter.PackListener {
    private lateinit var packsAdapter: PackAdapter
    /**
     * Held as a field so the listener can remove itself by reference from inside its own callback.
     */
    private lateinit var packLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Assigned only in onViewCreated; if onDestroy runs without a view ever being created, reading
     * it throws, and the catch there logs it.
     */
    private lateinit var vm: UserApiViewModel

    companion object {
        /**
         * Kept in the companion, so every instance shares the listener from the latest onAttach
         * call; it is let go in onDetach when that activity closes.
         */
        private var listener: PackCreateListener? = null
        private const val STICKER = "sticker"

        /**
         * The bytes go into the arguments Bundle, so they survive the fragment being recreated.
         */
        fun newInstance(sticker: ByteArray): SaveToPackFragment {
            return SaveToPackFragment().apply { arguments = Bundle().apply { putByteArray(STICKER, sticker) } }
        }
    }

    /**
     * Saved in the fragment's arguments, so each instance keeps its own sticker, also when it is
     * restored.
     */
    private val sticker get() = arguments?.getByteArray(STICKER)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try{
            // The listener is set only when the host is HomeActivity; otherwise
            // the previous listener stays in place.
            if (context is HomeActivity) listener = context
        }
        catch (e: Exception){
            Log.d(this::class.java.simpleName, e.toString())
        }

    }

    override fun onDetach() {
        super.onDetach()
        if (activity?.isFinishing == true) listener = null
    }

    /**
     * A null pack tells the host to start a new pack with the sticker; nothing is sent if the
     * arguments hold no sticker.
     */
    override fun onCreatePack() {
        AdManager.showInterstitialAd{
            sticker?.let { listener?.showCreatePack(null, it) }
        }
        requireContext().logEvent(NP_CL_ADD_STK)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_save_to_pack, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception here is logged instead of thrown, so teardown never fails.
        try {
            lifecycleScope.cancel()
            vm.userPacks.removeObserver(userPacksObserver)
        }
        catch (e: Exception){
            Log.d(this::class.java.simpleName, e.toString())
        }
    }

    /**
     * The tapped pack is passed so the host adds the sticker to that existing pack.
     */
    override fun onPackSelected(userPack: UserPackApiModel) {
        AdManager.showInterstitialAd{
            sticker?.let { listener?.showCreatePack(userPack, it) }
        }
        requireContext().logEvent(EP_CL_ADD_STK)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        packsAdapter = PackAdapter(mutableListOf(), this)

        // Created straight from the factory instead of through a ViewModelProvider, so each
        // onViewCreated gets a new instance that is not kept in the fragment's store.
        vm = defaultViewModelProviderFactory.create(UserApiViewModel::class.java)

        // Tied to the view lifecycle, so updates stop when the view is destroyed even if the
        // fragment stays.
        vm.userPacks.observe(viewLifecycleOwner, userPacksObserver)

        requireView().findViewById<AppCompatImageView>(ViewIds.save_to_pack_back_btn).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        val packGrid = requireView().findViewById<RecyclerView>(ViewIds.save_to_pack_grid)

        packGrid.adapter = packsAdapter

        packLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Uses the fragment's lifecycleScope, so the work is dropped if that scope has
                // been cancelled in onDestroy.
                lifecycleScope.launch {
                    val itemWidth = packGrid.resources.getDimensionPixelSize(R.dimen.pack_item_width)
                    val itemMargin = packGrid.resources.getDimensionPixelSize(R.dimen.pack_item_margin)

                    // Pixel sizes come from dimension resources, so the grid span follows the
                    // screen density.
                    packGrid.setGridSpan(
                        itemWidth,
                        itemMargin
                    )
                    // Remove the listener after the first layout pass
                    packGrid.viewTreeObserver.removeOnGlobalLayoutListener(packLayoutListener)
                }
            }
        }
        packGrid.viewTreeObserver.addOnGlobalLayoutListener(packLayoutListener)


    }

    /**
     * A null list is ignored and the adapter keeps showing the last list it was given.
     */
    private val userPacksObserver = Observer<List<UserPackApiModel>?> {
        if (it != null) {
            packsAdapter.setUserPacks(it)
        }
    }
    /**
     * Implemented by the host activity; a null pack means the sticker goes into a new pack.
     */
    interface PackCreateListener {
        fun showCreatePack(pack: UserPackApiModel?, sticker: ByteArray)
    }


}

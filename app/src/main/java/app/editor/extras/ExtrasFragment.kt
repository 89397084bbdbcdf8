/*
 * Runs the extras tab, which has two lists: one shows extras from the view model, and the other
 * shows the chosen extra's fonts or stickers. Picking a sticker turns its bitmap into an
 * EraserView for the editor. Picking a font makes a styled text view, opens a colour and font
 * picker, and adds the text if it is not blank. The fragment depends on call order: the view is
 * inflated first, then onActivityCreated builds the adapter, subscribes and binds the extras list.
 * Views reach the editor only through mainEditorFragment, so it must be set before any selection.
 */
package app.editor.extras

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ads.colorFontPickerDialog
import app.ads.logEvent
import app.ads.logNameEvent
import app.ads.logNameIdEvent
import app.ads.ED_CL_TAB_EXTRAS_PACK
import app.ads.ED_CL_TAB_EXTRAS_PACK_STK
import app.ads.ED_CL_TAB_EXTRAS_TXT
import app.ads.ED_CL_TAB_EXTRAS_TXT_FONT
import app.colorpicker.BitmapUtility
import app.colorpicker.EraserView
import app.editor.fragment.EditorFragment
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.AccessoryApi
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.utils.view.StrokeTextView
import editor.tabs.extra.EditorFont
import editor.tabs.extra.Extras
import editor.tabs.extra.adapter.ExtrasAdapter
import editor.tabs.extra.adapter.ExtrasContentAdapter
import kotlinx.coroutines.launch

class ExtrasFragment :Fragment(),ExtrasAdapter.Listener{

    companion object {

        fun newInstance(): ExtrasFragment {

            return ExtrasFragment()
        }
    }

    /**
     * Assigned in onActivityCreated before the observer is registered, because each emission calls
     * setExtras on it.
     */
    private lateinit var extrasAdapter: ExtrasAdapter
    /**
     * Created in onActivityCreated; onDestroy also uses it to remove the observer.
     */
    private var viewModel: ExtraViewModel? = null
    /**
     * Set by the pager adapter; while it is null, picked stickers and fonts are still logged but
     * not added.
     */
    var mainEditorFragment: EditorFragment?=null

    /**
     * Fills the content list with this pack's stickers; each click casts the item to StickerApi
     * and handles it in a coroutine.
     */
    override fun onAccessorySelected(accessory: AccessoryApi) {
        val adapter =
        ExtrasContentAdapter(
            null,accessory.stickers,
            ExtrasContentAdapter.TYPE_STICKER
        ){ sticker ->
            val stickerApi = sticker as StickerApi
        // lifecycleScope ties the bitmap load to the fragment, so the work is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch {
                val bitmap: Bitmap?=BitmapUtility.getStickerBitmap(stickerApi)
                // If the bitmap is null, nothing is added and no sticker event is logged.
                if(bitmap!=null) {
                    val editableView = EraserView(requireContext())
                    // CENTER_INSIDE scales the sticker down to fit the view and keeps its aspect
                    // ratio.
                    editableView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    editableView.setImageBitmap(bitmap)
                    mainEditorFragment?.addComponentToContainer(editableView)
                    requireActivity().logNameIdEvent(
                        ED_CL_TAB_EXTRAS_PACK_STK,
                        accessory.name,
                        stickerApi.uid
                    )
                }
            }
        }

        // Replaces whatever content adapter was there, so choosing another pack or font set swaps
        // the list.
        view!!.findViewById<RecyclerView>(ViewIds.recyclerViewContent)?.apply {
            this.adapter = adapter

        }

        requireActivity().logNameEvent(ED_CL_TAB_EXTRAS_PACK,accessory.name)
    }

    /**
     * Shows the fonts in the content list; the click handler checks the item's type before using
     * it as an EditorFont.
     */
    override fun onFontsSelected(fonts: List<EditorFont> ) {

        val adapter = ExtrasContentAdapter(fonts,null,
            ExtrasContentAdapter.TYPE_FONT
        ){ editorFont ->
            if(editorFont is EditorFont) {
                val layoutInflater = LayoutInflater.from(requireContext())
                // The parent is passed only so inflate can build layout params; with attachToRoot
                // false, the view stays detached until the editor adds it.
                val fragmentContainer = requireView().parent as ViewGroup
                val fontView =
                    layoutInflater.inflate(
                        R.layout.item_extras_content_font_editor, fragmentContainer, false
                    )
                val tvEdit = fontView.findViewById<StrokeTextView>(ViewIds.textEditableView)
                tvEdit.typeface = editorFont.typeface
                // Tapping the text later reopens the picker for the same view; its callback does
                // nothing.
                tvEdit.setOnClickListener {
                    requireContext().colorFontPickerDialog(
                        tvEdit,
                        fonts
                    ) {

                    }.show()
                }

                // The view is added only from this first picker's callback, so text left blank
                // there is never attached.
                requireContext().colorFontPickerDialog(
                    tvEdit,
                    fonts
                ) {
                    // only non-blank text is added to the editor
                    if (tvEdit.text.isNotBlank()) {
                        mainEditorFragment?.addComponentToContainer(fontView)
                    }

                }.show()
                // Logged on every font pick, whether or not the text is added later.
                requireActivity().logNameEvent(
                    ED_CL_TAB_EXTRAS_TXT_FONT,
                    editorFont.fontName
                )
            }
        }
        view!!.findViewById<RecyclerView>(ViewIds.recyclerViewContent)?.apply {

            this.adapter = adapter
        }


        requireActivity().logEvent(ED_CL_TAB_EXTRAS_TXT)
    }

    /**
     * On every emission the extras list is refreshed, but content is restored only while the
     * content list has no adapter, so it does not override a choice the user already made.
     */
    private val observerExtras: Observer<List<Extras>> = Observer{extras ->

        if(extras!=null) {
            extrasAdapter.setExtras(extras)

            // It is safe to unwrap with !! here because the observer is bound to
            // viewLifecycleOwner and only fires while the view exists.
            val adapter =  view!!.findViewById<RecyclerView>(ViewIds.recyclerViewContent)
                ?.adapter
            // restore the selected extra when no content is shown yet
            if(adapter==null) {
                // Type 1 opens fonts, type 2 an accessory,
                // and other types are ignored. If several items are selected, the last one's
                // content stays.
                extras.forEach {
                    if (it.isSelected) {
                        when (it.type) {
                            ExtrasAdapter.TYPE_FONT -> {
                                it.fonts?.let { fonts->
                                    onFontsSelected(fonts)
                                }

                            }
                            ExtrasAdapter.TYPE_ACCESSORY -> {
                                it.accessory?.let { accessory ->onAccessorySelected(accessory) }
                            }

                        }
                    }

                }
            }

        }
    }
    /**
     * The order matters: create the view model and adapter, subscribe, then bind the adapter to
     * the extras list.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = defaultViewModelProviderFactory.create(ExtraViewModel::class.java)
        extrasAdapter = ExtrasAdapter(this)

        viewModel?.getExtras(requireContext())?.observe(viewLifecycleOwner, observerExtras)

        view!!.findViewById<RecyclerView>(ViewIds.recyclerViewExtras)?.apply {
            this.adapter = extrasAdapter
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tab_extra_fragment, container, false)
    }


    override fun onDestroy() {
        super.onDestroy()
        context?.let {
            // If the context is already gone, this removal is skipped.
            viewModel?.getExtras(it)?.removeObserver(observerExtras)
        }
    }

}

/*
 * Shows a horizontal row of tool buttons supplied by ToolsViewModel and turns each tap into an
 * editing mode on the hosting EditorFragment held in mainEditorFragment. Control runs from
 * onActivityCreated, which observes the button list, through ButtonsObserver, which builds the
 * adapter, to ButtonSelectListener, which picks a mode by the button's string id and logs an
 * event. Each mode hides the editor's tabs, relabels this panel and rebinds the editor's Cancel
 * and Apply buttons. Either of those buttons then restores the tabs, resets this panel and reloads
 * the button list. The manual eraser and restore modes share the thickness kept in
 * thicknessStroke.
 */
package editor.tabtools

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resource.ViewIds
import app.ads.logEvent
import app.ads.ED_CL_TAB_TOOLS_ERASER
import app.ads.ED_CL_TAB_TOOLS_MAGIC
import app.ads.ED_CL_TAB_TOOLS_RESTORE
import app.model.ButtonItem
import app.editor.fragment.EditorFragment
import app.editor.imagetab.buttons.ButtonsAdapter
import com.dravevex.stickers.R
import com.google.android.material.tabs.TabLayout

class ToolsTabFragment : Fragment() {

    /**
     * Assigned in onActivityCreated, so it must not be read before that callback has run.
     */
    private lateinit var viewModel: ToolsViewModel
    /**
     * Set from outside after creation; every editor call goes through a safe call, so while it is
     * null a tap only changes this panel's own views.
     */
    var mainEditorFragment: EditorFragment? = null
    /**
     * Last width sent to the editor, kept across mode switches; 150 is what progress 5 gives under
     * progress * 15 + 75.
     */
    private var thicknessStroke = 150

    companion object {
        fun newInstance(): ToolsTabFragment {
            return ToolsTabFragment()
        }
    }

    /**
     * A single instance is kept in observerButtons, so repeated observe calls with the same
     * lifecycle owner reuse this observer instead of adding a second one.
     */
    private class ButtonsObserver(private val fragment: ToolsTabFragment) :
        Observer<List<ButtonItem>> {

        /**
         * Chooses the mode by comparing the button's string resource id; a name matching none of
         * the three branches only triggers the cancel behaviour below.
         */
        private class ButtonSelectListener(private val observer: ButtonsObserver) :
            (ButtonItem) -> Unit {
            override fun invoke(button: ButtonItem) {
                when (button.name) {
                    R.string.ai_eraser -> {
                        observer.fragment.openEraserAI()
                        observer.fragment.requireActivity()
                            .logEvent(ED_CL_TAB_TOOLS_MAGIC)
                    }
                    R.string.eraser -> {
                        observer.fragment.openManualEraser()
                        observer.fragment.requireActivity()
                            .logEvent(ED_CL_TAB_TOOLS_ERASER)
                    }
                    R.string.restore -> {
                        observer.fragment.openRestoreMode()
                        observer.fragment.requireActivity()
                            .logEvent(ED_CL_TAB_TOOLS_RESTORE)
                    }
                }

                // Runs after every tap, whichever branch matched, so the editor's cancel handling
                // follows each mode switch.
                observer.fragment.mainEditorFragment?.buttonCancelBehavior()
            }
        }

        /**
         * Every emission replaces both the adapter and the layout manager, so a reloaded list
         * rebuilds the row from scratch.
         */
        override fun onChanged(buttons: List<ButtonItem>) {
            fragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerViewButtons).adapter =
                ButtonsAdapter(buttons, ButtonSelectListener(this))

            fragment.requireView().findViewById<RecyclerView>(ViewIds.recyclerViewButtons).layoutManager =
                LinearLayoutManager(fragment.requireContext(), RecyclerView.HORIZONTAL, false)
        }

    }

    private val observerButtons = ButtonsObserver(this)

    /**
     * The AI eraser takes no thickness, so the seek bar stays hidden; the title keeps the same
     * text that Cancel and Apply restore.
     */
    private fun openEraserAI() {
        requireView().findViewById<AppCompatTextView>(ViewIds.labelTitle).text =
            getString(R.string.erase_the_background)
        requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarEraserThickness).visibility = View.GONE
        mainEditorFragment?.onClickEraserAI()
        mainEditorFragment?.requireView()?.findViewById<TabLayout>(ViewIds.editor_tabs)?.visibility =
            View.GONE
        // Setting a click listener replaces whatever listener the editor's Cancel button had, so
        // the last mode opened decides what Cancel does.
        mainEditorFragment?.requireView()?.findViewById<AppCompatButton>(ViewIds.buttonCancel)
            ?.setOnClickListener {
                mainEditorFragment?.requireView()
                    ?.findViewById<TabLayout>(ViewIds.editor_tabs)?.visibility = View.VISIBLE
                mainEditorFragment?.cancelOrBackAction()
                requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarEraserThickness).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(ViewIds.labelTitle).text =
                    getString(R.string.erase_the_background)
                // Reloading pushes a fresh value into the LiveData, which fires onChanged and
                // rebuilds the button row.
                viewModel.loadButtons().observe(viewLifecycleOwner, observerButtons)
            }
        // Apply is rebound the same way as Cancel; the only difference is that it calls
        // applyOrFinishAction.
        mainEditorFragment?.requireView()?.findViewById<AppCompatButton>(ViewIds.buttonApply)
            ?.setOnClickListener {
                mainEditorFragment?.requireView()
                    ?.findViewById<TabLayout>(ViewIds.editor_tabs)?.visibility = View.VISIBLE
                mainEditorFragment?.applyOrFinishAction()
                requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarEraserThickness).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(ViewIds.labelTitle).text =
                    getString(R.string.erase_the_background)
                viewModel.loadButtons().observe(viewLifecycleOwner, observerButtons)
            }
    }

    /**
     * Shows the thickness bar and sends the remembered width before the editor switches to manual
     * erasing.
     */
    private fun openManualEraser() {
        requireView().findViewById<AppCompatTextView>(ViewIds.labelTitle).text =
            getString(R.string.eraser_thickness)
        requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarEraserThickness).visibility =
            View.VISIBLE
        setEraserThickness(thicknessStroke)

        requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarEraserThickness)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user drags change the width, so progress set from code does not
                    // overwrite the stored value.
                    if (fromUser) {
                        // Maps progress to a width: progress 0 gives 75, 5 gives 150 and 10 gives
                        // 225.
                        thicknessStroke = progress * 15 + 75
                        setEraserThickness(thicknessStroke)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

        mainEditorFragment?.onClickManualEraser()
        mainEditorFragment?.requireView()?.findViewById<TabLayout>(ViewIds.editor_tabs)?.visibility =
            View.GONE
        mainEditorFragment?.requireView()?.findViewById<AppCompatButton>(ViewIds.buttonCancel)
            ?.setOnClickListener {
                mainEditorFragment?.requireView()
                    ?.findViewById<TabLayout>(ViewIds.editor_tabs)?.visibility = View.VISIBLE
                mainEditorFragment?.cancelOrBackAction()
                requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarEraserThickness).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(ViewIds.labelTitle).text =
                    getString(R.string.erase_the_background)
                viewModel.loadButtons().observe(viewLifecycleOwner, observerButtons)
            }
        mainEditorFragment?.requireView()?.findViewById<AppCompatButton>(ViewIds.buttonApply)
            ?.setOnClickListener {
                mainEditorFragment?.requireView()
                    ?.findViewById<TabLayout>(ViewIds.editor_tabs)?.visibility = View.VISIBLE
                mainEditorFragment?.applyOrFinishAction()
                requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarEraserThickness).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(ViewIds.labelTitle).text =
                    getString(R.string.erase_the_background)
                viewModel.loadButtons().observe(viewLifecycleOwner, observerButtons)
            }
    }

    /**
     * Matches openManualEraser step for step, except that it calls onClickRestore; the thickness
     * carries over from whichever mode last changed it.
     */
    private fun openRestoreMode() {
        requireView().findViewById<AppCompatTextView>(ViewIds.labelTitle).text =
            getString(R.string.eraser_thickness)
        requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarEraserThickness).visibility =
            View.VISIBLE
        setEraserThickness(thicknessStroke)

        requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarEraserThickness)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        // Uses the same mapping as the manual eraser, so a given bar position
                        // means the same width in both modes.
                        thicknessStroke = progress * 15 + 75
                        setEraserThickness(thicknessStroke)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

        mainEditorFragment?.onClickRestore()
        mainEditorFragment?.requireView()?.findViewById<TabLayout>(ViewIds.editor_tabs)?.visibility =
            View.GONE
        mainEditorFragment?.requireView()?.findViewById<AppCompatButton>(ViewIds.buttonCancel)
            ?.setOnClickListener {
                mainEditorFragment?.requireView()
                    ?.findViewById<TabLayout>(ViewIds.editor_tabs)?.visibility = View.VISIBLE
                mainEditorFragment?.cancelOrBackAction()
                requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarEraserThickness).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(ViewIds.labelTitle).text =
                    getString(R.string.erase_the_background)
                viewModel.loadButtons().observe(viewLifecycleOwner, observerButtons)
            }
        mainEditorFragment?.requireView()?.findViewById<AppCompatButton>(ViewIds.buttonApply)
            ?.setOnClickListener {
                mainEditorFragment?.requireView()
                    ?.findViewById<TabLayout>(ViewIds.editor_tabs)?.visibility = View.VISIBLE
                mainEditorFragment?.applyOrFinishAction()
                requireView().findViewById<AppCompatSeekBar>(ViewIds.seekBarEraserThickness).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(ViewIds.labelTitle).text =
                    getString(R.string.erase_the_background)
                viewModel.loadButtons().observe(viewLifecycleOwner, observerButtons)
            }
    }

    /**
     * The single path by which a width reaches the editor; it does nothing while
     * mainEditorFragment is null.
     */
    private fun setEraserThickness(width: Int) {
        mainEditorFragment?.setDrawViewEraserWidth(width)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Builds the ToolsViewModel straight from the fragment's default factory.
        viewModel = defaultViewModelProviderFactory.create(ToolsViewModel::class.java)
        // Observing with viewLifecycleOwner delivers lists only while the view exists, so
        // requireView in onChanged has a view to find.
        viewModel.loadButtons().observe(viewLifecycleOwner, observerButtons)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tab_tools_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaches the shared observer; loadButtons also sets the list again as a side effect of
        // this call.
        viewModel.loadButtons().removeObserver(observerButtons)
    }

}

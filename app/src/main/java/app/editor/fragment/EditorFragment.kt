/*
 * Hosts an image editor that loads one picture into an EraserView and stacks it inside the
 * editor_main_view container. The picture comes either from the companion uri set by newInstance
 * or from a picker opened at start. The tab pages and the bottom buttons move between two states:
 * a tool method such as onClickManualEraser sets isEditing and switches the topmost EraserView
 * into an erase mode, and apply or cancel then saves or resets it and returns to the finished
 * state. The AI eraser sends a capture to EditorViewModel together with the ImageSegmenter and
 * applies the mask it gets back through a LiveData observer. Finish crops a screenshot of the
 * container and returns it as bytes in the activity result.
 */
package app.editor.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.drawToBitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.ads.AdManager
import app.ads.logEvent
import app.ads.ED_CL_APPLY
import app.ads.ED_CL_BACK
import app.ads.ED_CL_CANCEL
import app.ads.ED_CL_FINISH
import app.ads.ED_CL_REDO
import app.ads.ED_CL_TAB_BORDER
import app.ads.ED_CL_TAB_EXTRAS
import app.ads.ED_CL_TAB_IMAGE
import app.ads.ED_CL_TAB_TOOLS
import app.ads.ED_CL_UNDO
import app.colorpicker.BitmapUtility
import app.colorpicker.EraserView
import app.editor.pager.EditorPagerAdapter
import app.editor.viewmodel.EditorViewModel
import app.image.filter.ImageSegmenter
import app.layer.LayerTouchListener
import com.dravevex.stickers.R
import com.dravevex.stickers.utils.view.SwipeLockableViewPager
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class EditorFragment : Fragment() {

    /**
     * Assigned in onActivityCreated, after onViewCreated has run, so nothing that runs during view
     * setup may read it.
     */
    lateinit var viewModel: EditorViewModel
    /**
     * Attached to every view added through addComponentToContainer; the tool modes detach it from
     * the top layer while editing and apply or cancel attach it again.
     */
    lateinit var layerMultiTouchListener: LayerTouchListener

    lateinit var viewPager: SwipeLockableViewPager
    lateinit var tabs: TabLayout
    lateinit var undoButton: ImageButton
    lateinit var redoButton: ImageButton
    lateinit var applyButton: Button
    lateinit var cancelButton: Button

    /**
     * Initialized in onViewCreated, handed to the view model for AI erasing, and closed in
     * onDestroy.
     */
    private val deeplabMobile = ImageSegmenter()
    /**
     * When this is false, a cancelled or failed pick in onActivityResult finishes the hosting
     * activity instead of leaving an empty editor.
     */
    var isOpenedByUser: Boolean = false
    private var isFromMyStickers: Boolean = false
    /**
     * True while a manual, restore or AI tool is active; applyOrFinishAction and
     * cancelOrBackAction branch on it to pick apply/cancel or finish/back.
     */
    var isEditing: Boolean = false

    companion object {
        const val RESULT_LOAD_IMAGE = 1
        /**
         * Arguments are kept in companion fields rather than a Bundle, so they are shared by every
         * instance and must be set before the view is created, because initImage reads uri from
         * here.
         */
        var uri: Uri? = null
        var isProfileImage: Boolean = false
        fun newInstance(uri: Uri?, isProfileImage: Boolean = false): EditorFragment {
            this.uri = uri
            this.isProfileImage = isProfileImage
            return EditorFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deeplabMobile.initialize(requireContext())
        // In profile mode the separator, tabs and pager are hidden and the listener is built
        // without a bin view; otherwise binView is passed as its first argument.
        layerMultiTouchListener = if (isProfileImage) {
            requireView().findViewById<View>(R.id.line_separator)?.visibility = View.GONE
            requireView().findViewById<TabLayout>(R.id.editor_tabs)?.visibility = View.GONE
            requireView().findViewById<SwipeLockableViewPager>(R.id.editor_view_pager)?.visibility = View.GONE
            LayerTouchListener(
                null,
                requireView().findViewById(R.id.editor_main_view),
                true
            )
        } else {
            LayerTouchListener(
                requireView().findViewById(R.id.binView),
                requireView().findViewById(R.id.editor_main_view),
                true
            )
        }
        viewPager = requireView().findViewById(R.id.editor_view_pager)
        tabs = requireView().findViewById(R.id.editor_tabs)
        undoButton = requireView().findViewById(R.id.buttonUndo)
        redoButton = requireView().findViewById(R.id.buttonRedo)
        applyButton = requireView().findViewById(R.id.buttonApply)
        cancelButton = requireView().findViewById(R.id.buttonCancel)

        val pagerAdapter = EditorPagerAdapter(
            requireContext(), requireActivity().supportFragmentManager,
            this
        )
        viewPager.apply {
            // Swiping is turned off so the pages change only through the tabs.
            setSwipePagingEnabled(false)
            adapter = pagerAdapter
        }
        tabs.setupWithViewPager(viewPager)
        val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.icon?.setTint(Color.BLACK)
                // Tabs are matched by their displayed text against these string resources, so a
                // tab whose title differs from all four logs no event.
                when (tab.text) {
                    getString(R.string.tab_text_1) -> requireContext().logEvent(ED_CL_TAB_IMAGE)
                    getString(R.string.tab_text_2) -> requireContext().logEvent(ED_CL_TAB_TOOLS)
                    getString(R.string.tab_text_3) -> requireContext().logEvent(ED_CL_TAB_EXTRAS)
                    getString(R.string.tab_text_4) -> requireContext().logEvent(ED_CL_TAB_BORDER)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.icon?.setTint(ContextCompat.getColor(requireContext(), R.color.gray60))
            }

            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        }
        tabs.addOnTabSelectedListener(tabSelectedListener)

        undoButton.setOnClickListener {
            undo()
        }
        redoButton.setOnClickListener {
            redo()
        }
        applyButton.setOnClickListener {
            applyOrFinishAction()
        }
        cancelButton.setOnClickListener {
            cancelOrBackAction()
        }
        // Runs last because the EraserView it creates receives undoButton and redoButton, which
        // must already be bound.
        initImage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other outcome, including a cancelled picker or a missing data intent, takes the else
        // branch.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // Get the Image from data
            val selectedImage = data.data
            setImageFromGallery(selectedImage)
        } else {
            // pick image cancelled
            if (!isOpenedByUser)
                requireActivity().finish()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = defaultViewModelProviderFactory.create(EditorViewModel::class.java)
        // Needs tabs, which onViewCreated has bound; index 1 makes the second tab the one selected
        // at start.
        viewModel.setupTabIcons(tabs)
        tabs.getTabAt(1)?.select()
    }

    private fun initImage() {
        // A given uri means an existing sticker is edited directly; with no uri the picker opens
        // instead.
        uri?.let {
            isFromMyStickers = true
            editStickerImage(it)
        } ?: run {
            // gallery
            openGallery()
        }
    }

    private fun editStickerImage(uri: Uri?) {
        uri?.let {
            // Decodes the full image synchronously on the calling thread before it is scaled to
            // the editor width.
            val bitmap = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, it)
            bitmap?.let { bmp ->
                val drawView = EraserView(requireContext()).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageBitmap(scaleBitmap(bmp))
                    setButtons(undoButton, redoButton)
                }
                addComponentToContainer(drawView)
            }
        }
    }

    /**
     * Crops the container's rendering to the editing square; returns null on failure, in which
     * case startSaveDrawingTask does nothing.
     */
    private fun takeScreenshotOfView(): Bitmap? {
        var result: Bitmap? = null
        try {
            val wrappedView = requireView().findViewById<RelativeLayout>(R.id.editor_main_view)
            val margin = resources.getDimensionPixelSize(R.dimen.editor_square_margin)
            val commonWidth = resources.displayMetrics.widthPixels - (margin * 2)
            // Tries the measured height, then the laid-out height, then the packed measure; if
            // none is positive, the width is used and the crop becomes a square.
            val commonHeight = when {
                wrappedView.measuredHeight > 0 -> {
                    wrappedView.measuredHeight
                }
                wrappedView.height > 0 -> {
                    wrappedView.height
                }
                wrappedView.measuredHeightAndState > 0 -> {
                    wrappedView.measuredHeightAndState
                }
                else -> {
                    commonWidth
                }
            }
            // Centres the crop vertically. Example: width 1080 and margin 16 give commonWidth
            // 1048; a height of 1400 gives startHeight (1400-1048)/2 = 176, and the result is a
            // 1048x1048 square taken from (16,176).
            var startHeight = ((commonHeight - commonWidth) / 2f).toInt()
            startHeight = if (startHeight < 0) 0 else startHeight
            // When the container is shorter than it is wide, e.g. 900 < 1048, startHeight becomes
            // -74 and is clamped to 0, and the crop is 1048x900 instead of a square.
            result = if (commonHeight < commonWidth) {
                Bitmap.createBitmap(
                    wrappedView.drawToBitmap(),
                    margin,
                    startHeight,
                    commonWidth,
                    commonHeight
                )
            } else Bitmap.createBitmap(
                wrappedView.drawToBitmap(), margin, startHeight,
                commonWidth, commonWidth
            )
        } catch (e: Exception) {
            // Bitmap.createBitmap throws if the crop rectangle falls outside the source, for
            // example on a container narrower than the screen; that case ends up here.
            Log.d(EditorFragment::class.java.simpleName, e.toString())
        }

        return result
    }

    /**
     * Draws the eraser into segmentation_frame and captures that frame, so the model input has the
     * frame's size rather than the eraser's own size.
     */
    private fun getBitmapForSegmentation(eraser: EraserView): Bitmap {
        requireView().findViewById<AppCompatImageView>(R.id.segmentation_frame)
            .setImageBitmap(eraser.drawToBitmap())
        return requireView().findViewById<AppCompatImageView>(R.id.segmentation_frame).drawToBitmap()
    }

    /**
     * Fits the width to the screen minus both margins and keeps the aspect ratio. Example: screen
     * 1080 and margin 16 give a width of 1048; a 2000x3000 bitmap has prop 1.5, so it becomes
     * 1048x1572.
     */
    private fun scaleBitmap(bitmap: Bitmap): Bitmap {
        val margin = resources.getDimensionPixelSize(R.dimen.editor_square_margin)
        val windowWidth = resources.displayMetrics.widthPixels
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        val targetWidth = windowWidth - (margin * 2)
        val prop = bitmapHeight.toFloat() / bitmapWidth.toFloat()
        val targetHeight = (targetWidth * prop).toInt()
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }

    private fun startSaveDrawingTask() {
        // The PNG or other bytes from BitmapUtility travel under the extra key editor_image, and
        // the activity finishes with RESULT_OK only when a screenshot exists.
        takeScreenshotOfView()?.let { resultBitmap ->
            val returnIntent = Intent()
            val result = BitmapUtility.getStickerByteArray(resultBitmap)
            returnIntent.putExtra("editor_image", result)
            requireActivity().setResult(Activity.RESULT_OK, returnIntent)
            requireActivity().finish()
        }
    }

    private fun undo() {
        getCurrentDrawingView()?.undo()
        requireActivity().logEvent(ED_CL_UNDO)
    }

    private fun redo() {
        getCurrentDrawingView()?.redo()
        requireActivity().logEvent(ED_CL_REDO)
    }

    /**
     * Only the last child counts as the drawing view; if the top child is not an EraserView, this
     * returns null and undo, redo and stroke width do nothing. The loop reaches index childCount,
     * where getChildAt yields null and fails the type check.
     */
    private fun getCurrentDrawingView(): EraserView? {
        val childCount = requireView().findViewById<RelativeLayout>(R.id.editor_main_view).childCount
        for (i in 0..childCount) {
            val item = requireView().findViewById<RelativeLayout>(R.id.editor_main_view).getChildAt(i)
            if (item is EraserView && i == childCount - 1) {
                return item
            }
        }
        return null
    }

    /**
     * Runs on the fragment's lifecycle scope; a null uri or an unresolvable file path shows
     * nothing.
     */
    fun setImageFromGallery(selectedImage: Uri?) {
        lifecycleScope.launch {
            if (selectedImage == null) return@launch
            BitmapUtility.getFilePathFromContentUri(selectedImage, requireContext())?.let {
                setImage(it)
            }
        }
    }

    fun setImage(path: String) {
        // Here the margin is already doubled for both sides. Example: screen 1080 and margin 16
        // give maxWidth 1048; a container 1500 high gives maxHeight 1500-32 = 1468.
        val margin = resources.getDimensionPixelSize(R.dimen.editor_square_margin) * 2
        var maxHeight = resources.displayMetrics.widthPixels - margin
        val maxWidth = maxHeight
        // The height is read from the container only if it yields a positive size, otherwise the
        // square bound is used; the catch also covers requireView throwing when the view is gone.
        try {
            maxHeight = if ((requireView().findViewById<RelativeLayout>(R.id.editor_main_view).height - margin) > 0) {
                requireView().findViewById<RelativeLayout>(R.id.editor_main_view).height - margin
            } else if ((requireView().findViewById<RelativeLayout>(R.id.editor_main_view).measuredHeight - margin) > 0) {
                requireView().findViewById<RelativeLayout>(R.id.editor_main_view).measuredHeight - margin
            } else {
                maxWidth
            }
        } catch (e: Exception ) {
            maxHeight = maxWidth
        }
        // get resized image
        val pickedBitmap =
            BitmapUtility.getBitmapScaledRotated(maxWidth, maxHeight, path)

        pickedBitmap?.let {
            val drawView = EraserView(requireContext()).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                setImageBitmap(pickedBitmap)
                setButtons(undoButton, redoButton)
            }
            addComponentToContainer(drawView)
        }
    }

    /**
     * Each view is centred with the editor margin and added on top of the stack, so the newest
     * view becomes the one returned by getCurrentDrawingView.
     */
    fun addComponentToContainer(view: View) {
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        val margin = resources.getDimensionPixelSize(R.dimen.editor_square_margin)
        params.setMargins(margin, margin, margin, margin)
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        view.setOnTouchListener(layerMultiTouchListener)
        requireView().findViewById<RelativeLayout>(R.id.editor_main_view).addView(view, params)
    }

    /**
     * The save waits for the interstitial callback, so the result returns only after AdManager
     * invokes it.
     */
    fun applyOrFinishAction() {
        if (isEditing) {
            onClickApplyAction()
            requireActivity().logEvent(ED_CL_APPLY)
        } else {
            AdManager.showInterstitialAd { startSaveDrawingTask() }
            requireActivity().logEvent(ED_CL_FINISH)
        }
    }

    /**
     * Commits the edit: every layer is made visible again, the top EraserView regains the touch
     * listener, leaves erase mode and calls save; onClickCancelAction is the same except that it
     * calls reset.
     */
    private fun onClickApplyAction() {
        isEditing = false
        hideUndoRedo()
        buttonFinishBehavior()
        buttonBackBehavior()
        val childCount = requireView().findViewById<RelativeLayout>(R.id.editor_main_view).childCount
        for (i in 0..childCount) {
            val item = requireView().findViewById<RelativeLayout>(R.id.editor_main_view).getChildAt(i)
            item?.visibility = View.VISIBLE
            if (item is EraserView && i == childCount - 1) {
                item.setOnTouchListener(layerMultiTouchListener)
                item.setAction(EraserView.EraserAction.NONE)
                item.save()
            }
        }
    }

    /**
     * The finished-state look of the apply button, the counterpart of buttonApplyBehavior used
     * while editing.
     */
    private fun buttonFinishBehavior() {
        applyButton.apply {
            setBackgroundResource(R.drawable.background_circle_button)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            setText(R.string.finish)
            val icon = requireContext().getDrawable(R.drawable.ic_apply)
            icon?.setTint(ContextCompat.getColor(requireContext(), R.color.black))
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
    }

    private fun buttonApplyBehavior() {
        applyButton.apply {
            setBackgroundResource(R.drawable.background_circle_button_accent)
            val icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_apply)
            icon?.setTint(ContextCompat.getColor(requireContext(), R.color.white2))
            setTextColor(ContextCompat.getColor(requireContext(), R.color.white2))
            setText(R.string.apply)
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
    }

    /**
     * Outside editing, back reopens the picker and clears the container; the replacement image is
     * added when onActivityResult delivers it.
     */
    fun cancelOrBackAction() {
        if (isEditing) {
            onClickCancelAction()
            requireActivity().logEvent(ED_CL_CANCEL)
        } else {
            openGallery()
            requireView().findViewById<RelativeLayout>(R.id.editor_main_view).removeAllViews()
            requireActivity().logEvent(ED_CL_BACK)
        }
    }

    private fun onClickCancelAction() {
        isEditing = false
        hideUndoRedo()
        buttonFinishBehavior()
        buttonBackBehavior()
        val childCount = requireView().findViewById<RelativeLayout>(R.id.editor_main_view).childCount
        for (i in 0..childCount) {
            val item = requireView().findViewById<RelativeLayout>(R.id.editor_main_view).getChildAt(i)
            item?.visibility = View.VISIBLE
            if (item is EraserView && i == childCount - 1) {
                item.setOnTouchListener(layerMultiTouchListener)
                item.setAction(EraserView.EraserAction.NONE)
                item.reset()
            }
        }
    }

    private fun showUndoRedo() {
        undoButton.visibility = View.VISIBLE
        redoButton.visibility = View.VISIBLE
    }

    private fun hideUndoRedo() {
        undoButton.visibility = View.GONE
        redoButton.visibility = View.GONE
    }

    private fun buttonBackBehavior() {
        cancelButton.apply {
            setText(R.string.back)
            val icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow)
            icon?.setTint(ContextCompat.getColor(requireContext(), R.color.black))
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            // Binds the click handler again, so the button routes through cancelOrBackAction
            // whatever listener was set before.
            setOnClickListener {
                cancelOrBackAction()
            }
        }
    }

    fun buttonCancelBehavior() {
        cancelButton.apply {
            setText(R.string.cancel)
            val icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_cancel)
            icon?.setTint(ContextCompat.getColor(requireContext(), R.color.black))
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
    }

    /**
     * Every tool mode hides all layers, then shows only the top EraserView without the layer
     * listener, so touches reach the eraser's drawing instead of moving the layer.
     */
    fun onClickManualEraser() {
        isEditing = true
        showUndoRedo()
        buttonApplyBehavior()
        val childCount = requireView().findViewById<RelativeLayout>(R.id.editor_main_view).childCount
        for (i in 0..childCount) {
            val item = requireView().findViewById<RelativeLayout>(R.id.editor_main_view).getChildAt(i)
            item?.visibility = View.GONE
            if (item is EraserView && i == childCount - 1) {
                item.setOnTouchListener(null)
                item.setAction(EraserView.EraserAction.MANUAL_CLEAR)
                item.visibility = View.VISIBLE
            }
        }
    }

    fun onClickRestore() {
        isEditing = true
        showUndoRedo()
        buttonApplyBehavior()
        val childCount = requireView().findViewById<RelativeLayout>(R.id.editor_main_view).childCount
        for (i in 0..childCount) {
            val item = requireView().findViewById<RelativeLayout>(R.id.editor_main_view).getChildAt(i)
            item?.visibility = View.GONE
            if (item is EraserView && i == childCount - 1) {
                item.setOnTouchListener(null)
                item.setAction(EraserView.EraserAction.RESTORE)
                item.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Marks the eraser as waiting and shows the progress bar before the model runs, and hides the
     * progress bar only when the observer receives a result.
     */
    fun onClickEraserAI() {
        isEditing = true
        showUndoRedo()
        buttonApplyBehavior()
        val childCount = requireView().findViewById<RelativeLayout>(R.id.editor_main_view).childCount
        for (i in 0..childCount) {
            val item = requireView().findViewById<RelativeLayout>(R.id.editor_main_view).getChildAt(i)
            item?.visibility = View.GONE
            if (item is EraserView && i == childCount - 1) {
                item.setOnTouchListener(null)
                item.setAction(EraserView.EraserAction.AI_CLEAR)
                item.isWaiting = true
                showLoading()
                val segmentationInput = getBitmapForSegmentation(item)
                viewModel.onApplyModel(segmentationInput, deeplabMobile)
                // A new observer is registered on each AI click; the one in setViewObserver
                // removes all observers once it applies a mask.
                viewModel.resultingBitmap.observe(viewLifecycleOwner, setViewObserver(item))
                item.visibility = View.VISIBLE
            }
        }
    }

    // Applies the segmentation result as an eraser mask once it arrives, then stops listening
    private fun setViewObserver(view: EraserView): Observer<Bitmap?> {
        return Observer { result ->
            if (result != null && view.isWaiting) {
                view.addAIEraserMask(result)
                // LiveData hands its latest value to every new observer, so the result is cleared
                // first, or the next AI click would apply the stale mask immediately.
                viewModel.resetResult()
                viewModel.resultingBitmap.removeObservers(viewLifecycleOwner)
                hideLoading()
            }
        }
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.editor_progress)?.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.editor_progress)?.visibility = View.GONE
    }

    /**
     * The try block also absorbs the exception that an unassigned lateinit viewModel throws when
     * onActivityCreated never ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            deeplabMobile.close()
            lifecycleScope.cancel()
            viewModel.viewModelScope.cancel()
        } catch (e: Exception) {
            Log.d(EditorFragment::class.java.simpleName, e.toString())
        }
    }

    /**
     * Applies only to the top EraserView, so the stroke width changes nothing when the top layer
     * is a different view.
     */
    fun setDrawViewEraserWidth(value: Int) {
        getCurrentDrawingView()?.setStrokeWidth(value)
    }

    /**
     * Offers a chooser built on ACTION_GET_CONTENT with the media-store pick as an extra option;
     * the flag stored here decides whether a cancel finishes the activity.
     */
    private fun openGallery(isOpenedByUser: Boolean = false) {
        this.isOpenedByUser = isOpenedByUser
        val getIntent = Intent(Intent.ACTION_GET_CONTENT)
        getIntent.type = "image/*"
        getIntent.addCategory(Intent.CATEGORY_OPENABLE)
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.type = "image/*"
        val chooserIntent = Intent.createChooser(getIntent, "Select Image")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(pickIntent))
        startActivityForResult(chooserIntent, RESULT_LOAD_IMAGE)
    }
}

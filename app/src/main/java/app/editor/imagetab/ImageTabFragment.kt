/*
 * Shows the editor's image tab, a grid of buttons that lets the user pick a picture from the
 * device library or take one with the camera, and passes the result to mainEditorFragment.
 * onActivityCreated creates the view model and observes its button list, and ButtonsObserver
 * builds a ButtonsAdapter whose click callback picks an action by the button's string resource.
 * The camera path runs checkPermissionCamera, an optional permission request, openCamera, then
 * onActivityResult with IMAGE_CAPTURE_CODE reading photoFile. The library path runs openLibrary,
 * then onActivityResult with RESULT_LOAD_IMAGE passing the returned URI.
 */
package app.editor.imagetab

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.getTimeString
import app.ads.logEvent
import app.ads.ED_CL_TAB_IMAGE_LIB
import app.ads.ED_CL_TAB_IMAGE_PIC
import app.ads.ED_CL_TAB_IMAGE_STK
import app.editor.fragment.EditorFragment
import app.editor.imagetab.buttons.ButtonsAdapter
import app.model.ButtonItem
import com.dravevex.stickers.R
import java.io.File

class ImageTabFragment : Fragment() {

    /**
     * Assigned in onActivityCreated; until then the safe calls through it do nothing.
     */
    private var viewModel: ImageTabViewModel? = null
    private val observerButtons = ButtonsObserver()
    /**
     * Written by openCamera and read when the capture result arrives, so it only ever refers to
     * the most recent capture attempt.
     */
    var photoFile : File? = null
    /**
     * Receiver of chosen images, assigned from outside this class; while it is null, results are
     * dropped silently by the safe calls.
     */
    var mainEditorFragment : EditorFragment? = null

    /**
     * On API 23 and above, the camera opens only if both camera and storage permissions are
     * already granted; if either is denied, both are requested and onRequestPermissionsResult
     * decides. Below API 23 the camera opens directly.
     */
    internal fun checkPermissionCamera() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(requireActivity().checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED ||
                requireActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED)
            {
                val permission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // Requesting through the Fragment sends the answer to this fragment's
                // onRequestPermissionsResult under PERMISSION_CODE.
                requestPermissions(permission, PERMISSION_CODE)
            } else {
                openCamera()
            }
        } else {
            openCamera()
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun openCamera() {
        val imageIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app can handle image capture, nothing happens and photoFile keeps its previous value.
        if (imageIntent.resolveActivity(requireActivity().packageManager) != null) {
            // The photo path is kept in photoFile because the camera app writes to the EXTRA_OUTPUT URI
            // and returns no image in the result intent. The authority string must match the
            // FileProvider declared for the app.
            photoFile = File.createTempFile(getTimeString(), ".jpg", requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES))
            imageIntent.putExtra(
                MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                requireContext(),
                "com.dravevex.stickers.stickerfileprovider",
                    photoFile!!))
            // The answer comes back in onActivityResult under IMAGE_CAPTURE_CODE.
            startActivityForResult(imageIntent, IMAGE_CAPTURE_CODE)
        }
    }

    @Suppress("DEPRECATION")
    internal fun openLibrary() {
        val getIntent = Intent(Intent.ACTION_GET_CONTENT)
        getIntent.type = "image/*"
        getIntent.addCategory(Intent.CATEGORY_OPENABLE)
        // The chooser's main entry is ACTION_GET_CONTENT, and ACTION_PICK on the media store is
        // added as an extra initial choice; both are limited to image types.
        val pickIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        pickIntent.type = "image/*"
        val chooserIntent = Intent.createChooser(getIntent, "Select Image")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(pickIntent))
        // RESULT_LOAD_IMAGE is the request code onActivityResult treats as a library pick.
        startActivityForResult(chooserIntent, ImageTabViewModel.RESULT_LOAD_IMAGE)
    }

    // Lets the media scanner index the captured photo
    private fun galleryAddPic() {
        // The broadcast carries the file URI of photoFile; nothing is sent when no photo path is
        // held.
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val photo: File? = photoFile
        if (photo != null) {
            mediaScanIntent.data = Uri.fromFile(photo)
            requireActivity().sendBroadcast(mediaScanIntent)
        }
    }

    internal fun openStickers() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.tab_image_fragment, container, false)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            // intent.data can still be null here and is passed on unchanged.
            if (requestCode == ImageTabViewModel.RESULT_LOAD_IMAGE && intent != null) {
                val imageUri: Uri? = intent.data
                mainEditorFragment?.setImageFromGallery(imageUri)
            }
            // The captured image is read from photoFile, not from the result intent.
            if (requestCode == IMAGE_CAPTURE_CODE) {
                galleryAddPic()
                if (photoFile != null){
                    mainEditorFragment?.setImage(photoFile!!.absolutePath)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSION_CODE -> {
                // Only grantResults[0], the camera entry of the requested array, decides whether
                // the camera opens; a refusal does nothing further.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The instance comes straight from the default factory, so each onActivityCreated call
        // makes a new view model.
        viewModel = defaultViewModelProviderFactory.create(ImageTabViewModel::class.java)
        // loadButtons sets its value before returning, so the observer receives the list as soon
        // as the view lifecycle is started.
        viewModel?.loadButtons()?.observe(viewLifecycleOwner, observerButtons)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.loadButtons()?.removeObserver(observerButtons)
    }

    /**
     * Each new list replaces the adapter and layout manager of the button grid.
     */
    inner class ButtonsObserver : Observer<List<ButtonItem>>{
        override fun onChanged(list: List<ButtonItem>) {
            // onChanged runs only while viewLifecycleOwner is active, when the fragment's view
            // exists.
            view!!.findViewById<RecyclerView>(R.id.recyclerViewButtons)
                .adapter = ButtonsAdapter(list) {
                // it.name is a string resource ID; IDs not listed here fall into the empty branch.
                when(it.name){
                    R.string.library -> {
                        openLibrary()
                        requireActivity().logEvent(ED_CL_TAB_IMAGE_LIB)
                    }
                    R.string.stickers -> {
                        openStickers()
                        requireActivity().logEvent(ED_CL_TAB_IMAGE_STK)
                    }
                    R.string.take_a_picture -> {
                        checkPermissionCamera()
                        requireActivity().logEvent(ED_CL_TAB_IMAGE_PIC)
                    }
                    else -> {}
                }

            }
            // Three buttons per row.
            view!!.findViewById<RecyclerView>(R.id.recyclerViewButtons)
                .layoutManager = GridLayoutManager(requireContext(), 3)
        }

    }

    companion object {
        fun newInstance() = ImageTabFragment()
        /**
         * Kept distinct from PERMISSION_CODE and from ImageTabViewModel.RESULT_LOAD_IMAGE (1) so
         * the result callbacks can tell the flows apart.
         */
        const val IMAGE_CAPTURE_CODE = 1001
        const val PERMISSION_CODE = 1000
    }
}

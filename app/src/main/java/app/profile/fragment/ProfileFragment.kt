/*
 * Shows the user's profile screen, with a name, a picture and a grid of created packs, and passes
 * pack and edit actions on to the host screen. onViewCreated wires it all: it makes the view
 * model, feeds its userPacks list into the PackAdapter, loads the name and picture and sets the
 * click handlers. Editing the picture starts the editor activity with request code 0 inside an
 * AdManager.showInterstitialAd callback. onActivityResult passes the returned bytes to
 * addProfilePicture, which writes them to a file and reloads the image. Pack taps and the create
 * action reach the shared companion listener, which is set only while a HomeActivity is attached.
 */
package app.profile.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ads.getLocalProfileImage
import app.ads.getProfilePicture
import app.ads.getProfileUsername
import app.ads.getTimeString
import app.ads.logEvent
import app.ads.logNameEvent
import app.ads.setGridSpan
import app.ads.setLocalProfileImage
import app.ads.setProfileName
import app.ads.MP_CL_EDIT_NAME
import app.ads.MP_CL_EDIT_PHOTO
import app.ads.MP_CL_NEW_PACK
import app.ads.MP_CL_PACK
import app.ads.MP_PR
import app.pack.ui.adapter.PackAdapter
import app.profile.viewmodel.UserApiViewModel
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.editor.view.EditorMainActivity
import com.dravevex.stickers.home.view.HomeActivity
import com.dravevex.stickers.profile.database.entity.relationship.UserPackApiModel
import com.dravevex.stickers.utils.view.CircularImageView
import com.google.android.material.textfield.TextInputEditText
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * Serves as the PackAdapter's listener, so the grid's create and select callbacks arrive in
 * onCreatePack and onPackSelected.
 */
class ProfileFragment : Fragment(), PackAdapter.PackListener {

    /**
     * Assigned in onViewCreated, so onDestroy can run before it exists; the try there catches that
     * case.
     */
    private lateinit var vm: UserApiViewModel
    private lateinit var packsAdapter: PackAdapter
    /**
     * Used only to hide the keyboard when the username dialog closes.
     */
    private lateinit var imm: InputMethodManager

    /**
     * Kept in a field so the listener can remove itself by the same reference once the grid span
     * is set.
     */
    private lateinit var packLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * showCreatePack gets null from onCreatePack and the tapped pack from onPackSelected.
     */
    interface ProfileListener {
        fun onProfileBackPressed()
        fun showCreatePack(clickedPack: UserPackApiModel?)
    }

    companion object {
        fun newInstance(): ProfileFragment = ProfileFragment()
        /**
         * Held in the companion, so it is shared by every instance and outlives any one fragment.
         * It is only assigned in onAttach, and only when the host is a HomeActivity, and let go in
         * onDetach when that activity closes.
         */
        var listener: ProfileListener? = null
    }

    /**
     * Replaces the adapter's list with each emitted list and skips null emissions.
     */
    private val userPacksObserver = Observer<List<UserPackApiModel>> { v ->
        v?.run {
            packsAdapter.setUserPacks(this)
        }
    }

    /**
     * Cancels the fragment's coroutines and drops the observer; failures, such as vm never having
     * been assigned, are only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            lifecycleScope.cancel()
            vm.userPacks.removeObserver(userPacksObserver)
        } catch (e: Exception) {
            Log.d(ProfileFragment::class.java.simpleName, e.toString())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imm =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        packsAdapter = PackAdapter(ArrayList(), this)

        // Built straight from the factory on each onViewCreated and observed through
        // viewLifecycleOwner, so the observation ends when the view does.
        vm = defaultViewModelProviderFactory.create(UserApiViewModel::class.java)
        vm.userPacks.observe(viewLifecycleOwner, userPacksObserver)

        requireView().findViewById<AppCompatImageView>(ViewIds.profile_back_btn)
            .setOnClickListener { listener?.onProfileBackPressed() }

        // A null or blank stored name, such as "  ", shows the your_user_name string instead.
        lifecycleScope.launch {
            val profileName = getProfileUsername()
            requireView().findViewById<AppCompatTextView>(ViewIds.profile_name)?.text =
                if (profileName.isNullOrBlank()) getString(R.string.your_user_name) else profileName
        }

        val packGrid = requireView().findViewById<RecyclerView>(ViewIds.profile_created_pack_grid)
        packGrid.adapter = packsAdapter
        // Sizes the grid columns once the list has been laid out, then stops listening.
        packLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            lifecycleScope.launch {
                // Passes the item width and margin in pixels, from dimension resources, for
                // setGridSpan to fit the columns.
                packGrid.setGridSpan(
                    packGrid.resources.getDimensionPixelSize(R.dimen.pack_item_width),
                    packGrid.resources.getDimensionPixelSize(R.dimen.pack_item_margin),
                )
                packGrid.viewTreeObserver.removeOnGlobalLayoutListener(packLayoutListener)
            }
        }
        packGrid.viewTreeObserver.addOnGlobalLayoutListener(packLayoutListener)

        requireView().findViewById<AppCompatImageView>(ViewIds.profile_edit).setOnClickListener {
            showEditUsernameDialog()
            requireContext().logEvent(MP_CL_EDIT_NAME)
        }

        requireView().findViewById<CircularImageView>(ViewIds.profile_image).setOnClickListener {
            editProfilePicture()
            requireContext().logEvent(MP_CL_EDIT_PHOTO)
        }

        // Loads the picture on each view creation, from the local file if present, otherwise from
        // the stored picture value.
        showProfilePicture()
        requireContext().logEvent(MP_PR)
    }

    /**
     * Ignores null data and overwrites the saved file, then records its path and asks the view
     * model to update the profile.
     */
    private fun addProfilePicture(data: ByteArray?) {
        data?.run {
            viewLifecycleOwner.lifecycleScope.launch {
                // File writes run on IO. showProfilePicture runs after the block returns to the
                // main thread because it touches views, so it is dropped once the view is gone. A
                // failed write is only logged.
                withContext(Dispatchers.IO) {
                    try {
                        val imagePath =
                            getLocalProfileImage() ?: File(requireContext().filesDir, "${getTimeString()}.webp")
                        if (!imagePath.exists()) {
                            imagePath.createNewFile()
                        }
                        FileOutputStream(imagePath).use { it.write(data) }
                        setLocalProfileImage(imagePath)
                        vm.setUserProfile()
                    } catch (e: Exception) {
                        Log.d(ProfileFragment::class.java.simpleName, e.toString())
                    }
                }
                showProfilePicture()
            }
        }
    }

    private fun editProfilePicture() {
        // IS_PROFILE_IMAGE set to true marks this launch as a profile picture edit; request code 0
        // is the value onActivityResult checks.
        val intent = Intent(requireContext(), EditorMainActivity::class.java)
            .apply {
                putExtra(EditorMainActivity.IS_PROFILE_IMAGE, true)
            }
        AdManager.showInterstitialAd {
            startActivityForResult(
                intent,
                0
            )
        }
    }

    @SuppressLint("InflateParams")
    private fun showEditUsernameDialog() {
        val dialog =
            AlertDialog.Builder(requireContext(), R.style.CustomDialog).setCancelable(false)
                .create()
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.layout_dialog_edit_username, null)

        val userNameTextView = dialogView.findViewById<TextInputEditText>(R.id.dialog_username_value)
        val cancelBtn = dialogView.findViewById<AppCompatButton>(R.id.dialog_cancel_btn)
        val okBtn = dialogView.findViewById<AppCompatButton>(R.id.dialog_ok_btn)

        lifecycleScope.launch {
            val profileName = getProfileUsername()
            // Pre-fills the field only with a real name, one that is neither blank nor equal to
            // the placeholder string.
            if (profileName != getString(R.string.your_user_name) && !profileName.isNullOrBlank()) {
                userNameTextView.setText(profileName)
            }
        }

        cancelBtn.setOnClickListener {
            imm.hideSoftInputFromWindow(userNameTextView.windowToken, 0)
            dialog.dismiss()
        }

        // A blank entry shows the placeholder on screen but is still stored as typed through
        // setProfileName before the view model is told to update.
        okBtn.setOnClickListener {
            val username = userNameTextView.text.toString()
            requireView().findViewById<AppCompatTextView>(ViewIds.profile_name)?.text =
                if (username.isBlank()) getString(R.string.your_user_name) else username
            setProfileName(username)
            vm.updateProfileUsername()
            imm.hideSoftInputFromWindow(userNameTextView.windowToken, 0)
            dialog.dismiss()
        }

        dialog.setView(dialogView)
        dialog.show()
    }

    /**
     * Picks the source in three cases: an existing local file is loaded directly; a recorded but
     * missing file, or no file, falls back to the getProfilePicture value parsed as a Uri; a null
     * or blank value leaves the image unchanged.
     */
    fun showProfilePicture() {
        val profilePicturePath = getLocalProfileImage()
        val profilePictureImageView =
            requireView().findViewById<CircularImageView>(ViewIds.profile_image)
        profilePictureImageView?.run imageView@{
            profilePicturePath?.run {
                if (this.exists()) {
                    // Skips Picasso's memory and network caches because addProfilePicture rewrites
                    // the same file, and a cached bitmap would show the old picture.
                    Picasso.get().load(this).memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(this@imageView)
                } else {
                    // Same fallback as the no-file case below, used when the recorded file has
                    // been removed.
                    lifecycleScope.launch {
                        getProfilePicture()?.let {
                            if (it.isNotBlank()) {
                                Picasso.get().load(Uri.parse(it))
                                    .placeholder(R.drawable.ic_loading_animated)
                                    .into(this@imageView)
                            }
                        }
                    }
                }
            } ?: lifecycleScope.launch {
                getProfilePicture()?.let {
                    if (it.isNotBlank()) {
                        Picasso.get().load(Uri.parse(it))
                            .placeholder(R.drawable.ic_loading_animated)
                            .into(this@imageView)
                    }
                }
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Acts only on RESULT_OK for request code 0 with an "editor_image" extra; anything else is
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            data?.run {
                if (hasExtra("editor_image")) {
                    addProfilePicture(
                        this.getByteArrayExtra("editor_image")
                    )
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Other host activities leave the shared listener as it was, so back and pack actions
            // do nothing unless a HomeActivity attached earlier.
            if (context is HomeActivity) {
                listener = context
            }
        } catch (e: Exception) {
            Log.d(ProfileFragment::class.java.simpleName, e.toString())
        }
    }

    override fun onDetach() {
        super.onDetach()
        // When the activity is not finishing, the listener stays set for the next fragment
        // instance.
        if (activity?.isFinishing == true) listener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onCreatePack() {
        // The action is passed as a callback to showInterstitialAd, while the event below is
        // logged at once.
        AdManager.showInterstitialAd {
            listener?.showCreatePack(null)
        }
        requireContext().logEvent(MP_CL_NEW_PACK)
    }

    override fun onPackSelected(userPack: UserPackApiModel) {
        AdManager.showInterstitialAd {
            listener?.showCreatePack(userPack)
        }
        // A pack with a null name is logged with an empty string.
        requireContext().logNameEvent(MP_CL_PACK, userPack.pack.name ?: "")
    }
}

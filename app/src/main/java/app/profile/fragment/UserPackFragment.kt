/*
 * Hosts the screen where a user builds and edits their own sticker pack, showing its name,
 * description, privacy switch, cover and sticker grid and saving changes through a view model.
 * Input arrives through companion fields set by newInstance (the pack model, a pending sticker
 * byte array and a pending edited sticker), which onViewCreated reads and hands to AddStickerTask
 * or UpdateStickerTask. Sticker inserts, updates and deletes and pack updates go through
 * onPackUpdate, which stamps the update time and rebuilds the exportable sticker pack files before
 * enabling the share button. Editor results come back through onActivityResult with request code 1
 * for a new sticker and 2 for an edited one, and background sync progress drives a status banner.
 */
package app.profile.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo

import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.editor.view.EditorMainActivity
import com.dravevex.stickers.profile.database.entity.relationship.UserPackApiModel
import com.dravevex.stickers.utils.wp.StickerPack
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import app.ads.AdManager
import app.ads.LogParam
import app.ads.StickerFiles
import app.ads.getProfileUsername
import app.ads.getTime
import app.ads.logEvent
import app.ads.showCustomDialog
import app.ads.showRatingDialog
import app.ads.userStickerOptionDialog
import app.ads.NP_ADDED_STK
import app.ads.NP_CL_DOWNLOAD
import app.ads.NP_CL_NEW_STK
import app.ads.NP_CL_STK
import app.ads.NP_CL_STK_COVER
import app.ads.NP_CL_STK_DEL
import app.ads.NP_CL_STK_EDIT
import app.ads.NP_CREATED_PK
import app.ads.NP_PR
import app.ads.PARAM_ID
import app.ads.PARAM_NAME
import app.colorpicker.BitmapUtility
import app.image.filter.NsfwDetector
import app.profile.viewmodel.UserApiViewModel
import app.pack.ui.adapter.StickerAdapter
import app.resource.ViewIds.new_pack_back_btn
import app.resource.ViewIds.new_pack_cover_image
import app.resource.ViewIds.new_pack_cover_item
import app.resource.ViewIds.new_pack_delete_btn
import app.resource.ViewIds.new_pack_desc_value
import app.resource.ViewIds.new_pack_main
import app.resource.ViewIds.new_pack_name_value
import app.resource.ViewIds.new_pack_privacy_switch
import app.resource.ViewIds.new_pack_progress
import app.resource.ViewIds.new_pack_share_btn
import app.resource.ViewIds.new_pack_share_btn_text
import app.resource.ViewIds.new_pack_stickers_grid
import app.resource.ViewIds.new_pack_sync_icon
import app.resource.ViewIds.new_pack_sync_status
import app.resource.ViewIds.new_pack_sync_text
import app.sticker.pack.BaseFragment
import app.sticker.pack.StickerPackCreator
import app.sticker.pack.WhatsAppHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class UserPackFragment : BaseFragment(), StickerAdapter.StickerListener {

    /**
     * Sync banner state set by syncObserver and read by showSync; an observer update leaves at
     * most one of the two true, and syncRunnable later clears the done flag.
     */
    private var isSyncDone = false
    private var isSyncRunning = false

    /**
     * Set by PackNameTextWatcher on every edit and consumed when the name field loses focus, so
     * the pack row is written once per editing session rather than once per keystroke.
     */
    private var hasNameChange = false
    /**
     * Cleared and acted on when the description field loses focus; only a true value there
     * triggers updateUserPack.
     */
    var hasDescriptionChange = false

    /**
     * Holds syncRunnable while it waits to hide the done banner; showSync and onDestroy remove
     * pending callbacks so an old timer does not fire.
     */
    private var syncHandler = Handler()

    /**
     * Holds the GridSpanLayoutListener added to the sticker grid's view tree observer in
     * onViewCreated.
     */
    lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * WhatsApp sticker pack generated from the user pack.
     */
    private lateinit var stickerPack: StickerPack

    /**
     * Temporary user pack model
     * used to display the pack info
     * and generate user sticker pack list.
     */
    lateinit var userPack: UserPackApiModel

    /**
     * User Pack view model instance.
     */
    private lateinit var vm: UserApiViewModel

    /**
     * Sticker RecyclerView adapter
     */
    private lateinit var stickersAdapter: StickerAdapter

    /**
     * Input method manager used to manually close the keyboard.
     */
    private lateinit var imm: InputMethodManager

    /**
     * Add new sticker to user pack
     *
     * @param sticker new sticker sticker byte array
     */
    private fun addSticker(sticker: ByteArray?) {
        // Runs on the fragment's lifecycle scope, so it stops if that scope is cancelled; a null
        // array only hides the loading indicator.
        lifecycleScope.launch {
            AddStickerTask(sticker).run()
        }
    }

    /**
     * Appends a placeholder sticker to the given list, not to userPack.stickers, so the padding
     * only reaches the exported pack. Its file is written from the bundled placeholder asset,
     * re-encoded through BitmapUtility, under a new random name in the pack folder. Any failure is
     * logged and the sticker is not added, which leaves the list shorter than planned.
     */
    private fun addFakeSticker(stickers: MutableList<StickerApi>) {
        try {
            val item = StickerApi()
            item.packUid = userPack.pack.packId
            item.uid = UUID.randomUUID().toString()
            item.updatedAt = getTime()

            // With a fresh random uid the file normally does not exist yet, so the asset is copied
            // each time; the check only prevents overwriting.
            val fileAsset = File(getRootPath(), "${item.uid}.webp")
            if (!fileAsset.exists()) {
                fileAsset.createNewFile()

                val stream = StickerFiles.getAssets().open("fake_sticker.webp")
                val fileBitmap = BitmapFactory.decodeStream(stream)

                val fileOutputStream = FileOutputStream(fileAsset)
                // The asset is decoded and re-encoded through BitmapUtility rather than copied
                // byte for byte.
                val fileByteArray: ByteArray = BitmapUtility.getStickerByteArray(fileBitmap)

                fileOutputStream.write(fileByteArray)
                fileOutputStream.close()

                stream.close()

                // The bitmap is only needed to produce the byte array, so its memory is released
                // right after the file is written.
                fileBitmap.recycle()
            }

            stickers.add(item)
        } catch (ex: Exception) {
            Log.d(stickers.javaClass.simpleName, ex.toString())
        }
    }

    /**
     * Check if `userPack` user name is available.
     * If not use user profile name
     */
    private fun checkPackInfo() {
        // The pack's user name is only filled in when blank, and only with a non-blank profile
        // name, so a name already stored on the pack is kept.
        lifecycleScope.launch {
            val name = getProfileUsername()
            if (userPack.pack.userName.isNullOrBlank() && !name.isNullOrBlank()) {
                userPack.pack.userName = name
            }
        }
    }

    /**
     * More than 30 stickers shows a warning dialog where one action does nothing and the other
     * still runs the callback; 30 or fewer runs it at once. For example 31 stickers shows the
     * dialog, while 30 shares directly.
     */
    private fun checkShareToWhatsApp(stickerSize: Int, callback: () -> Unit) {
        if (stickerSize > 30) {
            requireContext().showCustomDialog(
                R.string.dialog_ops_title,
                R.string.dialog_sticker_limit_message,
                NoOpClickListener,
                FunctionClickListener(callback)
            )
        } else {
            callback.invoke()
        }
    }

    /**
     * Pops the hosting activity's back stack; requireActivity throws when the fragment is
     * detached, and that or any other failure is only logged.
     */
    private fun closeFragment() {
        try {
            requireActivity().supportFragmentManager.popBackStack()
        } catch (ex: Exception) {
            Log.d(UserPackFragment::class.java.simpleName, ex.toString())
        }
    }

    /**
     * Remove a created sticker from user pack and update the
     * stickers `RecyclerView` .
     *
     * @param sticker `StickerApi` model
     */
    fun deleteSticker(sticker: StickerApi) {
        // Removes by equality from the same list the adapter holds, so the grid refreshes straight
        // from it.
        userPack.stickers.remove(sticker)
        stickersAdapter.notifyDataSetChanged()

        // The list is already shortened here, so empty means the last sticker was removed and the
        // cover is cleared; otherwise, if the deleted sticker was the cover, the last remaining
        // sticker becomes the new cover.
        if (userPack.stickers.isEmpty()) {
            removeCover()
        } else {
            if (sticker.fileURL == userPack.pack.coverFileURL) {
                setCover(userPack.stickers.last()) // Update pack cover
            }
        }
        // The database delete comes after the in-memory list and cover change, and through
        // onPackUpdate it hides or rebuilds the share button for the new count.
        deleteUserSticker(sticker)
    }

    /**
     * Delete user created Sticker Pack from
     * the database.
     */
    private fun deleteUserPack() {
        // Clearing isPackSaved makes a later sticker insert re-insert the pack and makes the
        // status toggle skip the database.
        vm.deleteUserPack(userPack)
        isPackSaved = false
    }

    /**
     * Update user pack when deleting a created sticker.
     *
     * @param sticker `StickerApi` model
     * @see deleteSticker
     */
    private fun deleteUserSticker(sticker: StickerApi) {
        // Refreshes the update time and share button before the sticker row is removed.
        onPackUpdate()
        vm.deleteUserSticker(sticker)
    }

    /**
     * Open the editor with a created sticker.
     *
     * @param sticker `StickerApi` model
     */
    fun editSticker(sticker: StickerApi) {
        try {
            // Kept in the companion so UpdateStickerTask knows which sticker to overwrite when the
            // editor returns with request code 2, even if this fragment instance has been
            // recreated.
            editedSticker = sticker // update global sticker instance

            val intent = Intent(requireContext(), EditorMainActivity::class.java)
            // The editor receives the sticker's file as intent data; its result arrives in
            // onActivityResult.
            intent.data = Uri.fromFile(StickerFiles.getStickerFile(sticker))

            // The editor is started from the callback passed to showInterstitialAd rather than
            // directly.
            AdManager.showInterstitialAd {
                startActivityForResult(intent, 2)
            }
        } catch (ex: Exception) {
            Log.d(UserPackFragment::class.java.simpleName, ex.toString())
        }
    }

    /**
     * Enables and shows the share button with the enabled background and save label; reached after
     * the pack files are rebuilt in showShareButton and from checkPack when the pack is not yet
     * added.
     */
    private fun enableShareButton() {
        val buttonView = requireView().findViewById<LinearLayoutCompat>(new_pack_share_btn)
        if (buttonView != null) {
            buttonView.isEnabled = true
            buttonView.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_button_share_enabled)
            buttonView.visibility = View.VISIBLE
        }

        val buttonText = requireView().findViewById<AppCompatTextView>(new_pack_share_btn_text)
        if (buttonText != null) {
            buttonText.text = getString(R.string.save_to_whatsapp)
        }
    }

    /**
     * Helper method to get pack sticker folder.
     *
     * @return root path to user pack
     */
    fun getRootPath(): File {
        // Each pack has its own folder keyed by packId, so sticker files inside it are named only
        // by sticker uid.
        return StickerFiles.getRootPath(userPack.pack.packId)
    }

    /**
     * Helper method to close the keyboard
     */
    fun hideKeyboard() {
        // Clearing focus makes the name and description focus listeners fire, which is what saves
        // any pending text edits.
        imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
        activity?.currentFocus?.clearFocus()
    }

    /**
     * Helper method to hide RecyclerView loading ProgressBar
     */
    fun hideLoading() {
        // requireView throws once the view is gone, so this must run while the view exists.
        val view: ProgressBar? = requireView().findViewById(new_pack_progress)
        if (view != null) {
            view.visibility = View.GONE
        }
    }

    /**
     * Insert the user pack into the database.
     *
     * @param pack `PackApi` model
     */
    fun insertUserPack(pack: PackApi) {
        // Marks the pack saved right after asking the view model to insert, so later changes go
        // through updates instead of a second insert.
        vm.insertUserPack(pack)
        isPackSaved = true
        requireContext().logEvent(NP_CREATED_PK)
    }

    /**
     * Insert a created sticker to user pack.
     *
     * @param sticker `StickerApi` model
     */
    fun insertUserSticker(sticker: StickerApi) {
        // Reached from AddStickerTask's detector callback once the sticker has its AI score.
        onPackUpdate()
        vm.insertUserSticker(sticker)
    }

    /**
     * Delete user pack whenever `onBack` is called
     * without any added sticker.
     */
    private fun onBack() {
        // A pack that was saved but holds no stickers is deleted on back, so leaving an empty new
        // pack keeps no empty row; an unsaved pack needs no cleanup.
        if (userPack.stickers.isEmpty() && isPackSaved) {
            deleteUserPack()
        }
        closeFragment()
    }

    /**
     * Sets pack last update time
     */
    private fun onPackUpdate() {
        // Sticker inserts, updates and deletes and pack updates pass through here, so updatedAt
        // tracks those edits and the share button is rebuilt for the current sticker count.
        userPack.pack.updatedAt = getTime()
        showShareButton()
    }

    /**
     * Removes pack Cover Image
     */
    private fun removeCover() {
        // Clearing the URL sends showCover to its no-cover branch; the pack is saved immediately.
        userPack.pack.coverFileURL = ""
        updateUserPack()

        val imageItemView = requireView().findViewById<LinearLayoutCompat>(new_pack_cover_item)
        if (imageItemView != null) {
            imageItemView.visibility = View.GONE
        }
    }

    /**
     * Sets pack Cover Image
     */
    fun setCover(sticker: StickerApi) {
        lifecycleScope.launch {
            // Launched on the lifecycle scope, so setCover returns before the cover is applied and
            // callers such as deleteSticker do not wait for it.
            SetCoverCoroutine(this@UserPackFragment, sticker)()
        }
    }

    private fun sharePack() {
        // Hiding the keyboard clears focus, which lets the name and description listeners save
        // pending edits.
        hideKeyboard()
        // The limit check uses the real sticker count; placeholder padding is added later in
        // ShareAdAction.
        checkShareToWhatsApp(userPack.stickers.size, ShareAdAction())
    }

    private fun showDeleteDialog() {
        // One dialog action only hides the keyboard; the other hides it, deletes the pack from the
        // database if it was saved, and then closes the screen either way.
        requireContext().showCustomDialog(R.string.dialog_delete_pack_title,
            R.string.dialog_delete_pack_message,
            { hideKeyboard() },
            {
                hideKeyboard()

                if (isPackSaved) {
                    deleteUserPack()
                }
                closeFragment()
            })
    }

    /**
     * Helper method to show loading on RecyclerView Stickers
     */
    private fun showLoading() {
        val view: ProgressBar? = requireView().findViewById(new_pack_progress)
        if (view != null) {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Display the pack share button when the pack has stickers,
     * otherwise hide it.
     */
    private fun showShareButton() {
        // With at least one sticker the sticker pack files and list JSON are rebuilt on the IO
        // dispatcher before the button is enabled; with none the button is hidden.
        if (userPack.stickers.size >= 1) {
            // Create the sticker pack files
            // then enable the share button
            lifecycleScope.launch {
                createStickerPack()
                enableShareButton()
            }
        } else {
            val buttonView = requireView().findViewById<LinearLayoutCompat>(new_pack_share_btn)
            if (buttonView != null) {
                buttonView.visibility = View.GONE
            }
        }
    }

    /**
     * Helper method to display
     * cover on expected image view
     *
     * Cover can be `user created` or `received from API`
     *
     * @param coverFile pack cover file (Optional).
     */
    suspend fun showCover(coverFile: File? = null) {
        // Switches to Main because it touches views, so callers may invoke it from IO code. A
        // local cover file takes priority over the stored URL, and it is loaded past Picasso's
        // memory and network caches so a rewritten file at the same path is not shown from an
        // older cached copy.
        withContext(Dispatchers.Main) {
            // Get image view
            // Try display cover image with Picasso
            // if the file doesn't exist display user pack cover URL
            val imageView = requireView().findViewById<AppCompatImageView>(new_pack_cover_image)
            if (imageView != null) {
                if (coverFile != null && coverFile.exists()) {
                    val builder = Picasso.get().load(coverFile)
                    builder.memoryPolicy(MemoryPolicy.NO_CACHE)
                    builder.networkPolicy(NetworkPolicy.NO_CACHE)
                    builder.into(imageView, null)


                    // Display cover container
                    val imageItemView = requireView().findViewById<LinearLayoutCompat>(new_pack_cover_item)
                    if (imageItemView != null) {
                        imageItemView.visibility = View.VISIBLE
                    }
                } else {
                    // Check if user model has cover image
                    // if file not found
                    if (userPack.pack.coverFileURL.isNotBlank()) {
                        // Used when no file is given or it is missing: the stored URL is loaded
                        // with an animated placeholder shown meanwhile.
                        val uri: Uri = Uri.parse(userPack.pack.coverFileURL)
                        val builder = Picasso.get().load(uri)
                        builder.placeholder(R.drawable.ic_loading_animated)
                        builder.into(imageView, null)

                        // Display cover container
                        val imageItemView = requireView().findViewById<LinearLayoutCompat>(new_pack_cover_item)
                        if (imageItemView != null) {
                            imageItemView.visibility = View.VISIBLE
                        }
                    } else {
                        // No cover is defined

                        // Hide cover container
                        val imageItemView = requireView().findViewById<LinearLayoutCompat>(new_pack_cover_item)
                        if (imageItemView != null) {
                            imageItemView.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    private fun showSync() {
        // Any pending hide is cancelled first, so a banner shown again is not hidden by an earlier
        // timer.
        syncHandler.removeCallbacks(syncRunnable)

        // Three states: running shows the animated icon and syncing text, done shows the done icon
        // and schedules syncRunnable to hide the banner after 3000 ms, and neither hides it at
        // once.
        if (isSyncRunning) {
            val buttonIcon = requireView().findViewById<AppCompatImageView>(new_pack_sync_icon)
            if (buttonIcon != null) {
                buttonIcon.setImageResource(R.drawable.ic_syncing_animated)
            }

            val buttonText = requireView().findViewById<AppCompatTextView>(new_pack_sync_text)
            if (buttonText != null) {
                buttonText.text = getString(R.string.syncing_stickers)
            }

            val buttonView = requireView().findViewById<LinearLayoutCompat>(new_pack_sync_status)
            if (buttonView != null) {
                buttonView.visibility = View.VISIBLE
            }
        } else if (isSyncDone) {
            val buttonIcon = requireView().findViewById<AppCompatImageView>(new_pack_sync_icon)
            if (buttonIcon != null) {
                buttonIcon.setImageResource(R.drawable.ic_sync_done)
            }

            val buttonText = requireView().findViewById<AppCompatTextView>(new_pack_sync_text)
            if (buttonText != null) {
                buttonText.text = getString(R.string.syncing_done)
            }

            val buttonView =
                requireView().findViewById<LinearLayoutCompat>(new_pack_sync_status)
            if (buttonView != null) {
                buttonView.visibility = View.VISIBLE
                syncHandler.postDelayed(syncRunnable, 3000)
            }
        } else {
            val buttonView = requireView().findViewById<LinearLayoutCompat>(new_pack_sync_status)
            if (buttonView != null) buttonView.visibility =
                View.GONE
        }
    }

    /**
     * Whenever the user update a created sticker
     * the editor return the edited sticker to this method
     *
     * @param editStickerByteArray edited sticker sticker byte array
     */
    private fun updateSticker(editStickerByteArray: ByteArray?) {
        lifecycleScope.launch {
            UpdateStickerTask(editStickerByteArray).run()
        }
    }

    /**
     * Update user pack when triggered
     * by different methods.
     */
    fun updateUserPack() {
        onPackUpdate()
        vm.updateUserPack(userPack.pack)
        isPackSaved = true
    }

    /**
     * Update a created sticker.
     *
     * @param sticker `StickerApi` model
     */
    fun updateUserSticker(sticker: StickerApi) {
        onPackUpdate()
        vm.updateUserSticker(sticker)
    }

    /**
     * Reads stickerPack, so it must run after createStickerPack or createFakeStickerPack has set
     * it. Without the app installed the share button is hidden and an indefinite snackbar explains
     * why; when installed, a pack whose identifier is already whitelisted gets a toast instead of
     * a re-enabled button.
     */
    override suspend fun checkPack() {
        withContext(Dispatchers.Main) {
            if (!WhatsAppHelper.hasWhatsAppInstalled(requireContext())) {
                val buttonView = requireView().findViewById<LinearLayoutCompat>(new_pack_share_btn)
                if (buttonView != null) {
                    buttonView.visibility = View.GONE
                }

                val parentLayout = requireView().findViewById<ConstraintLayout>(new_pack_main)
                if (parentLayout != null) {
                    val snackbar = Snackbar.make(parentLayout, R.string.whatsapp_error, Snackbar.LENGTH_INDEFINITE)
                    snackbar.show()
                }
            } else {
                if (WhatsAppHelper.isWhitelisted(requireContext(), stickerPack.identifier)) {
                    Toast.makeText(requireContext(), R.string.details_pack_already_added, Toast.LENGTH_LONG).show()
                } else {
                    enableShareButton()
                }
            }
        }
    }

    /**
     * Only sizes 1 and 2 are padded, and that result overwrites stickerPack and the list JSON; for
     * 0 or for 3 and more nothing is rebuilt here and the stickerPack from createStickerPack
     * stays. For example 1 real sticker gets two placeholders and 2 get one, giving 3 either way.
     */
    suspend fun createFakeStickerPack() {
        withContext(Dispatchers.IO) {
            // Packs with 1 or 2 stickers are padded
            // with placeholder stickers up to 3.
            val userPackSize = userPack.stickers.size
            if (1 <= userPackSize && 2 >= userPackSize) {
                // Clone user pack stickers list
                // then add defaults until it match 3 size
                val stickers = mutableListOf<StickerApi>()
                stickers.addAll(userPack.stickers)

                if (userPackSize == 1) {
                    // Add 2 stickers to complete 3
                    addFakeSticker(stickers)
                    addFakeSticker(stickers)
                } else {
                    // Add 1 sticker to complete 3
                    addFakeSticker(stickers)
                }

                // Built from the padded copy, so userPack.stickers and the grid still hold only
                // real stickers.
                stickerPack = StickerPackCreator.createStickerPack(userPack.pack, stickers, getRootPath())
                StickerPackCreator.createStickerPackListJson(stickerPack, StickerFiles.getFilesPath())
            }
        }
    }

    /**
     * Creates the sticker pack from the user pack
     * and writes the sticker pack list JSON.
     */
    suspend fun createStickerPack() {
        withContext(Dispatchers.IO) {
            // Overwrites stickerPack with the current real stickers; both steps write files, which
            // is why they run on IO.
            stickerPack = StickerPackCreator.createStickerPack(userPack.pack, userPack.stickers, getRootPath())
            StickerPackCreator.createStickerPackListJson(stickerPack, StickerFiles.getFilesPath())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // Results other than RESULT_OK, such as a cancelled editor, and results without the
        // editor_image extra are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> { // Create new sticker
                    if (resultData != null && resultData.hasExtra("editor_image")) {
                        addSticker(resultData.getByteArrayExtra("editor_image"))
                    }
                }
                2 -> { // Update created sticker
                    if (resultData != null && resultData.hasExtra("editor_image")) {
                        updateSticker(resultData.getByteArrayExtra("editor_image"))
                    }
                }
            }
        }
    }

    /**
     * Starts the editor with request code 1, so its result is routed to addSticker through
     * onActivityResult.
     */
    override fun onCreateSticker() {
        hideKeyboard()
        AdManager.showInterstitialAd {
            startActivityForResult(Intent(requireContext(), EditorMainActivity::class.java), 1)
        }

        requireContext().logEvent(NP_CL_NEW_STK)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile_new_pack, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cleanup shares one try, so an exception such as vm never having been initialised is
        // logged instead of crashing.
        try {
            // Cancel current executed Coroutine
            lifecycleScope.cancel()

            // Live Data - Observers
            vm.syncInfo.removeObserver(syncObserver)

            //Pending handler actions cleaning
            syncHandler.removeCallbacks(syncRunnable)
        } catch (ex: Exception) {
            Log.d(UserPackFragment::class.java.simpleName, ex.toString())
        }
    }

    /**
     * Each of the three options gets a listener bound to this sticker; the trailing lambda passed
     * to the dialog only hides the keyboard.
     */
    override fun onStickerSelected(sticker: StickerApi) {
        try {
            // context is null when the fragment is detached, in which case no dialog is shown and
            // nothing is logged.
            val context = context
            if (context != null) {
                context.userStickerOptionDialog(
                    EditStickerClickListener(context, sticker),
                    DeleteStickerClickListener(context, sticker),
                    SetCoverClickListener(context, sticker)
                ) {
                    hideKeyboard()
                }

                context.logEvent(NP_CL_STK)
            }
        } catch (ex: Exception) {
            Log.d(UserPackFragment::class.java.simpleName, ex.toString())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Show RecyclerView Stickers loading
        showLoading()

        // Initialize input method manager
        imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Initialize view model
        vm = defaultViewModelProviderFactory.create(UserApiViewModel::class.java)
        // Observed with the view lifecycle, so updates stop with the view; onDestroy also removes
        // the observer.
        vm.syncInfo.observe(viewLifecycleOwner, syncObserver)

        // Initialize variables
        userPack = userPackModel ?: initUserPack()
        // The adapter shares userPack.stickers, so any change to that list must be followed by
        // notifyDataSetChanged.
        stickersAdapter = StickerAdapter(userPack.stickers, this)

        // Read before the launch: onViewCreated clears the pending sticker once it is handed on
        val hasNewSticker = newSticker != null

        // Initialize packages Stickers optimized images
        lifecycleScope.launch {
            BitmapUtility.generateStickersImageFile(getRootPath(), userPack.stickers)

            // Display user pack cover
            // when the pack has stickers
            // or no new sticker was created
            if (userPack.stickers.isNotEmpty() || !hasNewSticker) {
                // For example a brand-new pack opened with a new sticker skips this, and
                // AddStickerTask sets the cover from that first sticker instead.
                showCover(StickerFiles.getPackCoverFile(userPack.pack))
            }
        }

        // Return Back to previous screen
        // if press `Pack Back` button
        val newPackBackBtnView = requireView().findViewById<AppCompatImageView>(new_pack_back_btn)
        // onBack may delete an empty saved pack before closing the screen.
        newPackBackBtnView.setOnClickListener {
            hideKeyboard()
            onBack()
        }

        // Display delete dialog
        // when `pack delete` button is pressed
        val newPackDeleteBtnView = requireView().findViewById<AppCompatImageView>(new_pack_delete_btn)
        newPackDeleteBtnView.setOnClickListener {
            hideKeyboard()
            showDeleteDialog()
        }

        // Set status switch view values
        val status = requireView().findViewById<SwitchCompat>(new_pack_privacy_switch)

        val statusPrivate = getString(R.string.pack_private)
        val statusPublic = getString(R.string.pack_public)

        val currentStatus = userPack.pack.userStatus
        // 'default' is the status initUserPack gives a new pack and is shown like public,
        // unchecked; any other value leaves the switch as inflated.
        when (currentStatus) {
            "public" -> {
                status.text = statusPublic
                status.isChecked = false
            }
            "private" -> {
                status.text = statusPrivate
                status.isChecked = true
            }
            "default" -> {
                status.text = statusPublic
                status.isChecked = false
            }
        }
        status.setOnClickListener(PackStatusToggleListener(status, statusPublic, statusPrivate))

        // Set name value
        val nameValueView = requireView().findViewById<TextInputEditText>(new_pack_name_value)
        // The stored name is set before the watcher is attached, so loading it does not count as a
        // change.
        nameValueView.setText(userPack.pack.name)
        nameValueView.addTextChangedListener(PackNameTextWatcher(nameValueView))
        nameValueView.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && hasNameChange) {
                hasNameChange = false
                updateUserPack()
            }
        }

        // Set description value
        val descValueView = requireView().findViewById<TextInputEditText>(new_pack_desc_value)
        // Set before the watcher is attached, so loading the stored description does not count as
        // a change.
        descValueView.setText(userPack.pack.description)
        descValueView.addTextChangedListener(DescriptionTextWatcher(descValueView, this))
        // The keyboard's Done action only hides it; the focus loss that follows is what saves the
        // description.
        descValueView.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard()
                handled = true
            }
            handled
        }
        descValueView.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && hasDescriptionChange) {
                hasDescriptionChange = false
                updateUserPack()
            }
        }

        // Listen for global layout of the RecyclerView
        // so its layout values are computed when it is displayed.
        val stickersRecyclerView = requireView().findViewById<RecyclerView>(new_pack_stickers_grid)
        stickersRecyclerView.adapter = stickersAdapter

        layoutListener = GridSpanLayoutListener(stickersRecyclerView, this)
        stickersRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        // Share user pack to WhatsApp
        val buttonView = requireView().findViewById<LinearLayoutCompat>(new_pack_share_btn)
        buttonView.setOnClickListener {
            sharePack()
        }

        // Check Pack information
        // like published user name
        checkPackInfo()

        // Whenever the user update or create a sticker
        // the `editor_image` image byte array is returned
        // and added to or updated in the pack
        if (editedSticker != null) {
            // A pending editedSticker means the editor returned an edit, so the bytes replace that
            // sticker; otherwise they are added as new. The array is passed into the task before
            // newSticker is cleared below, and a null array only hides the loading indicator in
            // either task.
            updateSticker(newSticker)
        } else {
            addSticker(newSticker)
        }
        // Handed on once, so a recreated view does not add the same sticker again
        newSticker = null

        // Runs with the stickers loaded so far; the tasks started above call onPackUpdate again as
        // they save.
        showShareButton()

        // A null pack name is logged as an empty value.
        requireActivity().logEvent(NP_PR, LogParam(PARAM_ID, userPack.pack.packId), LogParam(PARAM_NAME, userPack.pack.name ?: ""))
    }

    /**
     * Monitor Sync `Live Data`
     */
    private val syncObserver: Observer<List<WorkInfo>> = object : Observer<List<WorkInfo>> {
        // Trace: a list with a RUNNING worker flips to running and shows the syncing banner; a
        // later list with none flips to done, whose banner hides after 3000 ms; a list without
        // running workers while idle leaves both flags false and hides the banner.
        override fun onChanged(workInfoList: List<WorkInfo>) {
            // This local records whether any worker is RUNNING in this
            // update, while the field keeps the previous state.
            var hasRunningWorker = false
            for (workInfo in workInfoList) {
                if (workInfo.state == WorkInfo.State.RUNNING) {
                    // Only the transition into running sets flags and calls showSync here, so
                    // several running workers in one list trigger it once.
                    if (!isSyncRunning) {
                        isSyncRunning = true
                        isSyncDone = false
                        showSync()
                    }
                    // Show Sync Status
                    // When a worker is running
                    hasRunningWorker = true
                }
            }
            if (!hasRunningWorker && isSyncRunning) {
                isSyncRunning = false
                isSyncDone = true
            }
            // Called on every update, including right after the transition call above, so the
            // banner matches the final flags.
            showSync()
        }
    }

    /**
     * Hide Pack sync status if any
     */
    private val syncRunnable = Runnable {
        // Only a done state is hidden; if a new sync began meanwhile, isSyncDone is already false
        // and the banner stays.
        if (isSyncDone) {
            isSyncDone = false

            val statusView = requireView().findViewById<LinearLayoutCompat>(new_pack_sync_status)
            statusView?.visibility = View.GONE
        }
    }

    /**
     * The dialog action that does nothing.
     */
    internal object NoOpClickListener : View.OnClickListener {

        override fun onClick(view: View?) {
        }
    }

    /**
     * Adapts a plain function to a click listener so it can be passed to showCustomDialog.
     */
    internal class FunctionClickListener(private val function: () -> Unit) :
        View.OnClickListener {

        override fun onClick(view: View?) {
            function.invoke()
        }
    }

    /**
     * Passed to checkShareToWhatsApp as the share callback. Inside the ad callback, a pack with 1
     * or 2 stickers is padded, then handed to addStickerPackToWhatsApp by identifier and name; any
     * exception is only logged.
     */
    internal inner class ShareAdAction : () -> Unit {

        override fun invoke() {

            AdManager.showInterstitialAd {
                lifecycleScope.launch {
                    try {

                        // Padding replaces stickerPack only for 1 or 2 stickers; otherwise the one
                        // built by createStickerPack is shared.
                        createFakeStickerPack()
                        addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name)

                        requireContext().logEvent(NP_CL_DOWNLOAD)

                    } catch (e: Exception) {
                        Log.d(this@UserPackFragment.javaClass.simpleName, e.toString())
                    }
                }
            }
        }
    }

    /**
     * Bound to one sticker when the option dialog opens, so the edit targets that sticker.
     */
    internal inner class EditStickerClickListener(
        private val ctx: Context,
        private val sticker: StickerApi
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            hideKeyboard()
            editSticker(sticker)
            ctx.logEvent(NP_CL_STK_EDIT)
        }
    }

    /**
     * Deleting updates the list, the cover and the database through deleteSticker.
     */
    internal inner class DeleteStickerClickListener(
        private val ctx: Context,
        private val sticker: StickerApi
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            hideKeyboard()
            deleteSticker(sticker)
            ctx.logEvent(NP_CL_STK_DEL)
        }
    }

    /**
     * The cover change is logged at click time, while applying it runs later on the lifecycle
     * scope.
     */
    internal inner class SetCoverClickListener(
        private val ctx: Context,
        private val sticker: StickerApi
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            hideKeyboard()
            setCover(sticker)
            ctx.logEvent(NP_CL_STK_COVER)
        }
    }

    /**
     * The next state is taken from the model, not the switch, so label and check follow the stored
     * value; checked means private.
     */
    internal inner class PackStatusToggleListener(
        private val toggle: SwitchCompat,
        private val publicLabel: String,
        private val privateLabel: String
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // "public" and "default" switch to private, "private" switches to public
            when (userPack.pack.userStatus) {
                "public" -> {
                    toggle.text = privateLabel
                    userPack.pack.userStatus = "private"
                    toggle.isChecked = true
                }

                "private" -> {
                    toggle.text = publicLabel
                    userPack.pack.userStatus = "public"
                    toggle.isChecked = false
                }

                "default" -> {
                    toggle.text = privateLabel
                    userPack.pack.userStatus = "private"
                    toggle.isChecked = true
                }
            }

            // An unsaved pack keeps the new status only in the model object, which later inserts
            // and updates pass whole.
            if (isPackSaved) {
                vm.updatePackUserStatus(userPack.pack)
            }
        }
    }

    /**
     * Copies the field's text into the model on every edit; the database write waits for focus
     * loss.
     */
    internal inner class PackNameTextWatcher(private val textInput: TextInputEditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable) {
            userPack.pack.name = textInput.text.toString()
            hasNameChange = true
        }
    }

    /**
     * Gives the sticker a fresh uid and writes the bytes to a file named by that uid in the pack
     * folder on IO. The first sticker of an empty pack also becomes the cover. The database write
     * happens in the detector callback, inserting the pack first if unsaved, while the in-memory
     * list and grid are updated after the IO block returns.
     */
    internal inner class AddStickerTask(private val byteArray: ByteArray?) {

        suspend fun run() {

            // Null means the editor returned nothing usable, so only the loading indicator is
            // hidden.
            if (byteArray == null) {
                hideLoading()
                return
            }

            val sticker = StickerApi().also {
                it.packUid = userPack.pack.packId
                it.uid = UUID.randomUUID().toString()
                it.updatedAt = getTime()
            }

            withContext(Dispatchers.IO) {
                val file = File(getRootPath(), "${sticker.uid}.webp")
                // With a random uid the file is new, so this branch normally runs.
                if (!file.exists()) {
                    file.createNewFile()
                    val outputStream = FileOutputStream(file)
                    outputStream.write(byteArray)
                    outputStream.close()
                }

                // Checked before the sticker is added to the list below, so empty here means this
                // is the pack's first sticker.
                if (userPack.stickers.isEmpty()) setCover(sticker)

                // The sticker is stored once its AI score is known
                BitmapFactory.decodeFile(file.path).also { bitmap ->
                    NsfwDetector.isNSFW(bitmap) { _, aiScore ->
                        sticker.aiScore = aiScore
                        if (!isPackSaved) insertUserPack(userPack.pack)
                        insertUserSticker(sticker)
                    }
                }

            }

            // The grid refresh must follow, because the adapter holds this same list.
            userPack.stickers.add(sticker)
            stickersAdapter.notifyDataSetChanged()

            // Cleared so the same bytes are not added again.
            newSticker = null
            hideLoading()

            requireContext().logEvent(NP_ADDED_STK)
            requireActivity().showRatingDialog("User Pack - Create Sticker")
        }
    }

    /**
     * Overwrites the file of the sticker held in editedSticker with the editor's bytes, keeping
     * its uid so the file name and database row stay the same. The old file is deleted and
     * recreated before writing. The database update happens in the detector callback with the new
     * AI score, and any exception is only logged.
     */
    internal inner class UpdateStickerTask(private val byteArray: ByteArray?) {

        suspend fun run() {
            try {
                if (byteArray == null) {
                    hideLoading()
                    return
                }

                // Set by editSticker before the editor opened; its uid names the file that is
                // rewritten.
                val sticker = editedSticker!!
                sticker.updatedAt = getTime()

                withContext(Dispatchers.IO) {
                    val file = File(getRootPath(), "${sticker.uid}.webp")
                    if (file.exists()) file.delete()
                    file.createNewFile()

                    val outputStream = FileOutputStream(file)
                    outputStream.write(byteArray)
                    outputStream.close()

                    BitmapFactory.decodeFile(file.path).also { bitmap ->
                        NsfwDetector.isNSFW(bitmap) { _, aiScore ->
                            sticker.aiScore = aiScore
                            updateUserSticker(sticker)
                        }
                    }
                }

                stickersAdapter.notifyDataSetChanged()

                newSticker = null
                // Both pending fields are cleared so a recreated view treats the next editor
                // result as new input.
                editedSticker = null
                hideLoading()

            } catch (e: Exception) {
                Log.d(this@UserPackFragment.javaClass.simpleName, e.toString())
            }
        }
    }

    /**
     * These fields hand input from newInstance to the fragment instance and outlive view and
     * fragment recreation, acting as single pending slots shared by every instance.
     */
    companion object {

        /**
         * Resource used to store user created sticker pack model
         */
        private var userPackModel: UserPackApiModel? = null

        /**
         * Resource used to store newly created sticker
         */
        private var newSticker: ByteArray? = null

        /**
         *  Resource used to store edited sticker
         *  which is used to compare an updated sticker with user package list
         */
        private var editedSticker: StickerApi? = null

        /**
         * Whether the user pack is saved in the database
         */
        var isPackSaved = false

        /**
         * A new pack gets a random packId, the current time and the 'default' status, which the
         * switch shows as public.
         */
        private fun initUserPack(): UserPackApiModel {
            val pack = UserPackApiModel()
            pack.pack.packId = UUID.randomUUID().toString()
            pack.pack.updatedAt = getTime()
            pack.pack.userStatus = "default"

            return pack
        }

        /**
         * Must be called before the fragment is shown, because onViewCreated reads the fields set
         * here. A null pack marks the pack unsaved and builds a new one, so userPackModel is
         * non-null after this call.
         */
        fun newInstance(pack: UserPackApiModel?, sticker: ByteArray?): UserPackFragment {
            userPackModel =
                if (pack != null) {
                    isPackSaved = true
                    pack
                } else {
                    // No pack is found
                    isPackSaved = false
                    initUserPack()
                }

            newSticker = sticker
            // Clearing editedSticker makes onViewCreated add the passed sticker as new rather than
            // treat it as an edit.
            editedSticker = null

            return UserPackFragment()
        }
    }
}

package app.profile.fragment

import android.content.Context
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import app.ads.AdManager
import app.ads.getTime
import app.ads.logEvent
import app.ads.showRatingDialog
import app.image.filter.NsfwDetector
import com.dravevex.stickers.api.database.entity.StickerApi
import com.google.android.material.textfield.TextInputEditText
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserPackFragment {





    internal object NoOpClickListener : View.OnClickListener {

        override fun onClick(p0: View?) {
        }
    }

    internal class FunctionClickListener(private val function: () -> Unit) :
        View.OnClickListener {

        override fun onClick(p0: View?) {
            function.invoke()
        }
    }

    /**
     * This is a plain function so it can be passed to FunctionClickListener.
     */
    internal inner class ShareAdAction : () -> Unit {

        override fun invoke() {

            // All the work waits for the ad callback; any failure is only logged.
            AdManager.showInterstitialAd {
                lifecycleScope.launch {
                    try {

                        createFakeStickerPack()
                        addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name)

                        requireContext().logEvent("newpack_cl_download")

                    } catch (e: Exception) {
                        Log.d(this@UserPackFragment.javaClass.simpleName, e.toString())
                    }
                }
            }
        }
    }

    internal inner class EditStickerClickListener(
        private val ctx: Context,
        private val sticker: StickerApi
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            hideKeyboard()
            editSticker(sticker)
            ctx.logEvent("newpack_cl_sticker_edit")
        }
    }

    internal inner class DeleteStickerClickListener(
        private val ctx: Context,
        private val sticker: StickerApi
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            hideKeyboard()
            deleteSticker(sticker)
            ctx.logEvent("newpack_cl_sticker_delete")
        }
    }

    internal inner class SetCoverClickListener(
        private val ctx: Context,
        private val sticker: StickerApi
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            hideKeyboard()
            setCover(sticker)
            ctx.logEvent("newpack_cl_sticker_cover")
        }
    }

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
                    // isChecked is true for private and false for public.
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

            // For a pack not yet saved, the new status stays only on userPack.pack.
            if (isPackSaved) {
                vm.updatePackUserStatus(userPack.pack)
            }
        }
    }

    internal inner class PackNameTextWatcher(private val textInput: TextInputEditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable) {
            userPack.pack.name = textInput.text.toString()
            // This is set on every edit, even when the text ends up as it was.
            hasNameChange = true
        }
    }

    internal inner class AddStickerTask(private val byteArray: ByteArray?) {

        suspend fun run() {

            // Null bytes store nothing; the loading state is just cleared.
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
                val file = File(rootPath, "${sticker.uid}.webp")
                // The name comes from a fresh random uid, so the file is new; if it already
                // exists, its bytes are left as they are.
                if (!file.exists()) {
                    file.createNewFile()
                    val outputStream = FileOutputStream(file)
                    outputStream.write(byteArray)
                    outputStream.close()
                }

                // userPack.stickers does not yet hold this sticker, so only the first sticker of
                // an empty pack becomes the cover.
                if (userPack.stickers.isEmpty()) setCover(sticker)

                // The sticker is stored once its AI score is known
                BitmapFactory.decodeFile(file.path).also { bitmap ->
                    NsfwDetector.isNSFW(bitmap) { _, aiScore ->
                        sticker.aiScore = aiScore
                        // The pack row is written only while the pack is unsaved, and before its
                        // first sticker, so the sticker is never stored without its pack.
                        if (!isPackSaved) insertUserPack(userPack.pack)
                        insertUserSticker(sticker)
                    }
                }

            }

            // The list is changed after the IO block, back on the caller's context, and only then
            // is the adapter refreshed.
            userPack.stickers.add(sticker)
            stickersAdapter.notifyDataSetChanged()

            // Clearing this ends the pending sticker once its bytes are handled.
            newSticker = null
            hideLoading()

            requireContext().logEvent("newpack_added_sticker")
            requireActivity().showRatingDialog("User Pack - Create Sticker")
        }
    }

    internal inner class UpdateStickerTask(private val byteArray: ByteArray?) {

        suspend fun run() {
            try {
                if (byteArray == null) {
                    hideLoading()
                    return
                }

                // If no sticker is being edited, this throws; the catch below only logs it.
                val sticker = editSticker!!
                sticker.updatedAt = getTime()

                withContext(Dispatchers.IO) {
                    val file = File(rootPath, "${sticker.uid}.webp")
                    // The file keeps the sticker's uid as its name, so anything that points at it
                    // sees the new bytes without a path change.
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
                hideLoading()

            } catch (e: Exception) {
                Log.d(this@UserPackFragment.javaClass.simpleName, e.toString())
            }
        }
    }
}

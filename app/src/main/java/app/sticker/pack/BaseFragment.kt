/*
 * Starts the add-sticker-pack intent from a fragment and reacts to its result.
 * addStickerPackToWhatsApp records the pack name, picks a target app from two whitelist checks and
 * launches the intent with request code ADD_PACK. onActivityResult matches that code and logs a
 * canceled, error or download event under the stored name. On success it also launches the
 * subclass's checkPack in the fragment's lifecycle scope and shows the rating dialog.
 */
package app.sticker.pack

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ads.logNameEvent
import app.ads.showRatingDialog
import app.ads.PK_DL_CANCELED
import app.ads.PK_DL_ERROR
import app.ads.PK_DL_PACK
import app.sticker.pack.AddStickerPackActivity.Companion.ADD_PACK
import app.sticker.pack.AddStickerPackActivity.Companion.EXTRA_STICKER_PACK_AUTHORITY
import app.sticker.pack.AddStickerPackActivity.Companion.EXTRA_STICKER_PACK_ID
import app.sticker.pack.AddStickerPackActivity.Companion.EXTRA_STICKER_PACK_NAME
import com.dravevex.stickers.R
import kotlinx.coroutines.launch

/**
 * The fragment twin of AddStickerPackActivity: starts the intent that adds a sticker pack to
 * WhatsApp from the fragment, and handles its result.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Kept between the launch and onActivityResult so the result events are logged under the pack
     * that was sent. It is empty until the first call.
     */
    var packName: String = ""

    fun addStickerPackToWhatsApp(identifier: String, stickerPackName: String) {
        packName = stickerPackName
        val context = requireContext()
        try {
            if (!WhatsAppHelper.hasWhatsAppInstalled(context)) {
                Toast.makeText(context, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
                return
            }
            val intent = Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK")
                .putExtra(EXTRA_STICKER_PACK_ID, identifier)
                .putExtra(EXTRA_STICKER_PACK_AUTHORITY, StickerContentProvider.AUTHORITY)
                .putExtra(EXTRA_STICKER_PACK_NAME, stickerPackName)
            // Four cases follow. If neither app lists the pack, a chooser opens. If only the
            // business app lists it, the intent targets com.whatsapp; if only the consumer app
            // lists it, it targets com.whatsapp.w4b. If both list it, the prompt toast shows.
            val isWhitelistedFromConsumerWhatsApp = WhatsAppHelper.isStickerPackWhitelistedInWhatsAppConsumer(context, identifier)
            val isWhitelistedFromSmbWhatsApp = WhatsAppHelper.isStickerPackWhitelistedInWhatsAppSmb(context, identifier)
            when {
                !isWhitelistedFromConsumerWhatsApp && !isWhitelistedFromSmbWhatsApp ->
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.add_to_whatsapp)), ADD_PACK)
                !isWhitelistedFromConsumerWhatsApp -> startActivityForResult(intent.setPackage("com.whatsapp"), ADD_PACK)
                !isWhitelistedFromSmbWhatsApp -> startActivityForResult(intent.setPackage("com.whatsapp.w4b"), ADD_PACK)
                else -> Toast.makeText(context, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // ActivityNotFoundException and failed checks end in the same prompt toast.
            Toast.makeText(context, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
            Log.e(javaClass.simpleName, "error adding sticker pack to WhatsApp", e)
        }
    }

    /**
     * Launched on lifecycleScope after a successful add, so it is cancelled if the fragment's
     * lifecycle is destroyed first.
     */
    abstract suspend fun checkPack()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes get only the super call.
        if (requestCode != ADD_PACK) return
        if (resultCode == Activity.RESULT_CANCELED) {
            // Canceled with data means WhatsApp rejected the pack; without data the user backed out.
            if (data != null) {
                data.getStringExtra("validation_error")?.let {
                    Log.e(javaClass.simpleName, "Validation failed:$it")
                }
                AddStickerPackActivity.UpdateWhatsAppDialogFragment().show(parentFragmentManager, "sticker_pack_not_added")
                requireContext().logNameEvent(PK_DL_ERROR, packName)
            } else {
                requireContext().logNameEvent(PK_DL_CANCELED, packName)
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // checkPack runs asynchronously; the download event and rating dialog below do not
            // wait for it.
            lifecycleScope.launch {
                checkPack()
            }
            requireContext().logNameEvent(PK_DL_PACK, packName)
            requireContext().showRatingDialog("Pack - Download to WhatsApp")
        }
    }
}

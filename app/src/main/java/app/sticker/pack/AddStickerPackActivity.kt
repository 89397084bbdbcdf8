/*
 * Asks WhatsApp to enable a sticker pack and handles what comes back, as an abstract base
 * activity. addStickerPackToWhatsApp checks which WhatsApp apps are installed and which already
 * have the pack whitelisted. It then sends the enable intent, either through a chooser or aimed at
 * one package, always with request code ADD_PACK. onActivityResult matches that code, logs an
 * event and shows either the update dialog or, on success, runs the subclass's checkPack and shows
 * the rating dialog. packName is set when the intent is built and read when the result arrives, so
 * results are logged under the last pack launched.
 */
package app.sticker.pack

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.ads.logNameEvent
import app.ads.showRatingDialog
import app.ads.PK_DL_CANCELED
import app.ads.PK_DL_ERROR
import app.ads.PK_DL_PACK
import app.colorpicker.LoadingActivity
import com.dravevex.stickers.R
import kotlinx.coroutines.launch

/**
 * This activity starts an intent to add the sticker pack to WhatsApp, and receives the result
 * to provide feedback depending on whether the pack was fully added, or if there was any error.
 */
abstract class AddStickerPackActivity : LoadingActivity() {

    /**
     * Empty until the first launch, and overwritten on each one, so only the most recent pack's
     * name reaches the result logging.
     */
    var packName: String = ""

    private fun createIntentToAddStickerPack(identifier: String, stickerPackName: String): Intent {
        packName = stickerPackName

        val intent = Intent()

        // WhatsApp handles this action, and the extras tell it the pack id, the content provider
        // authority to query the pack from, and the pack name.
        intent.action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"

        intent.putExtra(EXTRA_STICKER_PACK_ID, identifier)
        intent.putExtra(EXTRA_STICKER_PACK_AUTHORITY, StickerContentProvider.AUTHORITY)
        intent.putExtra(EXTRA_STICKER_PACK_NAME, stickerPackName)

        return intent
    }

    private fun launchIntentToAddPackToChooser(identifier: String, stickerPackName: String) {
        val intent = createIntentToAddStickerPack(identifier, stickerPackName)
        try {
            // A chooser lets the user pick a WhatsApp app when neither has the pack yet; if
            // nothing can handle the intent, the same update prompt toast is shown.
            startActivityForResult(
                Intent.createChooser(intent, getString(R.string.add_to_whatsapp)),
                ADD_PACK
            )
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
            Log.e(javaClass.simpleName, "error starting intent", e)
        }

    }

    private fun launchIntentToAddPackToSpecificPackage(identifier: String, stickerPackName: String, whatsAppPackage: String) {
        val intent = createIntentToAddStickerPack(identifier, stickerPackName)
        // Restricting the intent to one package means it only resolves in that app; if the app has
        // no handler, ActivityNotFoundException is caught below.
        intent.setPackage(whatsAppPackage)
        try {
            startActivityForResult(intent, ADD_PACK)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
            Log.e(javaClass.simpleName, "error starting intent", e)
        }

    }

    fun addStickerPackToWhatsApp(identifier: String, stickerPackName: String) {
        try {
            // Returns early when neither WhatsApp app is installed, so the whitelist checks only
            // run when at least one app is present.
            if (!WhatsAppHelper.isWhatsAppConsumerAppInstalled(packageManager) && !WhatsAppHelper.isWhatsAppSmbAppInstalled(packageManager)) {
                Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
                return
            }
            val isWhitelistedFromConsumerWhatsApp = WhatsAppHelper.isStickerPackWhitelistedInWhatsAppConsumer(this, identifier)
            val isWhitelistedFromSmbWhatsApp = WhatsAppHelper.isStickerPackWhitelistedInWhatsAppSmb(this, identifier)

            // Neither app whitelisted goes to the chooser; only the business app whitelisted
            // targets com.whatsapp; only the consumer app whitelisted targets com.whatsapp.w4b;
            // both whitelisted only shows the toast.
            if (!isWhitelistedFromConsumerWhatsApp && !isWhitelistedFromSmbWhatsApp) {
                launchIntentToAddPackToChooser(identifier, stickerPackName)
            } else if (!isWhitelistedFromConsumerWhatsApp) {
                launchIntentToAddPackToSpecificPackage(identifier, stickerPackName, "com.whatsapp")
            } else if (!isWhitelistedFromSmbWhatsApp) {
                launchIntentToAddPackToSpecificPackage(identifier, stickerPackName, "com.whatsapp.w4b")
            } else {
                Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
            Log.e(javaClass.simpleName, "error adding sticker pack to WhatsApp", e)
        }
    }

    /**
     * Invoked from onActivityResult inside lifecycleScope after WhatsApp reports success;
     * subclasses supply the work.
     */
    abstract suspend fun checkPack()

    class UpdateWhatsAppDialogFragment : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

            // activity!! throws if the fragment is not attached when the dialog is created.
            val builder = AlertDialog.Builder(activity!!)
            builder.setMessage(R.string.add_pack_fail_prompt_update_whatsapp)
            builder.setCancelable(true)
            builder.setPositiveButton(android.R.string.ok
            ) { _, _ -> dismiss() }

            builder.setNeutralButton(R.string.add_pack_fail_prompt_update_play_link) { _, _ -> launchWhatsAppPlayStorePage() }
            return builder.create()

        }

        private fun launchWhatsAppPlayStorePage() {
            val activity: Activity? = activity
            if (activity != null) {
                val packageManager = activity.packageManager

                val isConsumerWhatsAppInstalled = WhatsAppHelper.isPackageInstalled("com.whatsapp", packageManager)
                val isSmbWhatsAppInstalled = WhatsAppHelper.isPackageInstalled("com.whatsapp.w4b", packageManager)

                // With no else branch, nothing opens when neither WhatsApp app is installed; with
                // both installed, the developer page is shown instead of one app's page.
                when {
                    isConsumerWhatsAppInstalled && isSmbWhatsAppInstalled -> launchPlayStoreWithUri("https://play.google.com/store/apps/developer?id=WhatsApp+Inc.")
                    isConsumerWhatsAppInstalled -> launchPlayStoreWithUri("http://play.google.com/store/apps/details?id=" + "com.whatsapp")
                    isSmbWhatsAppInstalled -> launchPlayStoreWithUri("http://play.google.com/store/apps/details?id=" + "com.whatsapp.w4b")
                }
            }
        }

        private fun launchPlayStoreWithUri(uri: String) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(uri)
                // Pinning the Play Store package means the link is not offered to browsers;
                // without that app, ActivityNotFoundException leads to the toast.
                setPackage("com.android.vending")
            }
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.e(javaClass.simpleName, "error starting intent", e)
                Toast.makeText(activity, R.string.cannot_find_play_store, Toast.LENGTH_LONG).show()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_PACK) {
            // A cancel that carries data is treated as a WhatsApp error, which logs any
            // validation_error and shows the update dialog; a cancel without data is logged as a
            // user cancel.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    val validationError = data.getStringExtra("validation_error")
                    validationError?.let {
                        Log.e(javaClass.simpleName, "Validation failed:$it")
                    }

                    val fragment = UpdateWhatsAppDialogFragment()
                    fragment.show(supportFragmentManager, "sticker_pack_not_added")

                    logNameEvent(PK_DL_ERROR, packName)
                } else {
                    logNameEvent(PK_DL_CANCELED, packName)
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // checkPack runs in a coroutine, so the logging and rating dialog below do not
                // wait for it to finish.
                lifecycleScope.launch {
                    checkPack()
                }

                logNameEvent(PK_DL_PACK, packName)

                showRatingDialog("Pack - Download to WhatsApp")
            }
        }
    }

    companion object {
        const val EXTRA_STICKER_PACK_ID = "sticker_pack_id"
        const val EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority"
        const val EXTRA_STICKER_PACK_NAME = "sticker_pack_name"
        /**
         * Used as the request code by both launch methods and matched in onActivityResult.
         */
        const val ADD_PACK = 200
    }
}

/*
 * Answers whether the consumer or business WhatsApp app is installed and enabled, and whether each
 * installed app already holds a given pack. The per-app checks combine the install check with a
 * content-provider query, and isWhitelisted requires both apps to pass, so it is true when neither
 * app is installed.
 */
package app.sticker.pack

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Checks which WhatsApp apps are installed and whether they already hold a pack, through the
 * whitelist provider each WhatsApp app exposes.
 */
object WhatsAppHelper {

    private const val CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp"
    private const val SMB_WHATSAPP_PACKAGE_NAME = "com.whatsapp.w4b"
    private const val WHITELIST_PROVIDER = ".provider.sticker_whitelist_check"

    /**
     * An app that is installed but disabled counts as not installed, because the enabled flag is
     * what gets returned. A missing package throws NameNotFoundException, which gives false.
     */
    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            packageManager.getApplicationInfo(packageName, 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun isWhatsAppConsumerAppInstalled(packageManager: PackageManager) =
        isPackageInstalled(CONSUMER_WHATSAPP_PACKAGE_NAME, packageManager)

    fun isWhatsAppSmbAppInstalled(packageManager: PackageManager) =
        isPackageInstalled(SMB_WHATSAPP_PACKAGE_NAME, packageManager)

    fun hasWhatsAppInstalled(context: Context) =
        isWhatsAppConsumerAppInstalled(context.packageManager) || isWhatsAppSmbAppInstalled(context.packageManager)

    /**
     * A WhatsApp app that is not installed counts as holding the pack, so the add intent only
     * targets the apps that lack it.
     */
    fun isStickerPackWhitelistedInWhatsAppConsumer(context: Context, identifier: String) =
        !isWhatsAppConsumerAppInstalled(context.packageManager) ||
                isWhitelistedIn(context, CONSUMER_WHATSAPP_PACKAGE_NAME, identifier)

    fun isStickerPackWhitelistedInWhatsAppSmb(context: Context, identifier: String) =
        !isWhatsAppSmbAppInstalled(context.packageManager) ||
                isWhitelistedIn(context, SMB_WHATSAPP_PACKAGE_NAME, identifier)

    /**
     * True when every installed WhatsApp app holds the pack.
     */
    fun isWhitelisted(context: Context, identifier: String) =
        isStickerPackWhitelistedInWhatsAppConsumer(context, identifier) &&
                isStickerPackWhitelistedInWhatsAppSmb(context, identifier)

    private fun isWhitelistedIn(context: Context, whatsAppPackage: String, identifier: String): Boolean {
        val uri = Uri.Builder().scheme("content")
            .authority(whatsAppPackage + WHITELIST_PROVIDER)
            .appendPath("is_whitelisted")
            .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
            .appendQueryParameter("identifier", identifier)
            .build()
        // An app without the whitelist provider answers null: the pack counts as not added.
        context.contentResolver.query(uri, null, null, null, null)?.use {
            // Only a first row whose result column equals 1 means the pack is added. An empty
            // cursor falls through to false, and a cursor without the column throws
            // IllegalArgumentException. use closes the cursor on every path, including this early
            // return.
            if (it.moveToFirst()) return it.getInt(it.getColumnIndexOrThrow("result")) == 1
        }
        return false
    }
}

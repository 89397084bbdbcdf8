/*
 * Answers sticker-pack content queries by rereading a JSON pack list from the app's files
 * directory on every request and projecting it into MatrixCursors. The UriMatcher maps four path
 * shapes to codes, and query, getType and openAssetFile switch on those codes. openAssetFile
 * serves only files that the list names for the requested pack, opened read-only. Insert, update
 * and delete all throw, so the provider is read-only.
 */
package app.sticker.pack

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.dravevex.stickers.utils.wp.StickerPack
import com.dravevex.stickers.utils.wp.StickerPackInfo
import com.google.gson.Gson
import java.io.File
import java.io.FileNotFoundException

/**
 * Serves the packs listed in files/stickers_asset/contents.json (written by PackListJsonWriter)
 * and their files in files/stickers_asset/<identifier>/ to WhatsApp, in the URIs and columns of
 * its sticker-pack contract: metadata, metadata/<id>, stickers/<id>, stickers_asset/<id>/<file>.
 */
class StickerContentProvider : ContentProvider() {

    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(AUTHORITY, METADATA, METADATA_CODE)
        addURI(AUTHORITY, "$METADATA/*", METADATA_SINGLE_PACK_CODE)
        addURI(AUTHORITY, "$STICKERS/*", STICKERS_CODE)
        addURI(AUTHORITY, "$STICKERS_ASSET/*/*", STICKERS_ASSET_CODE)
    }

    /**
     * Nothing is loaded at creation; every call reads the pack list afresh.
     */
    override fun onCreate() = true

    private fun assetsFolder() = File(context!!.filesDir, STICKERS_ASSET)

    /**
     * contents.json is read on each call: the app rewrites it whenever a pack is prepared.
     */
    private fun getStickerPacks(): List<StickerPack> {
        val contentFile = File(assetsFolder(), "contents.json")
        if (!contentFile.exists()) return emptyList()
        // Gson returns null for empty file text; orEmpty turns that, or a null list, into no
        // packs.
        return Gson().fromJson(contentFile.readText(), StickerPackInfo::class.java)?.sticker_packs.orEmpty()
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        return when (matcher.match(uri)) {
            METADATA_CODE -> getPackInfo(getStickerPacks())
            // An unknown identifier yields a cursor with the columns and no rows rather than an
            // error, and the same holds for stickers/<id> below.
            METADATA_SINGLE_PACK_CODE -> getPackInfo(getStickerPacks().filter { it.identifier == uri.lastPathSegment })
            STICKERS_CODE -> getStickers(getStickerPacks().firstOrNull { it.identifier == uri.lastPathSegment })
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    private fun getPackInfo(packs: List<StickerPack>): Cursor {
        // The column order must match the value order in addRow below, because MatrixCursor pairs
        // them by position.
        val cursor = MatrixCursor(arrayOf(
            "sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon",
            "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
            "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers"
        ))
        packs.forEach {
            // avoidCache is sent as the integer 1 or 0 rather than as a boolean.
            cursor.addRow(arrayOf<Any>(
                it.identifier, it.name, it.publisher, it.trayImageFile,
                it.androidPlayStoreLink, it.iosAppStoreLink, it.publisherEmail,
                it.publisherWebsite, it.privacyPolicyWebsite,
                it.licenseAgreementWebsite, it.imageDataVersion, if (it.avoidCache) 1 else 0
            ))
        }
        // Every metadata cursor, including a single-pack one, registers on the metadata collection
        // URI, so one notifyChange on that URI refreshes all of them.
        cursor.setNotificationUri(context!!.contentResolver, Uri.parse("content://$AUTHORITY/$METADATA"))
        return cursor
    }

    private fun getStickers(pack: StickerPack?): Cursor {
        val cursor = MatrixCursor(arrayOf("sticker_file_name", "sticker_emoji"))
        pack?.stickers?.forEach {
            // A sticker's emojis are joined into one string with a comma between each pair.
            cursor.addRow(arrayOf<Any>(it.imageFileName, it.emojis.joinToString(",")))
        }
        return cursor
    }

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor {
        if (matcher.match(uri) != STICKERS_ASSET_CODE) throw FileNotFoundException("Not a sticker file: $uri")
        val segments = uri.pathSegments
        // The matcher guarantees exactly three segments here, so the last two are the identifier
        // and the file name.
        val identifier = segments[segments.size - 2]
        val fileName = segments[segments.size - 1]
        // Only the tray icon and the stickers a listed pack names are served.
        val pack = getStickerPacks().firstOrNull { it.identifier == identifier }
        // Only the tray icon or a listed sticker file passes. Any other name, or an unknown pack,
        // ends in FileNotFoundException before any file is opened.
        if (pack == null || (pack.trayImageFile != fileName && pack.stickers.none { it.imageFileName == fileName })) {
            throw FileNotFoundException("No such sticker file: $uri")
        }
        val file = File(File(assetsFolder(), identifier), fileName)
        val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        // Offset 0 with UNKNOWN_LENGTH hands out the whole file.
        return AssetFileDescriptor(descriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH)
    }

    override fun getType(uri: Uri): String? {
        return when (matcher.match(uri)) {
            METADATA_CODE -> "vnd.android.cursor.dir/vnd.$AUTHORITY.$METADATA"
            METADATA_SINGLE_PACK_CODE -> "vnd.android.cursor.item/vnd.$AUTHORITY.$METADATA"
            STICKERS_CODE -> "vnd.android.cursor.dir/vnd.$AUTHORITY.$STICKERS"
            // Only the extension decides: a name ending in .png is image/png, and every other file
            // is reported as image/webp.
            STICKERS_ASSET_CODE -> if (uri.lastPathSegment.orEmpty().endsWith(".png")) "image/png" else "image/webp"
            else -> null
        }
    }

    /**
     * The pack list changes only through the app's own file writes, so all three write entry
     * points throw.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("Not supported")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("Not supported")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("Not supported")

    companion object {
        // The matcher, the notification URI and the authority extra that BaseFragment puts in its
        // add-pack intent all use this value.
        const val AUTHORITY = "com.dravevex.stickers.stickercontentprovider"
        private const val METADATA = "metadata"
        private const val STICKERS = "stickers"
        private const val STICKERS_ASSET = "stickers_asset"
        private const val METADATA_CODE = 1
        private const val METADATA_SINGLE_PACK_CODE = 2
        private const val STICKERS_CODE = 3
        private const val STICKERS_ASSET_CODE = 4
    }
}

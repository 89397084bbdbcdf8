/*
 * Answers an add-pack request at once, with no confirmation screen, unlike WhatsApp, which shows
 * the pack and waits for the user to add or cancel it. Accepted packs live only in this object and
 * each install() clears them, while WhatsApp keeps them.
 */
package com.whatsapp

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.net.Uri
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for the WhatsApp app (a host we lack), for tests and the start harness under Robolectric
 * (test code only: compiled with the tests, never into the app). install() makes com.whatsapp an
 * installed package with its sticker whitelist provider; answer() takes the ENABLE_STICKER_PACK
 * request an activity started, reads the pack through the app's own content provider, checks it
 * (metadata, 3 to 30 stickers with their files, a 96x96 tray icon) and returns RESULT_OK, or
 * RESULT_CANCELED with "validation_error". Accepted packs answer the whitelist query.
 */
object WhatsApp {
    const val PACKAGE = "com.whatsapp"
    const val ACTION_ENABLE_STICKER_PACK = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"

    /** Accepted packs, as "<authority>/<identifier>". */
    val accepted = mutableSetOf<String>()

    fun install(context: Context) {
        accepted.clear()
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = PACKAGE
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE; enabled = true }
        })
        Robolectric.setupContentProvider(WhitelistProvider::class.java, "$PACKAGE.provider.sticker_whitelist_check")
    }

    /** Answers the last ENABLE_STICKER_PACK request of [activity]; returns the validation error, or null when added. */
    fun answer(activity: Activity): String? {
        val request = shadowOf(activity).nextStartedActivityForResult ?: error("no activity was started for a result")
        val intent = if (request.intent.action == Intent.ACTION_CHOOSER)
            request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else request.intent
        check(intent.action == ACTION_ENABLE_STICKER_PACK) { "not a sticker pack request: $intent" }
        val authority = intent.getStringExtra("sticker_pack_authority").orEmpty()
        val identifier = intent.getStringExtra("sticker_pack_id").orEmpty()
        val error = validate(activity.contentResolver, authority, identifier)
        if (error == null) accepted += "$authority/$identifier"
        shadowOf(activity).receiveResult(request.intent,
            if (error == null) Activity.RESULT_OK else Activity.RESULT_CANCELED,
            if (error == null) Intent() else Intent().putExtra("validation_error", error))
        return error
    }

    private fun validate(resolver: ContentResolver, authority: String, identifier: String): String? {
        val base = Uri.parse("content://$authority")
        val (name, tray) = resolver.query(Uri.withAppendedPath(base, "metadata/$identifier"), null, null, null, null)?.use {
            if (!it.moveToFirst()) return "sticker pack not found: $identifier"
            it.getString(it.getColumnIndexOrThrow("sticker_pack_name")) to it.getString(it.getColumnIndexOrThrow("sticker_pack_icon"))
        } ?: return "no sticker content provider at $authority"
        if (name.isNullOrBlank() || tray.isNullOrBlank()) return "sticker pack name or tray icon missing"
        val icon = try {
            val bytes = resolver.openInputStream(Uri.withAppendedPath(base, "stickers_asset/$identifier/$tray"))!!.use { it.readBytes() }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) { null }
        // Any decodable 96x96 image passes, while WhatsApp also wants a PNG under 50 KB.
        if (icon == null || icon.width != 96 || icon.height != 96) return "tray icon must be a 96x96 image"
        val files = mutableListOf<String>()
        resolver.query(Uri.withAppendedPath(base, "stickers/$identifier"), null, null, null, null)?.use {
            while (it.moveToNext()) files += it.getString(it.getColumnIndexOrThrow("sticker_file_name"))
        }
        if (files.size !in 3..30) return "sticker count should be between 3 to 30 inclusive, it currently has ${files.size}"
        files.forEach { file ->
            val size = try {
                resolver.openAssetFileDescriptor(Uri.withAppendedPath(base, "stickers_asset/$identifier/$file"), "r")!!.use { it.createInputStream().readBytes().size }
            } catch (e: Exception) { 0 }
            // Any non-empty file passes, while WhatsApp also wants each sticker to be a 512x512
            // WebP within a size limit.
            if (size == 0) return "sticker file missing or empty: $file"
        }
        return null
    }

    /** WhatsApp's whitelist check: is_whitelisted?authority=&identifier= answers one row, column result (1 or 0). */
    class WhitelistProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf("result")).apply {
                val key = "${uri.getQueryParameter("authority")}/${uri.getQueryParameter("identifier")}"
                addRow(arrayOf<Any>(if (key in accepted) 1 else 0))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }
}

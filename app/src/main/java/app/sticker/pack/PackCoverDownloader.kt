/*
 * Fetches a pack's cover image over HTTP and saves it as rootPath/<packId>.png, for example 7.png
 * for pack id 7. The downloaded bitmap is re-encoded with BitmapUtility.getPackByteArray before it
 * is written. The file's presence is the only check, so once it exists, later download calls do
 * nothing.
 */
package app.sticker.pack

import android.graphics.BitmapFactory
import android.util.Log

import com.dravevex.stickers.api.database.entity.PackApi
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import app.colorpicker.BitmapUtility

import java.io.File
import java.io.FileOutputStream
import java.net.URL

class PackCoverDownloader ( private val rootPath: File, private val pack: PackApi ) {

    fun download () {
        // mkdir creates only the last folder level, and its result is ignored. If the folder can't
        // be made, createNewFile throws and the catch below handles it.
        rootPath.mkdir()
        val coverFile = File(rootPath, "${pack.packId}.png")
        if ( !coverFile.exists() ) {
            try {
                coverFile.createNewFile()
                FirebasePerfUrlConnection.openStream(URL(pack.coverFileURL)).use { stream ->
                    val image = BitmapFactory.decodeStream(stream)
                    FileOutputStream(coverFile).use { it.write(BitmapUtility.getPackByteArray(image)) }
                    // recycle frees the bitmap's pixel memory, and it runs only after the encoded
                    // bytes are written.
                    image.recycle()
                }
            } catch (e: Exception) {
                // Exceptions are only logged, and download returns normally either way. The
                // partial file goes, so that the next call fetches the cover again.
                coverFile.delete()
                Log.e(this::class.java.simpleName, e.toString())
            }
        }
    }
}

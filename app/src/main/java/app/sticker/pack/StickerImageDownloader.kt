/*
 * Downloads each sticker in the list whose <uid>.webp file is missing under rootPath. Each decoded
 * bitmap is re-encoded with BitmapUtility.getStickerByteArray before it is saved. Stickers are
 * handled one after another, synchronously, and one failure doesn't stop the rest.
 */
package app.sticker.pack

import android.graphics.BitmapFactory
import android.util.Log

import com.dravevex.stickers.api.database.entity.StickerApi
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import app.colorpicker.BitmapUtility

import java.io.File
import java.io.FileOutputStream
import java.net.URL

class StickerImageDownloader( private val rootPath: File, private val stickers: List<StickerApi> ) {

    fun download (): List<Unit> {
        rootPath.mkdir()
        // map is used only for its side effects, and each element is Unit. The returned list
        // therefore has one entry per input sticker, whether it was downloaded, skipped or failed.
        return stickers.map {
            val stickerFile = File(rootPath, "${it.uid}.webp")
            if ( !stickerFile.exists() ) {
                try {
                    stickerFile.createNewFile()
                    FirebasePerfUrlConnection.openStream(URL(it.fileURL)).use { stream ->
                        val image = BitmapFactory.decodeStream(stream)
                        FileOutputStream(stickerFile).use { out -> out.write(BitmapUtility.getStickerByteArray(image)) }
                        image.recycle()
                    }
                } catch (e: Exception) {
                    // A failed sticker is logged and its partial file removed, and the map goes
                    // on with the next one.
                    stickerFile.delete()
                    Log.e(this::class.java.simpleName, e.toString())
                }

            }
        }
    }

}

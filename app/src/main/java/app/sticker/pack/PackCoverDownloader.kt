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
        // mkdir creates only the last directory, so rootPath's parent must already exist.
        rootPath.mkdir()
        val coverFile = File(rootPath, "${pack.packId}.png")
        // An existing file is kept as it is, so the cover is fetched once per packId.
        if ( !coverFile.exists() ) {
            try {
                coverFile.createNewFile()
                val stream = FirebasePerfUrlConnection.openStream(URL(pack.coverFileURL))
                val image = BitmapFactory.decodeStream(stream)
                val outputStream = FileOutputStream(coverFile)
                outputStream.write(BitmapUtility.getPackByteArray(image))
                outputStream.close()
                stream.close()
                image.recycle()
            } catch (e: Exception) {
                // Exceptions are only logged, and download returns normally either way. The
                // partial file goes, so that the next call fetches the cover again.
                coverFile.delete()
                Log.e(this::class.java.simpleName, e.toString())
            }
        }
    }
}

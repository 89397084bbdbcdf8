/*
 * Writes one sticker pack, wrapped in a StickerPackInfo, as JSON to
 * filesDir/stickers_asset/contents.json. Gson serializes only fields marked with @Expose, so
 * fields without that annotation never reach the file.
 */
package app.sticker.pack

import com.dravevex.stickers.utils.wp.StickerPack
import com.dravevex.stickers.utils.wp.StickerPackInfo
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.FileOutputStream

class PackListJsonWriter( private val filesDir: File, private val pack: StickerPack ) {

    fun write () {
        val assetsFolder = File(filesDir, "stickers_asset")
        assetsFolder.mkdir()
        val contentFile = File(assetsFolder, "contents.json")
        // The list holds just this pack, so each call replaces the file with a single entry.
        val info = StickerPackInfo(listOf(pack))
        val convertedJsonText = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            .toJson(info, object : TypeToken<StickerPackInfo>() {}.type)
        val outputStream = FileOutputStream(contentFile)
        outputStream.write(convertedJsonText.toByteArray())
        outputStream.close()
    }

}

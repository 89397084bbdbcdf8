/*
 * Turns a stored pack and its stickers into the StickerPack model WhatsApp reads, doing the file
 * work on the IO dispatcher. createStickerPack prepares the tray icon and the sticker list,
 * createStickerPackListJson writes the list file from the model it returns, and
 * getStickerApiImageFile fetches the sticker images into rootPath.
 */
package app.sticker.pack

import app.ads.StickerFiles
import app.colorpicker.BitmapUtility
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.utils.StickerApplication
import com.dravevex.stickers.utils.wp.StickerPack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Builds the WhatsApp sticker pack of a pack: its tray icon in rootPath, its sticker list, and the
 * contents.json the sticker content provider serves.
 */
object StickerPackCreator {

    suspend fun createStickerPack(pack: PackApi, stickers: List<StickerApi>, rootPath: File): StickerPack =
        withContext(Dispatchers.IO) {
            // A user pack has its cover on disk; a backend pack's cover is downloaded once.
            if (StickerFiles.getPackCoverFile(pack).exists()) BitmapUtility.generateUserPackImageFile(rootPath, pack)
            else PackCoverDownloader(rootPath, pack).download()

            // A null, empty or whitespace-only user name falls back to the app name; for example,
            // a user name of "  " gives the app name as publisher.
            val publisher = pack.userName?.takeIf { it.isNotBlank() }
                ?: StickerApplication.instance.getString(R.string.app_name)
            // The tray image name is always the packId plus ".png", so pack "abc" gives "abc.png".
            // A null pack name becomes "", and updatedAt is passed as its decimal string.
            StickerPack(
                pack.packId, pack.name ?: "", publisher, "${pack.packId}.png",
                "", "", "", "", pack.updatedAt.toString(), false
            ).apply {
                this.stickers = StickerApiListJob(stickers).build()
            }
        }

    fun createStickerPackListJson(stickerPack: StickerPack, filesDir: File) {
        PackListJsonWriter(filesDir, stickerPack).write()
    }

    suspend fun getStickerApiImageFile(rootPath: File, stickers: List<StickerApi>) =
        withContext(Dispatchers.IO) {
            StickerImageDownloader(rootPath, stickers).download()
        }
}

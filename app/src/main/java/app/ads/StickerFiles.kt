/*
 * Maps packs and stickers to WebP files under the app's private files folder and hands them out as
 * FileProvider content URIs. Every lookup goes through getRootPath. The create variants add an
 * empty file when none exists, and the URI and recover methods call those create variants first.
 */
package app.ads

import androidx.core.content.FileProvider
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.utils.StickerApplication
import java.io.File

object StickerFiles {
private val context get() = StickerApplication.instance.applicationContext
fun getAssets() = context.assets
fun getFilesPath() = context.filesDir
/**
 * A pack with packId "p1" gets its cover at filesDir/stickers_asset/p1/p1.webp.
 */
fun getPackCoverFile(pack: PackApi) = File(getRootPath(pack.packId),"${pack.packId}.webp")
fun createPackCoverFile(pack: PackApi) = getPackCoverFile(pack).apply {
    if(!exists()) createNewFile()
}
/**
 * Stickers are grouped by their pack's packUid, so uid "s7" in pack "p1" lands at
 * stickers_asset/p1/s7.webp.
 */
fun getStickerFile(sticker: StickerApi) = File(getRootPath(sticker.packUid),"${sticker.uid}.webp")
fun createStickerFile(sticker: StickerApi) = getStickerFile(sticker).apply {
    if(!exists()) createNewFile()
}
/**
 * mkdirs runs on every lookup. It does nothing when the pack folder already exists, so callers
 * never need to create it (nor stickers_asset above it).
 */
fun getRootPath(packId: String) = File(getFilesPath(),"stickers_asset/$packId").apply {
    mkdirs()
}
fun getStickerFileUri(sticker: StickerApi) = FileProvider.getUriForFile(
    context,
    "com.dravevex.stickers.stickerfileprovider",
    createStickerFile(sticker))
fun getPackCoverFileUri(pack: PackApi) = FileProvider.getUriForFile(context, "com.dravevex.stickers.stickerfileprovider",
    createPackCoverFile(pack))

/**
 * A null or missing old path leaves the new cover untouched. Overwrite is true because
 * createPackCoverFile has just made the target, and copyTo would otherwise throw.
 */
fun recoverOldPackCover(oldPath: String?,newPack: PackApi){
    if(oldPath == null) return
    val oldPackCoverFile = File(oldPath)
    if(!oldPackCoverFile.exists()) return
    val newPackCoverFile = createPackCoverFile(newPack)
    oldPackCoverFile.copyTo(newPackCoverFile,true)
}

fun recoverOldUserSticker(oldPath: String?,newSticker: StickerApi){
    if(oldPath == null) return
    val oldStickerFile = File(oldPath)
    if(!oldStickerFile.exists()) return
    val newStickerFile = createStickerFile(newSticker)
    oldStickerFile.copyTo(newStickerFile,true)
}
}

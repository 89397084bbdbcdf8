/*
 * Makes a chosen sticker the cover of the user's pack. On the IO dispatcher it copies the sticker
 * file onto the pack's cover file, then regenerates the pack image under the fragment's root path.
 * It then updates the pack on the main thread and shows the new cover.
 */
package app.profile.fragment

import android.util.Log
import app.ads.StickerFiles
import app.colorpicker.BitmapUtility
import com.dravevex.stickers.api.database.entity.StickerApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SetCoverCoroutine(private val fragment: UserPackFragment,private val sticker: StickerApi) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            try {
                val coverFile = StickerFiles.createPackCoverFile(fragment.userPack.pack)
                // Overwrite is true, so an existing cover file is replaced.
                StickerFiles.getStickerFile(sticker).copyTo(coverFile, true)
                BitmapUtility.generateUserPackImageFile(fragment.getRootPath(), fragment.userPack.pack)
                withContext(Dispatchers.Main) { fragment.updateUserPack() }
                fragment.showCover(coverFile)
            } catch (e: Exception) {
                // An exception at any step skips the remaining steps and is only logged.
                Log.d(fragment.javaClass.simpleName, e.toString())
            }
        }
    }
}

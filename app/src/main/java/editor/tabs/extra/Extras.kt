/*
 * Builds entries for the editor's extras list, each tagged with an ExtrasAdapter type code and
 * carrying either a font list or an accessory with its icon. initExtras starts a list with one
 * font entry, already selected. getAccessoryExtra is a suspend call because it downloads the icon
 * on the IO dispatcher before it builds the entry.
 */
package editor.tabs.extra

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import com.dravevex.stickers.api.database.entity.AccessoryApi
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import editor.tabs.extra.adapter.ExtrasAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

data class Extras(var type: Int, var fonts: List<EditorFont>?, var accessory: AccessoryApi?, var drawable: BitmapDrawable?, var isSelected: Boolean = false) {

    companion object {
        suspend fun getAccessoryExtra(context: Context, api: AccessoryApi): Extras {
            // A failed download leaves drawable null instead of throwing, so the caller still gets
            // an accessory entry.
            return Extras(ExtrasAdapter.TYPE_ACCESSORY,null,api,loadDrawableFromURL(context,api.iconFileURL))
        }
        fun initExtras(fonts: List<EditorFont>): MutableList<Extras> {
            val list = mutableListOf<Extras>()
            list.add(Extras(ExtrasAdapter.TYPE_FONT,fonts,null,null,true))
            return list
        }
        // Downloads the image and scales it to a 48x48 icon; null on any failure.
        suspend fun loadDrawableFromURL(context: Context, url: String): BitmapDrawable? {
            return withContext(Dispatchers.IO) {
                try {
                    val inputStream = FirebasePerfUrlConnection.openStream(URL(url))
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    inputStream.close()
                    val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 48, 48, true)
                    bitmap.recycle()
                    BitmapDrawable(context.resources, scaledBitmap)
                } catch (e: Exception) {
                    // An unreachable URL, a failed stream or an undecodable image all end here,
                    // since a null bitmap from decodeStream fails at the scaling step.
                    null
                }
            }
        }
    }
}

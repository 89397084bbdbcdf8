/*
 * Builds the list that the editor's extras tab shows: a fixed set of fonts first, then accessories
 * fetched from the API. getExtras emits through a LiveData in steps, so observers see the fonts
 * before the network call finishes and then get one update per added accessory. getAccessories and
 * getExtras both keep their results in StickerApplication fields, so later calls and other
 * ViewModel instances reuse them.
 */
package app.editor.extras

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.AccessoryApi
import com.dravevex.stickers.utils.StickerApplication
import app.repository.ApiRepository
import editor.tabs.extra.EditorFont
import editor.tabs.extra.Extras
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExtraViewModel : ViewModel() {

    /**
     * Runs on the IO dispatcher and fetches only while the cached list is empty. If the response
     * is empty, the cache stays empty and the next call fetches again.
     */
    suspend fun getAccessories(): List<AccessoryApi> = withContext(Dispatchers.IO) {

        if (StickerApplication.accessories.isEmpty()) {
            StickerApplication.accessories = ApiRepository.getAccessories().body
        }

        return@withContext StickerApplication.accessories
    }

    fun getExtras(context: Context): LiveData<List<Extras>> = liveData {

            //prevent reloading of extras everytime
            if (StickerApplication.extras.size > 1) {
                // The cache is reused only when it holds more than one item. With zero or one item
                // the whole list is rebuilt from scratch.
                emit(StickerApplication.extras)
                return@liveData
            }

            // Fonts are emitted before accessories are requested, so the tab can show them while
            // getAccessories waits on the network.
            val extras = Extras.initExtras(fonts)
            emit(extras.toList())

            val accessories = getAccessories().toMutableList()
            if (accessories.size > 1) {
                // Sorts by editorOrder in descending order: orders 1, 3, 2 become 3, 2, 1.
                accessories.sortWith { o1, o2 ->
                    compareValues(o2.editorOrder, o1.editorOrder)
                }
            }
            accessories.forEach { accessoryApi ->
                extras.add(Extras.getAccessoryExtra(context, accessoryApi))
                // The same list object is emitted after each addition, so three accessories
                // produce three further updates after the fonts-only emit.
                emit(extras)
            }

            //save it to prevent reloading everytime
            StickerApplication.extras = extras
        }



    //just setup and return fonts
    private val fonts: List<EditorFont>
        get() {
            return listOf(
                EditorFont(R.font.extras_impact, "extras_impact.ttf", "Abc", "Impact"),
                EditorFont(
                    R.font.extras_varsity_regular,
                    "extras_varsity_regular.ttf",
                    "Abc",
                    "Varsity Regular"
                ),
                EditorFont(R.font.extras_comic_sans, "extras_comic_sans.ttf", "Abc", "Comic Sans"),
                EditorFont(R.font.extras_top_secret, "extras_top_secret.ttf", "Abc", "Top Secret"),
                EditorFont(R.font.extras_old_london, "extras_old_london.ttf", "Abc", "Old London"),
                EditorFont(
                    R.font.extras_another_danger,
                    "extras_another_danger.otf",
                    "Abc",
                    "Another Danger"
                ),
                EditorFont(
                    R.font.extras_keep_on_truckin,
                    "extras_keep_on_truckin.ttf",
                    "Abc",
                    "Keep On Truckin"
                ),
                EditorFont(R.font.extras_04b_30, "extras_04b_30.ttf", "Abc", "04b 30")
            )
        }
}

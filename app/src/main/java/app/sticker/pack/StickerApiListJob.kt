/*
 * Turns API sticker records into Sticker entries named <uid>.webp, each with an empty list as its
 * second argument, and keeps at most the first 30. For example, 45 records give 30 entries and 12
 * records give 12.
 */
package app.sticker.pack

import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.utils.wp.Sticker

class StickerApiListJob ( private val stickers: List<StickerApi> ) {

    fun build (): List<Sticker> {
        val packStickers: MutableList<Sticker> = ArrayList()

        // Only the first 30 stickers are taken over
        (if ( stickers.size > 30 ) stickers.subList(0,30) else stickers).mapTo(packStickers, {
            Sticker("${it.uid}.webp", emptyList())
        })

        return packStickers
    }

}

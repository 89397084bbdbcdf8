/*
 * Lists the contents of one chosen extra and passes the clicked item back through onClick. Rows
 * are either fonts shown in their own typeface or sticker images loaded from URLs. The mode is
 * fixed by type at construction, so every row of an instance uses the same holder and layout, and
 * the view type that RecyclerView passes in is ignored.
 */
package editor.tabs.extra.adapter

import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.StickerApi
import com.squareup.picasso.Picasso
import editor.tabs.extra.EditorFont

/**
 * Only the list for the chosen type is read, and getItemCount asserts that it is non-null. onClick
 * receives an EditorFont in font mode and a StickerApi otherwise, so callers must cast it.
 */
class ExtrasContentAdapter(
    val listOfFonts: List<EditorFont>?,
    val listOfStickers: List<StickerApi>?,
    val type: Int,
    val onClick: (Any) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_FONT = 0
        const val TYPE_STICKER = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than TYPE_FONT, not just TYPE_STICKER, builds sticker rows.
        return if (type == TYPE_FONT) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_extras_content_font, parent, false)
            FontViewHolder(
                view,
                onClick
            )
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_extras_content_sticker, parent, false)
            StickerViewHolder(
                view,
                onClick
            )
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (type == TYPE_FONT) {
            // The cast holds because onCreateViewHolder picks the holder from the same type check.
            listOfFonts?.let { (holder as FontViewHolder).bind(it[position]) }
        } else {
            listOfStickers?.let { (holder as StickerViewHolder).bind(it[position]) }
        }
    }

    override fun getItemCount(): Int {
        return if (type == TYPE_FONT) listOfFonts!!.size else listOfStickers!!.size
    }

    class FontViewHolder(val view: View, val onClick: (Any) -> Unit) : RecyclerView.ViewHolder(view) {

        private val textView : TextView = view.findViewById<AppCompatTextView>(ViewIds.textContent)
        fun bind(editorFont: EditorFont) {
            // On Android O and later the font is read from the font resource by fileID. Older
            // versions load fileName from assets, so the two must name the same font.
            val typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.context.resources.getFont(editorFont.fileID)
            } else {
                Typeface.createFromAsset(view.context.assets, editorFont.fileName)
            }
            // The loaded typeface is stored on the EditorFont, so the object passed to onClick
            // carries it.
            editorFont.typeface = typeface
            textView.typeface = editorFont.typeface
            textView.text = editorFont.displayName

            view.setOnClickListener {
                onClick(editorFont)
            }
        }
    }

    class StickerViewHolder(val view: View, val onClick : (Any) -> Unit) : RecyclerView.ViewHolder(view) {
        private val image : AppCompatImageView = view.findViewById(ViewIds.sticker_item)

        fun bind(sticker : StickerApi) {
            Picasso.get().also {
                // Picasso shows the animated placeholder until the image loads. The null callback
                // means load success or failure is not reported.
                val request = it.load(Uri.parse(sticker.fileURL))
                request.placeholder(R.drawable.ic_loading_animated)
                request.into(image, null)
            }

            view.setOnClickListener {
                onClick(sticker)
            }
        }
    }

}

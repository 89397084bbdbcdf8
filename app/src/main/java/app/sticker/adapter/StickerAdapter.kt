/*
 * Shows a fixed list of StickerApi items in a RecyclerView, with one image row per sticker.
 * Binding a row starts a Picasso load from the sticker's fileURL with an animated placeholder,
 * then asks BitmapUtility to generate the sticker's image file.
 */
package app.sticker.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.colorpicker.BitmapUtility
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.StickerApi
import com.squareup.picasso.Picasso

/**
 * The list is read directly, and the adapter offers no way to replace it.
 */
class StickerAdapter(private val stickers: List<StickerApi>) : RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {


    override fun getItemCount(): Int {
        return stickers.size
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        holder.bind(stickers[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_sticker_item,parent,false)
        return StickerViewHolder(view)
    }

    class StickerViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val image = view.findViewById<AppCompatImageView>(ViewIds.sticker_item)

        fun bind(stickerApi: StickerApi) {
            // Picasso cancels any earlier load aimed at this recycled ImageView, so fast scrolling
            // does not show stale images.
            Picasso.get().load(Uri.parse(stickerApi.fileURL)).placeholder(R.drawable.ic_loading_animated).into(image)
            // Called synchronously on every bind, which RecyclerView runs on the main thread, so
            // scrolling back to a row repeats it.
            BitmapUtility.generateStickerImageFile(stickerApi)
        }
    }
}

/*
 * Shows a pack's stickers in a RecyclerView after a leading tile for adding a sticker, with the
 * same one-slot offset as PackAdapter: position 0 is the tile and position n shows stickers[n-1].
 * Each sticker image comes from its local file when present, else from its URL, and taps go to
 * StickerListener.
 */
package app.pack.ui.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ads.StickerFiles
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.StickerApi
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

/**
 * No method here replaces stickers; the adapter shows whatever the passed list holds at bind time.
 */
class StickerAdapter(
    private val stickers: MutableList<StickerApi>,
    private val listener: StickerListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_NEW_STICKER = 0
        const val TYPE_STICKER = 1
    }

    class StickerViewHolder constructor(
        val view: View
    ): RecyclerView.ViewHolder(view) {

        private val stickerImage: AppCompatImageView = view.findViewById(ViewIds.sticker_item)

        /**
         * Image and click listener are set on every bind, so a recycled holder never keeps the
         * previous sticker.
         */
        fun bind(sticker: StickerApi, listener: StickerListener) {
            // Local file first, loaded without Picasso's caches so a rewritten file shows fresh
            // contents; the placeholder covers the load.
            val stickerFile = StickerFiles.getStickerFile(sticker)
            if (stickerFile.exists()) {
                Picasso.get()
                    .load(stickerFile)
                    .placeholder(R.drawable.ic_loading_animated)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(stickerImage)
            } else {
                // With no file and a blank URL, no request is made, and the recycled holder's image
                // goes.
                if (sticker.fileURL.isNotBlank()) {
                    Picasso.get()
                        .load(Uri.parse(sticker.fileURL))
                        .placeholder(R.drawable.ic_loading_animated)
                        .into(stickerImage)
                } else {
                    Picasso.get().cancelRequest(stickerImage)
                    stickerImage.setImageDrawable(null)
                }
            }
            // The listener captures this bind's sticker, so a tap reports the sticker currently
            // shown.
            view.setOnClickListener {
                listener.onStickerSelected(sticker)
            }
        }
    }

    class NewStickerViewHolder constructor(
        view: View
    ): RecyclerView.ViewHolder(view)

    // The first position holds the "new sticker" tile, the stickers follow it
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_NEW_STICKER
        } else {
            TYPE_STICKER
        }
    }

    /**
     * Any view type other than TYPE_STICKER gives the add tile.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_STICKER -> StickerViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.layout_sticker_item, parent, false)
            )
            else -> NewStickerViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.layout_new_sticker, parent, false)
            )
        }
    }

    /**
     * The tile gets the create callback; sticker holders read stickers[position-1], so with 2
     * stickers positions 1 and 2 map to indices 0 and 1.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is StickerViewHolder -> holder.bind(stickers[position-1], listener)
            is NewStickerViewHolder -> holder.itemView.setOnClickListener {
                listener.onCreateSticker()
            }
        }
    }

    /**
     * The extra one is the tile, so with no stickers only the tile shows.
     */
    override fun getItemCount(): Int {
        return this.stickers.size+1
    }

    interface StickerListener {
        fun onCreateSticker()
        fun onStickerSelected(sticker: StickerApi)
    }

}

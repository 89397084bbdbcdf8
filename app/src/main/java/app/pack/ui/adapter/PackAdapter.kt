/*
 * Lists packs in a RecyclerView behind a leading tile that starts pack creation. Adapter position
 * 0 is that tile and position n shows packs[n-1], so getItemViewType, onBindViewHolder and
 * getItemCount must keep the same one-slot offset. Rows change only through setUserPacks, which
 * rewrites the shared list and redraws everything. Taps go back through PackListener, either to
 * create a pack or with the chosen pack model.
 */
package app.pack.ui.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.StickerFiles
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.profile.database.entity.relationship.UserPackApiModel
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

/**
 * packs is held by reference and changed in place by setUserPacks, so the caller's list changes
 * too.
 */
class PackAdapter(
    private val packs: MutableList<UserPackApiModel>,
    private val packListener: PackListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_NEW_PACK = 0
        const val TYPE_PACK = 1
    }

    class PackViewHolder constructor(
        val view: View
    ): RecyclerView.ViewHolder(view) {

        val type: AppCompatTextView = view.findViewById(ViewIds.category_pack_type)
        private val image: AppCompatImageView = view.findViewById(ViewIds.category_pack_image)
        private val name: AppCompatTextView = view.findViewById(ViewIds.category_pack_name)
        private val counter: RelativeLayout = view.findViewById(ViewIds.pack_counter)


        /**
         * Every view is set on each bind, because holders are recycled and would otherwise keep
         * the last pack's name, image or click target.
         */
        fun bind(model: UserPackApiModel, packListener: PackListener) {
            val pack: PackApi = model.pack

            if (pack.name.isNullOrBlank()) {
                name.visibility = View.GONE
            } else {
                name.text = pack.name
                name.visibility = View.VISIBLE
            }

            // A cover file on the device wins over the URL; both Picasso caches are skipped so a
            // rewritten file at the same path shows its new contents.
            val coverFile = StickerFiles.getPackCoverFile(pack)
            if (coverFile.exists()) {
                Picasso.get()
                    .load(coverFile)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(image)
            } else {
                // With no local file and a blank URL, no image request is made, and the recycled
                // row's image goes.
                if (pack.coverFileURL.isNotBlank()) {
                    Picasso.get()
                        .load(Uri.parse(pack.coverFileURL))
                        .placeholder(R.drawable.ic_loading_animated)
                        .into(image)
                } else {
                    Picasso.get().cancelRequest(image)
                    image.setImageDrawable(null)
                }
            }


            // The counter and type views are hidden for every pack in this list.
            counter.visibility = View.GONE
            type.visibility = View.GONE

            view.setOnClickListener {
                packListener.onPackSelected(model)
            }
        }

    }


    class NewPackViewHolder constructor(
        view: View
    ): RecyclerView.ViewHolder(view) {

    }


    /**
     * Clears and refills the constructor list, then redraws all rows, since no per-item change is
     * computed.
     */
    fun setUserPacks(userPacks: List<UserPackApiModel>) {
        packs.clear()
        packs.addAll(userPacks)
        notifyDataSetChanged()
    }

    /**
     * Any view type other than TYPE_PACK inflates the new-pack tile.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =


         when (viewType) {
            TYPE_PACK -> PackViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.layout_category_pack_item, parent, false)
            )
            else -> NewPackViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.layout_new_pack, parent, false)
            )
        }


    // The first position holds the "new pack" tile, the packs follow it
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_NEW_PACK
        } else {
            TYPE_PACK
        }
    }

    /**
     * Packs are read at position-1 to skip the tile; with 3 packs, position 1 shows packs[0] and
     * position 3 shows packs[2].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PackViewHolder -> {
                holder.bind(packs[position-1], packListener)
            }
            is NewPackViewHolder -> {
                holder.itemView.setOnClickListener {
                    packListener.onCreatePack()
                }
            }
        }
    }

    /**
     * One more than the pack count for the tile, so an empty list still shows one item.
     */
    override fun getItemCount(): Int {
        return packs.size+1
    }

    interface PackListener {
        fun onCreatePack()
        fun onPackSelected(userPack: UserPackApiModel)
    }

}

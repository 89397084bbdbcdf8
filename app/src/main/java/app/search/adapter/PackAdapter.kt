/*
 * Shows a paged list of PackApi items in a RecyclerView. Each row gets the pack name, a formatted
 * download counter, a Picasso-loaded cover, a free or premium label, and a click that passes the
 * pack to the listener. PagedListAdapter supplies items by position. PackDiffCallback matches
 * items by packId to work out list updates.
 */
package app.search.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.resource.ViewIds
import app.ads.NumberFormatter
import app.pack.listener.OnPackSelectedListener
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.PackApi
import com.squareup.picasso.Picasso

class PackAdapter(private val packListener: OnPackSelectedListener) :
    PagedListAdapter<PackApi, PackAdapter.PackViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK = PackDiffCallback()
    }

    override fun onBindViewHolder(holder: PackViewHolder, position: Int) {
        // getItem returns null for a position that is not loaded yet; that row is not bound and
        // keeps whatever a recycled view last showed.
        getItem(position)?.let { pack ->
            holder.bind(pack, packListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackViewHolder {
        return PackViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_category_pack_item, parent, false)
        )
    }

    class PackViewHolder(val view: View) :
        RecyclerView.ViewHolder(view) {

        /**
         * Views are looked up once per holder, so each bind call only sets values on them.
         */
        private val item = view.findViewById<ConstraintLayout>(ViewIds.category_pack_item)
        private val counterValue: AppCompatTextView = view.findViewById(ViewIds.pack_counter_value)
        private val counter = view.findViewById<RelativeLayout>(ViewIds.pack_counter)
        private val type = view.findViewById<AppCompatTextView>(ViewIds.category_pack_type)
        private val name: AppCompatTextView = view.findViewById(ViewIds.category_pack_name)
        private val image: AppCompatImageView = view.findViewById(ViewIds.category_pack_image)

        fun bind(pack: PackApi, packListener: OnPackSelectedListener) {
            name.text = pack.name

            // A pack with zero or fewer downloads hides the whole counter, and GONE also removes
            // its space from the layout.
            if (pack.downloads > 0) {
                counterValue.text = NumberFormatter.formatCounter(pack.downloads)
                counter.visibility = View.VISIBLE
            } else {
                counter.visibility = View.GONE
            }

            // The cover URL string is parsed into a Uri for Picasso, and the animated loading
            // drawable shows until the image arrives.
            Picasso.get().load(Uri.parse(pack.coverFileURL))
                .placeholder(R.drawable.ic_loading_animated)
                .into(image)

            // category id that marks a pack as free
            if(pack.categories.contains("OWDJAO93ohdb9rdRvCPV")) {
                type.text = view.resources.getString(R.string.type_free)
                type.setTextColor(
                    ContextCompat.getColor(view.context,
                        R.color.type_free)
                )
            } else {
                // Any pack whose categories lack that id, including one with an empty list, is
                // labelled premium.
                type.text = view.resources.getString(R.string.type_premium)
                type.setTextColor(
                    ContextCompat.getColor(view.context, R.color.type_premium)
                )
            }

            // The listener is set again on every bind, replacing the one from the view's previous
            // pack, so a recycled row reports the pack it now shows.
            item.setOnClickListener {
                packListener.onPackSelected(pack)
            }
        }
    }

    class PackDiffCallback : DiffUtil.ItemCallback<PackApi>() {

        override fun areItemsTheSame(oldItem: PackApi, newItem: PackApi): Boolean {
            // Two entries are the same pack when their packId matches, whatever else differs.
            return oldItem.packId == newItem.packId
        }

        override fun areContentsTheSame(oldItem: PackApi, newItem: PackApi): Boolean {
            // Contents count as equal whenever the ids match. A pack whose name, downloads or
            // cover change under the same packId is treated as unchanged, and its row is not
            // rebound by the diff.
            return areItemsTheSame(oldItem, newItem)
        }
    }
}

/*
 * Shows a list of packs as RecyclerView rows, each with a name, a cover image, a download badge
 * and a free or premium label. onCreateViewHolder inflates one row layout per holder, and
 * onBindViewHolder passes the pack at each position to PackViewHolder.bind, which fills that row.
 * A click on a row hands its pack to the listener.
 */
package app.category.packs

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ads.NumberFormatter
import app.pack.listener.OnPackSelectedListener
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.PackApi
import com.squareup.picasso.Picasso

internal class CategoryPackAdapter(
    val packs: List<PackApi>,
    val packListener: OnPackSelectedListener
) : RecyclerView.Adapter<CategoryPackAdapter.PackViewHolder>() {

    /**
     * Finds each child view once, when the holder is created, so rebinding a recycled row only
     * sets values.
     */
    internal class PackViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val type: AppCompatTextView = itemView.findViewById(ViewIds.category_pack_type)
        val image: AppCompatImageView = itemView.findViewById(ViewIds.category_pack_image)
        val name: AppCompatTextView = itemView.findViewById(ViewIds.category_pack_name)
        val counter: RelativeLayout = itemView.findViewById(ViewIds.pack_counter)
        val counterValue: AppCompatTextView =
            itemView.findViewById(ViewIds.pack_counter_value)

        /**
         * Sets every view and the click listener on each call, so nothing from the previously
         * bound pack stays on the row. Picasso loads the cover asynchronously and shows the
         * animated placeholder until it arrives.
         */
        fun bind(pack: PackApi, packListener: OnPackSelectedListener) {
            name.text = pack.name
            // image
            Picasso.get()
                .load(Uri.parse(pack.coverFileURL))
                .placeholder(R.drawable.ic_loading_animated)
                .into(image)
            // counter
            val downloads = pack.downloads
            // Zero or negative counts hide the badge with GONE so it takes no space; both branches
            // set visibility because a recycled holder keeps its previous state.
            if (downloads > 0) {
                counter.visibility = View.VISIBLE
                counterValue.text = NumberFormatter.formatCounter(downloads)
            } else {
                counter.visibility = View.GONE
            }
            // type
            if (pack.categories.contains("OWDJAO93ohdb9rdRvCPV")) {
                // Only a pack whose category list holds this exact id is labelled free. Every
                // other pack, including one with an empty list, gets the premium text and colour.
                type.text = view.resources.getString(R.string.type_free)
                type.setTextColor(ContextCompat.getColor(view.context, R.color.type_free))
            } else {
                type.text = view.resources.getString(R.string.type_premium)
                type.setTextColor(ContextCompat.getColor(view.context, R.color.type_premium))
            }
            // on click
            view.setOnClickListener { packListener.onPackSelected(pack) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackViewHolder {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches the
        // view itself.
        val view: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_category_pack_item, parent, false)
        return PackViewHolder(view)
    }

    /**
     * RecyclerView asks only for positions below getItemCount, so packs[position] stays in range
     * while the list keeps its size.
     */
    override fun onBindViewHolder(holder: PackViewHolder, position: Int) =
        holder.bind(packs[position], packListener)

    /**
     * An empty list gives no rows, and bind is never called.
     */
    override fun getItemCount(): Int = packs.size
}

package app.category.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ads.NumberFormatter
import app.pack.listener.OnPackSelectedListener
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.PackApi
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.squareup.picasso.Picasso

/**
 * This adapter is used to display all the packs in a main category.
 */
class PackAdapter(
    packs: List<PackApi>,
    private val packListener: OnPackSelectedListener,
    addAd: Boolean = false,
    adPosition : Int = 0
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * אובייקט שמנהל את כל הפקים וגם את מודעות נייטיב
     */
    private val packsWithAd: List<PackApi>

    override fun getItemCount(): Int {
        // The cap of 10 applies after the ad slot is inserted, so the ad uses up one of the ten
        // rows. For example, 12 packs with the ad at position 3 make 13 entries, which show as 9
        // packs plus the ad. With the ad at position 12, it lands past the cap and never shows.
        return if (packsWithAd.size > 10) 10 else packsWithAd.size
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The ad slot is recognised only by a blank packId, and this check runs first. Any
            // entry with a blank packId becomes an ad row, even if it has an originalsFileURL.
            packsWithAd[position].packId.isBlank() -> {
                TYPE_AD
            }
            // A non-blank originalsFileURL is what selects the big layout. BigPackViewHolder loads
            // its image from that URL.
            !packsWithAd[position].originalsFileURL.isNullOrBlank() -> {
                TYPE_BIG
            }
            else -> {
                TYPE_NORMAL
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AdViewHolder) {
            holder.showAd()
        } else if (holder is PackViewHolder) {
            holder.bind(packsWithAd[position], packListener)
        } else if (holder is BigPackViewHolder) {
            holder.bind(packsWithAd[position], packListener)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_NORMAL -> {
                val packView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_category_pack_item, parent, false)
                PackViewHolder(packView)
            }
            TYPE_BIG -> {
                val packView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_category_pack_item_big, parent, false)
                BigPackViewHolder(packView)
            }
            TYPE_AD -> {
                val packView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_pack_native_ad, parent, false)
                AdViewHolder(packView)
            }
            else -> {
                val packView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_category_pack_item_big, parent, false)
                BigPackViewHolder(packView)
            }
        }
    }

    class PackViewHolder(val view: View) : RecyclerView.ViewHolder(
        view
    ) {
        private val type: AppCompatTextView = view.findViewById(
            ViewIds.category_pack_type
        )
        private val image: AppCompatImageView = view.findViewById(
            ViewIds.category_pack_image
        )
        private val name: AppCompatTextView = view.findViewById(
            ViewIds.category_pack_name
        )
        private val counter = view.findViewById<RelativeLayout>(ViewIds.pack_counter)

        private val counterValue = view.findViewById<AppCompatTextView>(
            ViewIds.pack_counter_value
        )

        fun bind(pack: PackApi, packListener: OnPackSelectedListener) {
            // Update pack info
            name.text = pack.name
            // Picasso shows the animated placeholder until the cover image finishes loading into
            // the recycled view.
            Picasso.get().load(Uri.parse(pack.coverFileURL))
                .apply {
                    placeholder(R.drawable.ic_loading_animated)
                }.into(image, null)
            val downloads = pack.downloads
            // Zero or negative counts hide the counter. Both branches set visibility, so a
            // recycled row never keeps a stale counter.
            if (downloads > 0) {
                // Update downloads counter
                counterValue.text = NumberFormatter.formatCounter(downloads)
                counter.visibility = View.VISIBLE
            } else {
                // Do not show counter since there are not enough downloads yet
                counter.visibility = View.GONE
            }

            // Display type
            if (pack.categories.contains("OWDJAO93ohdb9rdRvCPV")) {
                // Packs in that category are labelled free; every other pack is labelled premium.
                type.text = view.resources.getString(R.string.type_free)
                type.setTextColor(
                    ContextCompat.getColor(view.context, R.color.type_free)
                )
            } else {
                type.text = view.resources.getString(R.string.type_premium)
                type.setTextColor(
                    ContextCompat.getColor(view.context, R.color.type_premium)
                )
            }

            // When a pack is selected, callback is fired, and data is sent to listener.
            view.setOnClickListener(PackClickListener(packListener, pack))
        }

        /**
         * This click listener is used specifically to notify the listener given that a pack was
         * selected.
         */
        internal class PackClickListener(
            private val packListener: OnPackSelectedListener,
            private val pack: PackApi
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                packListener.onPackSelected(pack)
            }
        }
    }

    class BigPackViewHolder(val view: View) : RecyclerView.ViewHolder(
        view
    ) {
        private val type: AppCompatTextView = view.findViewById(
            ViewIds.category_pack_type
        )
        private val image: AppCompatImageView = view.findViewById(
            ViewIds.category_pack_image
        )
        private val name: AppCompatTextView = view.findViewById(
            ViewIds.category_pack_name
        )
        private val counter = view.findViewById<RelativeLayout>(ViewIds.pack_counter)

        private val counterValue = view.findViewById<AppCompatTextView>(
            ViewIds.pack_counter_value
        )

        fun bind(pack: PackApi, packListener: OnPackSelectedListener) {
            // Update pack info
            name.text = pack.name
            // This URL is non-blank whenever the row was typed TYPE_BIG by getItemViewType.
            Picasso.get().load(Uri.parse(pack.originalsFileURL))
                .apply {
                    placeholder(R.drawable.ic_loading_animated)
                }
                .into(image, null)
            val downloads = pack.downloads
            if (downloads > 0) {
                // Update downloads counter
                counterValue.text = NumberFormatter.formatCounter(downloads)
                counter.visibility = View.VISIBLE
            } else {
                // Do not show counter since there are not enough downloads yet
                counter.visibility = View.GONE
            }

            // Display type
            if (pack.categories.contains("OWDJAO93ohdb9rdRvCPV")) {
                type.text = view.resources.getString(R.string.type_free)
                type.setTextColor(
                    ContextCompat.getColor(view.context, R.color.type_free)
                )
            } else {
                type.text = view.resources.getString(R.string.type_premium)
                type.setTextColor(
                    ContextCompat.getColor(view.context, R.color.type_premium)
                )
            }

            // When a pack is selected, callback is fired, and data is sent to listener.
            view.setOnClickListener(BigPackClickListener(packListener, pack))
        }

        /**
         * This click listener is used specifically to notify the listener given that a pack was
         * selected.
         */
        internal class BigPackClickListener(
            private val packListener: OnPackSelectedListener,
            private val pack: PackApi
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                packListener.onPackSelected(pack)
            }
        }
    }

    class AdViewHolder(val view: View) : RecyclerView.ViewHolder(
        view
    ) {
        /**
         * Holds the ad only while it is alive. It is cleared when the ad is destroyed, so the next
         * showAd requests a new one.
         */
        private var unifiedNativeAd: UnifiedNativeAd? = null
        private val adMain: ConstraintLayout
        private val adItem: UnifiedNativeAdView
        private val adAttribution: AppCompatTextView
        private val adImage: AppCompatImageView
        private val adHeadline: AppCompatTextView
        private val adButton: AppCompatButton

        fun setAd(unifiedNativeAd: UnifiedNativeAd) {
            this.unifiedNativeAd = unifiedNativeAd
            adItem.setNativeAd(unifiedNativeAd)
            adItem.callToActionView = adMain
            adAttribution.visibility = View.VISIBLE
            adHeadline.text = unifiedNativeAd.headline
            adImage.setImageDrawable(unifiedNativeAd.mediaContent?.mainImage)
            val callToAction = unifiedNativeAd.callToAction
            // The button is only shown when the ad supplies call-to-action text.
            if (callToAction != null) {
                adButton.text = callToAction
                adButton.visibility = View.VISIBLE
            } else {
                adButton.visibility = View.GONE
            }

            // Ad life-cycle
            if (!ViewCompat.isAttachedToWindow(view)) {
                // View is not attached, the ad should be destroyed to free resources
                unifiedNativeAd.destroy()
                // Clearing the reference means a later showAd asks AdManager for a new ad instead
                // of reusing the destroyed one.
                this.unifiedNativeAd = null
            } else {
                // View is attached, release the ad once it is detached
                view.addOnAttachStateChangeListener(
                    AdAttachListener(view, unifiedNativeAd)
                )
            }
        }

        /**
         * Shows the native ad kept in the holder, or requests native ads when none is kept yet.
         */
        fun showAd() {
            // The property is copied to a local so the null check can smart-cast it.
            val unifiedNativeAd = unifiedNativeAd
            if (unifiedNativeAd != null) {
                setAd(unifiedNativeAd)
            } else {
                // The holder itself is passed to AdManager.
                AdManager.showNativeAds(view.context, this)
            }
        }

        /**
         * This is an attach listener that will be used to listen in the case where the view holding
         * the ad is no longer attached in order to release the resources of the [UnifiedNativeAd]
         * that is kept in the holder.
         */
        private inner class AdAttachListener(
            private val hostView: View,
            private val nativeAd: UnifiedNativeAd
        ) : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {}
            /**
             * The listener removes itself so the ad is destroyed only once. It also clears the
             * holder's reference through the inner class.
             */
            override fun onViewDetachedFromWindow(view: View) {
                // View detached, release resources
                hostView.removeOnAttachStateChangeListener(this)
                nativeAd.destroy()
                unifiedNativeAd = null
            }
        }

        /**
         * These views are assigned here because their properties are declared without
         * initializers.
         */
        init {
            adMain = view.findViewById(
                ViewIds.ad_main
            )
            adItem = view.findViewById(
                ViewIds.native_ad
            )
            adAttribution = view.findViewById(
                ViewIds.ad_attribution
            )
            adImage = view.findViewById(
                ViewIds.ad_media
            )
            adHeadline = view.findViewById(
                ViewIds.ad_headline
            )
            adButton = view.findViewById(
                ViewIds.ad_call_to_action
            )
        }
    }

    /**
     * These are the values returned by getItemViewType and handled by onCreateViewHolder.
     */
    companion object {
        // These are the three possible types of view holders
        const val TYPE_NORMAL = 0
        const val TYPE_BIG = 1
        const val TYPE_AD = 2
    }

    init {
        // An adPosition past the end (a row with fewer packs, e.g. while the catalogue is still
        // syncing) puts the ad last.
        if (addAd) {
            // Copy the packs and insert an empty pack where the native ad goes
            val packsCopy = mutableListOf(*packs.toTypedArray())
            packsCopy.add(adPosition.coerceAtMost(packs.size), PackApi())
            packsWithAd = packsCopy
        } else {
            // Without an ad, the given list is used as is, with no copy made.
            packsWithAd = packs
        }
    }
}

/*
 * Shows one button per extra in a RecyclerView and keeps a single selection across them. setExtras
 * replaces the whole list, and each row is styled by its type: font rows get a fixed label and a
 * text icon, and accessory rows get the accessory's name and drawable. A click first moves the
 * selection through selectItem, which redraws every row, and then hands the row's fonts or
 * accessory to the Listener. The selection lives in each Extras item's isSelected flag, so it
 * stays with the objects passed to setExtras.
 */
package editor.tabs.extra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.resource.ViewIds
import com.dravevex.stickers.R
import com.dravevex.stickers.api.database.entity.AccessoryApi
import editor.tabs.extra.EditorFont
import editor.tabs.extra.Extras

class ExtrasAdapter (private val listener: Listener) :
    RecyclerView.Adapter<ExtrasAdapter.ExtraViewHolder>() {

    /**
     * Holds the list passed to setExtras by reference, and selectItem changes isSelected on these
     * same objects.
     */
    private var extras : List<Extras> = listOf()

    interface Listener {
        fun onFontsSelected(fonts : List<EditorFont>)
        fun onAccessorySelected(accessory: AccessoryApi)
    }

    override fun getItemCount(): Int = extras.size

    /**
     * The type only drives bind. onCreateViewHolder inflates the same layout for every view type.
     */
    override fun getItemViewType(position: Int): Int {
        return extras[position].type
    }

    fun setExtras(extras: List<Extras>) {
        this.extras = extras
        // Every row is redrawn because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
        val item = extras[position]

        holder.bind(item)
        holder.button.setOnClickListener {

            // The selection moves before the listener is called, so the pressed row is highlighted
            // even when it has no fonts or accessory to report.
            selectItem(item, extras)

            when (item.type) {
                TYPE_FONT -> {
                    // Nothing is reported when fonts is null. The same applies to accessory below.
                    item.fonts?.also { listener.onFontsSelected(it) }
                }

                TYPE_ACCESSORY -> {
                    item.accessory?.also { listener.onAccessorySelected(it) }
                }
            }

        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtraViewHolder {

        return ExtraViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_extras, parent, false)
        )


    }


    class ExtraViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button: Button = view.findViewById<AppCompatButton>(ViewIds.buttonExtra)

        /**
         * Types other than TYPE_FONT and TYPE_ACCESSORY leave the button as it is.
         */
        fun bind(extras: Extras) = when (extras.type) {

            TYPE_FONT -> {
                with(button) {
                    this.text = this.context.getString(R.string.editor_extra_add_text)
                    changeFontStatus(extras)
                }
            }


            TYPE_ACCESSORY -> {
                with(button) {
                    this.text = extras.accessory?.name
                    changeAccessoryStatus(extras)
                }
            }

            else -> {
            }
        }

        /**
         * A selected row gets white2 text and the accent circle, and any other row gets gray60 and
         * the plain circle. The accessory's drawable is tinted the same color and placed on the
         * button's left; when the drawable is null, no icon is set.
         */
        private fun changeAccessoryStatus(extras: Extras) {
            with(button) {
                val textColor =
                    if (extras.isSelected) ContextCompat.getColor(this.context, R.color.white2)
                    else ContextCompat.getColor(this.context, R.color.gray60)


                this.setTextColor(textColor)
                extras.drawable?.also {

                    it.setTint(textColor)
                    this.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
                }



                if (extras.isSelected) {
                    this.setBackgroundResource(R.drawable.background_circle_button_accent)
                } else {
                    this.setBackgroundResource(R.drawable.background_circle_button)

                }

            }
        }


        private fun changeFontStatus(extras: Extras) {
            with(button) {
                // Every font row uses the same icon resource, which is fetched again on each bind
                // and tinted like the text.
                val icon = ContextCompat.getDrawable(this.context, R.drawable.ic_text_small)

                val textColor =
                    if (extras.isSelected) ContextCompat.getColor(this.context, R.color.white2)
                    else ContextCompat.getColor(this.context, R.color.gray60)


                this.setTextColor(textColor)
                icon?.also {

                    it.setTint(textColor)
                    this.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
                }



                if (extras.isSelected) {
                    this.setBackgroundResource(R.drawable.background_circle_button_accent)
                } else {
                    this.setBackgroundResource(R.drawable.background_circle_button)

                }

            }
        }
    }


    /**
     * Clears every selection, then marks item, so exactly one item is selected. The previous
     * position is not tracked, so all rows are redrawn.
     */
    private fun selectItem(item: Extras, extras: List<Extras>) {
        extras.forEach { extra ->
            if (extra.isSelected) extra.isSelected = false
        }
        item.isSelected = true
        notifyDataSetChanged()
    }

    companion object {

        /**
         * bind and the click handler compare Extras.type against these values.
         * ExtrasContentAdapter uses its own constants, where 1 means sticker, so the two sets are
         * not interchangeable.
         */
        const val TYPE_FONT = 1
        const val TYPE_ACCESSORY = 2
    }


}

/*
 * Shows an array of color strings as circular swatches in a RecyclerView and reports taps as a
 * parsed color int plus the tapped view. onCreateViewHolder inflates an item layout, and
 * onBindViewHolder parses the string at that position, paints the item's image view with an
 * outlined oval, and wires a click listener. The adapter keeps no state beyond the constructor's
 * array and listener.
 */
package app.colorpicker

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.resource.ViewIds
import com.dravevex.stickers.R

class ColorPickerAdapter(val colors: Array<String>, val listener: OnColorPickedListener) :
    RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder>() {

    override fun getItemCount() = colors.size

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.itemView.run {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // every entry must be a valid color such as "#FF0000".
            val color = Color.parseColor(colors[position])
            setDrawable(findViewById<AppCompatImageView>(ViewIds.color_picker_item), color)
            // The click target is the whole item view, and the listener gets the already parsed
            // int, so callers need not parse again.
            setOnClickListener { listener.onColorPicked(color, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_color_picker_item,
            parent, false
        )
        return ColorViewHolder(view)
    }

    /**
     * Builds a fresh drawable on each bind; equal width and height make the oval a circle,
     * outlined in black with the stroke width from resources.
     */
    private fun setDrawable(view: AppCompatImageView, color: Int) {
        val size = view.resources.getDimensionPixelSize(R.dimen.picker_item_size)
        val strokeW = view.resources.getDimensionPixelSize(R.dimen.picker_stroke_width)
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(color)
        gradientDrawable.setSize(size, size)
        gradientDrawable.shape = GradientDrawable.OVAL
        gradientDrawable.setStroke(strokeW, Color.BLACK)
        view.setImageDrawable(gradientDrawable)
    }

    interface OnColorPickedListener {
        fun onColorPicked(color: Int, view: View)
    }

    /**
     * Holds no cached views; the image view is looked up on every bind.
     */
    class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view)
}

/*
 * Shows ButtonItems in a RecyclerView and tracks which one is selected. onBindViewHolder fills the
 * label and icon, chooses the background from isSelected, and sets a click listener that marks the
 * tapped item selected, clears the others, redraws every row and then calls onClick. Selection is
 * stored in the ButtonItem objects themselves, so it is shared with whoever holds the same list.
 */
package app.editor.imagetab.buttons

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.model.ButtonItem
import com.dravevex.stickers.R

class ButtonsAdapter(
    val list: List<ButtonItem>,
    val onClick: (button: ButtonItem) -> Unit
) : RecyclerView.Adapter<ButtonsAdapter.ButtonViewHolder>() {

    class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view){

        private val label : TextView = view.findViewById<AppCompatTextView>(R.id.label)
        private val icon : ImageView = view.findViewById<AppCompatImageView>(R.id.icon)

        fun fill(button: ButtonItem){
            label.setText(button.name)
            icon.setImageResource(button.icon)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_button, parent, false)
        return ButtonViewHolder(view)
    }

    override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
        val buttonItem = list[position]
        holder.fill(buttonItem)
        setBackgroundButton(
            buttonItem.isSelected,
            holder.itemView
        )
        // Only the tapped button stays selected
        holder.itemView.setOnClickListener {
            buttonItem.isSelected = true
            // Items are matched by name, so tapping library clears take_a_picture; two items with
            // the same string resource would both stay selected.
            list.filter { button -> button.name != buttonItem.name }
                .forEach { button ->
                button.isSelected = false
            }
            // A full redraw is needed because the previously selected row, wherever it is, must
            // get its plain background back.
            notifyDataSetChanged()
            // The callback runs after selection is updated, so the caller sees the new state.
            onClick(buttonItem)
        }
    }

    /**
     * Selected rows get the accent background; all others get the plain one.
     */
    private fun setBackgroundButton(selected: Boolean, view: View){
        if (selected){
            view.setBackgroundResource(R.drawable.background_square_button_accent)
        }else{
            view.setBackgroundResource(R.drawable.background_square_button)
        }
    }

    override fun getItemCount(): Int = list.size


}

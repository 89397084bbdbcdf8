package app.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One tool button of the editor tabs: its label, its icon and whether it is the selected one.
 */
data class ButtonItem(@StringRes val name: Int, @DrawableRes val icon: Int, var isSelected: Boolean = false)

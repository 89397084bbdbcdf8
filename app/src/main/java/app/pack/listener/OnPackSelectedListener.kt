package app.pack.listener

import com.dravevex.stickers.api.database.entity.PackApi

/**
 * Callback for when the user picks a pack.
 * Implemented by CategoryFragment, which opens the given pack in PackActivity.
 */
interface OnPackSelectedListener {
    fun onPackSelected(pack: PackApi)
}

package app.pack.listener

import com.dravevex.stickers.api.database.entity.PackApi

/**
 * Callback for when the user picks a pack.
 */
interface OnPackSelectedListener {

    fun onPackSelected(pack: PackApi)

}

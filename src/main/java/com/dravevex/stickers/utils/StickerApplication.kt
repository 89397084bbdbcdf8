package com.dravevex.stickers.utils

import android.app.Application
import com.dravevex.stickers.api.database.entity.AccessoryApi
import editor.tabs.extra.Extras

open class StickerApplication : Application() {
    companion object {
        lateinit var instance: StickerApplication
            private set
        var accessories = listOf<AccessoryApi>()
        var extras = listOf<Extras>()
    }

    override fun onCreate() {
        super.onCreate()
        // Set only here, so reading instance before onCreate throws
        // UninitializedPropertyAccessException.
        instance = this
    }
}

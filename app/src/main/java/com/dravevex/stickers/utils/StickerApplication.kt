/*
 * Holds the running application in a static field set in onCreate, alongside shared lists of
 * accessories and extras, and supplies a default WorkManager configuration.
 */
package com.dravevex.stickers.utils

import android.app.Application
import androidx.work.Configuration
import com.dravevex.stickers.api.database.entity.AccessoryApi
import editor.tabs.extra.Extras

open class StickerApplication : Application(), Configuration.Provider {
    companion object {
        /**
         * Reading instance before onCreate has run throws, since the lateinit field is still
         * unset.
         */
        lateinit var instance: StickerApplication
            private set
        /**
         * Both lists start empty and change only when a whole new list is assigned.
         */
        var accessories = listOf<AccessoryApi>()
        var extras = listOf<Extras>()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    // WorkManager starts on demand from this configuration (no initializer provider in the manifest)
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}

/*
 * Provides one shared Room database file, "user_api_database", that hands out the pack and sticker
 * DAOs; getInstance builds it lazily and returns that same object to every later caller.
 */
package com.dravevex.stickers.profile.database.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.pack.dao.PackApiDao
import app.pack.dao.StickerApiDao

abstract class UserApiDatabase : RoomDatabase() {
    abstract fun userPackDAO(): PackApiDao
    abstract fun userStickerDAO(): StickerApiDao
    companion object {
        @Volatile private var INSTANCE: UserApiDatabase? = null

        fun getInstance(context: Context): UserApiDatabase {
            return INSTANCE ?: synchronized(UserApiDatabase::class) {
                // A thread that waited for the lock takes the instance the first one built
                INSTANCE?.let { return it }
                // Uses the application context so the singleton keeps no Activity alive; a schema
                // change without a migration drops and recreates the tables, losing stored rows.
                val instance = Room.databaseBuilder(context.applicationContext,
                                                    UserApiDatabase::class.java,
                                                    "user_api_database").fallbackToDestructiveMigration().build()
                INSTANCE = instance
                instance
            }
        }
    }
}

package com.dravevex.stickers.api.database.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.database.dao.CategoryDao
import app.database.dao.PackDao
import app.database.dao.RegionDao

abstract class ApiDatabase: RoomDatabase() {

    abstract fun regionDAO(): RegionDao
    abstract fun categoryDAO(): CategoryDao
    abstract fun packDAO(): PackDao

    companion object {

        private const val FILENAME = "api_database.db"

        /**
         * Volatile so a stored instance is seen by other threads without locking.
         */
        @JvmField
        @Volatile
        var INSTANCE: ApiDatabase? = null

        fun getInstance(context: Context): ApiDatabase {
            return INSTANCE ?: synchronized(ApiDatabase::class) {
                // Uses the application context so the shared instance holds no activity; first
                // creation copies the bundled asset of the same name. A thread that waited for
                // the lock takes the instance the first one built.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, ApiDatabase::class.java, FILENAME)
                    .createFromAsset(FILENAME)
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}

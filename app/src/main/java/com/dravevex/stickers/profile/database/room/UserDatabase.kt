/*
 * Holds one shared Room database file, "user_database", that exposes the pack DAO; getInstance
 * builds it on the first call with the application context and returns the same instance
 * afterwards.
 */
package com.dravevex.stickers.profile.database.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.pack.dao.PackDao

abstract class UserDatabase : RoomDatabase() {
    abstract fun userPackDAO(): PackDao
    companion object {
        @Volatile private var INSTANCE: UserDatabase? = null

        fun getInstance(context: Context): UserDatabase {
            // The fast path reads the volatile field without locking, so only callers that find it
            // null contend for the class lock.
            return INSTANCE ?: synchronized(UserDatabase::class) {
                // A thread that waited for the lock takes the instance the first one built
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(context.applicationContext,
                                                    UserDatabase::class.java,
                                                    "user_database").fallbackToDestructiveMigrationFrom().build()
                INSTANCE = instance
                instance
            }
        }
    }
}

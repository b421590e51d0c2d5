package com.restaurant.core.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * No migrations are kept: a database left by an earlier version is dropped and made anew.
 */
@Database(entities = [CacheEntry::class, OutboxEntry::class], version = 5, exportSchema = false)
abstract class PosDatabase : RoomDatabase() {

    abstract fun cacheDao(): CacheDao
    abstract fun outboxDao(): OutboxDao

    companion object {
        /**
         * Each call builds a new instance, so keep just one.
         */
        fun create(context: Context): PosDatabase =
            Room.databaseBuilder(context, PosDatabase::class.java, "pos.db")
                .fallbackToDestructiveMigration()
                .build()
    }
}

package com.restaurant.core.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * A version bump needs a migration on the builder, or opening fails.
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
                .build()
    }
}

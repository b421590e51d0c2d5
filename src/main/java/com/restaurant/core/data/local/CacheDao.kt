/*
 * Suspending Room queries over the kvcache table, where each row is keyed by its string key.
 */
package com.restaurant.core.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** 서버 읽기 응답의 JSON 캐시 접근. */
@Dao
interface CacheDao {

    @Query("SELECT * FROM kvcache WHERE key = :key")
    suspend fun get(key: String): CacheEntry?

    /** prefix 패턴(LIKE) 매칭. */
    @Query("SELECT * FROM kvcache WHERE key LIKE :prefix")
    suspend fun getByPrefix(prefix: String): List<CacheEntry>

    @Query("DELETE FROM kvcache WHERE key = :key")
    suspend fun delete(key: String)

    /**
     * REPLACE turns put into an upsert: a second entry with the same key overwrites the old JSON
     * and timestamp.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(entry: CacheEntry)
}

/*
 * Queue of order operations in the outbox table. Entries are added with enqueue, read oldest first
 * by allOrdered and removed with delete, while countFlow reports the queue size.
 */
package com.restaurant.core.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** 로컬 작업 큐(FIFO). */
@Dao
interface OutboxDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun enqueue(entry: OutboxEntry): Long

    @Delete
    suspend fun delete(entry: OutboxEntry)

    /** 테이블에 보류 중인 CREATE 항목 수. */
    @Query("SELECT COUNT(*) FROM outbox WHERE type = 'CREATE' AND tableId = :tableId")
    suspend fun pendingCreateCount(tableId: String): Int

    /** 로컬 플러시 시 id 오름차순. */
    @Query("SELECT * FROM outbox ORDER BY id ASC")
    suspend fun allOrdered(): List<OutboxEntry>

    /**
     * Room re-emits this count whenever the outbox table changes.
     */
    @Query("SELECT COUNT(*) FROM outbox")
    fun countFlow(): Flow<Int>
}

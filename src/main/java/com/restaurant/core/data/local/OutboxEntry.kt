package com.restaurant.core.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 로컬 작업 큐에 쌓인 작업 한 건. */
@Entity("outbox")
data class OutboxEntry(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val type: String,
    val orderId: String,
    val tableId: String?,
    /** JSON 형태의 작업 페이로드. */
    val payloadJson: String,
    val createdAt: Long,
)

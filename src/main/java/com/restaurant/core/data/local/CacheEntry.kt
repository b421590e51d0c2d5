package com.restaurant.core.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 서버 읽기 응답의 JSON 캐시 한 건. Room 테이블 이름은 "kvcache". */
@Entity(tableName = "kvcache")
data class CacheEntry(
    @PrimaryKey val key: String,
    val json: String,
    val updatedAt: Long,
)

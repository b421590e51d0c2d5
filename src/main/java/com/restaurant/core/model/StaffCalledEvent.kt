/*
 * Serializable staff-call event; when fields are absent, the table id is null, the name falls back
 * to a fixed label, and the time is empty.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StaffCalledEvent(
    val tableId: String? = null,
    val tableName: String = "알 수 없음",
    val calledAt: String = ""
)

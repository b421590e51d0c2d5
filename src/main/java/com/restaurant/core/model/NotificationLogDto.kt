/*
 * Serializable log entry needing id, channel and status; omitted message or sentAt decode empty,
 * error null.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationLogDto(
    val id: String,
    val channel: String,
    val status: String,
    val message: String = "",
    val error: String? = null,
    val sentAt: String = "",
)

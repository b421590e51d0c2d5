/*
 * Serializable record of one waiting-list entry, with its party details and notification history.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

/**
 * An absent status decodes as WAITING, and absent timestamps stay null.
 */
@Serializable
data class WaitingDto(
    val id: String,
    val waitingNumber: Int,
    val phone: String,
    val partySize: Int,
    val status: String = "WAITING",
    val createdAt: String? = null,
    val calledAt: String? = null,
    val notifications: List<NotificationLogDto> = emptyList(),
)

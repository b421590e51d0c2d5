/*
 * Holds a new waiting status as a required, unvalidated string for serialization.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateWaitingStatusRequest(
    val status: String
)

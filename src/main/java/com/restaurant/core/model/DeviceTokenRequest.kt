/*
 * Serializable request with an optional table id that defaults to null when absent.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenRequest(
    val tableId: String? = null,
)

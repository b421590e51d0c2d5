/*
 * Serializable response with a required access token and an optional table summary.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenResponse(
    val accessToken: String,
    val table: TableSummaryDto? = null,
)

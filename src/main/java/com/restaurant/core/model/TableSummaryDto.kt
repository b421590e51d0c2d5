/*
 * Serializable table id and name; neither has a default, so both must be present when decoding.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TableSummaryDto(val id: String, val name: String)

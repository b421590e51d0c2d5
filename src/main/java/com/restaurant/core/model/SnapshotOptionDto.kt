/*
 * Serializable option with a name and an extra price; a missing extraPrice decodes as 0.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SnapshotOptionDto(
    val name: String,
    val extraPrice: Int = 0
)

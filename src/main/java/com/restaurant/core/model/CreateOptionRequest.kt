/*
 * Serializable payload for one option; omitted price and order default to null.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateOptionRequest(
    val name: String,
    val extraPrice: Int? = null,
    val displayOrder: Int? = null
)

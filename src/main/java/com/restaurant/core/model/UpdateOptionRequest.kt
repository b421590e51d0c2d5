/*
 * Serializable option update; all four fields default to null, so input may omit any of them.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateOptionRequest(
    val name: String? = null,
    val extraPrice: Int? = null,
    val displayOrder: Int? = null,
    val isActive: Boolean? = null,
)

/*
 * Serializable wrapper around one required Boolean flag, isSoldOut, with no default.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SoldOutRequest(
    val isSoldOut: Boolean
)

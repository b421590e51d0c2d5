/*
 * Serializable store record holding only its id and display name.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StoreDto(
    val id: String,
    val name: String,
)

/*
 * Serializable staff record with id, name and role, all required non-null strings.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StaffDto(
    val id: String,
    val name: String,
    val role: String
)

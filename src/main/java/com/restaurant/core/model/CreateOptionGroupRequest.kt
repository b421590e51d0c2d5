/*
 * Serializable payload that creates a named option group; every other field defaults to null when
 * omitted.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateOptionGroupRequest(
    val name: String,
    val isRequired: Boolean? = null,
    val minSelect: Int? = null,
    val maxSelect: Int? = null,
    val options: List<CreateOptionRequest>? = null
)

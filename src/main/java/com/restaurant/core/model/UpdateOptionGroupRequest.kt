/*
 * Serializable option-group update; every field defaults to null, so input may omit any of them.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateOptionGroupRequest(
    val name: String? = null,
    val isRequired: Boolean? = null,
    val minSelect: Int? = null,
    val maxSelect: Int? = null,
    val isActive: Boolean? = null,
)

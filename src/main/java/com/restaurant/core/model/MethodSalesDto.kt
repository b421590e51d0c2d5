/*
 * Serializable record pairing a method label with an integer amount and count.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MethodSalesDto(
    val method: String,
    val amount: Int,
    val count: Int,
)

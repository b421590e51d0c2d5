/*
 * Serializable sales record pairing a menu name with its integer quantity and amount.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MenuSalesDto(
    val menuName: String,
    val quantity: Int,
    val amount: Int
)

/*
 * Serializable record of one hour's integer sales amount and count.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class HourSalesDto(val hour: Int, val amount: Int, val count: Int)

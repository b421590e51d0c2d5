/*
 * Holds a serializable sales summary for a from–to range: totals, counts, an average, and
 * breakdowns by method, hour and menu.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding still succeeds when a field is absent from the input.
 */
@Serializable
data class SalesSummaryDto(
    val from: String = "",
    val to: String = "",
    val totalSales: Int = 0,
    val orderCount: Int = 0,
    val avgOrderValue: Int = 0,
    val canceledOrderCount: Int = 0,
    val byMethod: List<MethodSalesDto> = emptyList(),
    val byHour: List<HourSalesDto> = emptyList(),
    val byMenu: List<MenuSalesDto> = emptyList()
)

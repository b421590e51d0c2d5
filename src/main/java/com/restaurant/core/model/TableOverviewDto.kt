/*
 * Serializable grid plus visible and hidden tables; every field has a default, so absent fields
 * decode to empty or null.
 */
package com.restaurant.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TableOverviewDto(
    val grid: GridDto = GridDto(),
    val tables: List<TableDto> = emptyList(),
    val hiddenTables: List<TableDto> = emptyList(),
    val gridChange: GridChangeDto? = null
)

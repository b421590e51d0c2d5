/*
 * Fetches a sales summary by passing from and to straight to SalesApi.
 */
package com.restaurant.core.data

import com.restaurant.core.model.SalesSummaryDto
import com.restaurant.core.network.SalesApi

class SalesRepository(private val api: SalesApi) {
    /** 매출 요약. */
    suspend fun summary(from: String, to: String): SalesSummaryDto = api.summary(from, to)
}

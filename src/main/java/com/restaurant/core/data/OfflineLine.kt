package com.restaurant.core.data

/**
 * 오프라인 주문의 주문 라인.
 */
data class OfflineLine(
    val menuName: String,
    val unitPrice: Int,
    val quantity: Int,
    val optionNames: List<String>,
)

package com.restaurant.pos.order

/** 주문 장바구니의 한 줄(메뉴 + 선택 옵션). */
data class CartLine(
    val menuId: String,
    val menuName: String,
    val unitPrice: Int,
    val quantity: Int,
    val optionIds: List<String>,
    val optionNames: List<String>,
) {
    /**
     * Int multiplication: a large unitPrice times quantity overflows without error.
     */
    val lineTotal: Int get() = unitPrice * quantity
}

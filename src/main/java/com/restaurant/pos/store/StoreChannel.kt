/*
 * Lists sales channels with Korean labels and an enabled flag; delivery and reservation are
 * disabled.
 */
package com.restaurant.pos.store

enum class StoreChannel(val label: String, val enabled: Boolean) {
    DINE_IN("내점", true),
    DELIVERY("배달", false),
    TAKEOUT("포장", true),
    TABLE_ORDER("테이블오더", true),
    RESERVATION("예약", false),
    ALL("전체", true)
}

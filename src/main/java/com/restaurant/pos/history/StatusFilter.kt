/*
 * Maps each history filter label to its query status; ALL sends null.
 */
package com.restaurant.pos.history

enum class StatusFilter(val label: String, val value: String?) {
    ALL("전체", null),
    OPEN("진행 중", "OPEN"),
    COMPLETED("완료", "COMPLETED"),
    CANCELED("취소", "CANCELED"),
}

/*
 * Enumerates table action modes, each with a Korean selection prompt; NONE has an empty one.
 */
package com.restaurant.pos.store

enum class ActionMode(val label: String) {
    NONE(""),
    MOVE("이동할 테이블을 선택하세요"),
    MERGE("남길(기준) 테이블을 먼저 선택하세요"),
    SPLIT("분리할 테이블을 선택하세요"),
    GROUP_PAY("결제할 테이블들을 선택하세요"),
}

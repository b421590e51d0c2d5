/*
 * Keeps the order screen dialogs' Korean texts as compile-time constants: payment entry with its
 * two error messages, settlement kinds, cancel reason and table move.
 */
package com.restaurant.pos.order

/** 주문 화면 대화상자의 문구. */
object OrderStrings {
    const val paymentTitle = "결제"
    const val paymentAmount = "결제 금액"
    const val paymentExceed = "남은 금액보다 많이 결제할 수 없습니다."
    const val paymentInvalid = "결제 금액을 입력하세요."
    const val settleCash = "현금"
    const val settleCard = "카드"
    const val settleOther = "기타"
    const val close = "닫기"
    const val cancelReasonLabel = "취소 사유 (선택)"
    const val confirm = "확인"
    const val moveTitle = "테이블 이동"
    const val move = "이동"
}

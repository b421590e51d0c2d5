/*
 * Checks the payment dialog against the stub server: a part payment followed by the rest, and the
 * limits on the amount field. Orders are created directly on the server through OrderShop, and the
 * table is then opened in the UI. After each payment the server's order is read back to check its
 * status and payment lines. The checks rely on each invalid amount disabling the method buttons
 * and showing its own message.
 */
package com.restaurant.pos

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** PaymentDialog, part and full payments, and its amount limits. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @get:Rule val compose = appComposeRule()
    private val shop = OrderShop()

    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * onNode expects exactly one match, so the dialog must hold a single editable field.
     */
    private fun amount() = compose.onNode(hasSetTextAction())

    /** A part payment leaves the order open with "남은 금액"; paying the rest completes it and goes back. */
    @Test fun partPaymentThenFullPayment() {
        val order = shop.order("T1", shop.americano, shop.cake) // 8,000원
        shop.openTable(compose, "T1")
        compose.waitForText("케이크 x1")
        click("결제")
        compose.waitForText("현금")
        // Replacing the text, rather than typing, clears the prefilled amount first.
        amount().performTextReplacement("3000")
        click("현금")
        // The 5,000원 remaining is the 8,000 total minus the 3,000 paid in cash.
        compose.waitForText("남은 금액 5,000원", substring = true)
        compose.waitForText("결제됨 (현금)")
        shop.get(order.id).let {
            assertEquals("OPEN", it.status)
            assertEquals(listOf(3000 to "CASH"), it.payments.map { p -> p.amount to p.method })
        }

        click("결제")
        compose.waitForText("카드")
        // The second dialog opens prefilled with the 5,000 still owed.
        amount().assertTextContains("5000")
        click("카드")
        // Paying the remainder completes the order and returns to the store screen.
        compose.waitForText("단체결제") // back on the store screen
        shop.get(order.id).let {
            assertEquals("COMPLETED", it.status)
            assertEquals(listOf(3000 to "CASH", 5000 to "CARD"), it.payments.map { p -> p.amount to p.method })
        }
    }

    /** No payment while unsent cart lines remain; the amount must be 1..remaining. */
    @Test fun paymentAmountStaysWithinTheRemainder() {
        val order = shop.order("T1", shop.americano) // 3,000원
        shop.openTable(compose, "T1")
        compose.waitForText("아메리카노 x1")
        // Tapping a menu adds an unsent cart line, and 결제 must stay disabled until that line is
        // removed.
        click("아메리카노")
        compose.onNodeWithText("결제").assertIsNotEnabled()
        compose.onAllNodesWithContentDescription("삭제")[0].performClick()
        compose.onNodeWithText("결제").assertIsEnabled().performClick()
        compose.waitForText("현금")
        // 3001 is one over the 3,000 owed.
        amount().performTextReplacement("3001")
        compose.onNodeWithText("남은 금액보다 많이 결제할 수 없습니다.").assertExists()
        compose.onNodeWithText("현금").assertIsNotEnabled()
        // An empty amount is refused with its own message.
        amount().performTextReplacement("")
        compose.onNodeWithText("결제 금액을 입력하세요.").assertExists()
        compose.onNodeWithText("카드").assertIsNotEnabled()
        amount().performTextReplacement("3000")
        compose.onNodeWithText("기타").assertIsEnabled()
        // Closing without paying must leave the server's order with no payments.
        click("닫기")
        assertTrue(shop.get(order.id).payments.isEmpty())
    }
}

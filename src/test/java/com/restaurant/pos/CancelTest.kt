/*
 * Compose tests for cancelling an order item, cancelling a whole order, and voiding a completed
 * order's payment. Orders are seeded through an OrderShop fixture, and results are checked by
 * reading the order back from the server. openCompletedOrder reaches an already paid order through
 * the store's 전체 list and is shared by the void tests. The staff test saves a STAFF login before
 * launching, so that role decides what the order screen allows.
 */
package com.restaurant.pos

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Cancelling an item and an order with reasons, voiding a payment (managers only). */
@RunWith(RobolectricTestRunner::class)
class CancelTest {
    @get:Rule val compose = appComposeRule()
    /**
     * Supplies the seeded menus, orders, token and table navigation; JUnit builds a new one for
     * each test method.
     */
    private val shop = OrderShop()

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Opens today's completed order from the store's 전체 list. */
    private fun openCompletedOrder() {
        launchIntoStore(compose)
        click("전체")
        // Waits for the row's 완료 label before clicking it, then for the order's line, which shows
        // the detail has opened.
        compose.waitForText("완료")
        click("완료")
        compose.waitForText("아메리카노 x1")
    }

    /** One item is cancelled with a reason (the total drops), then the whole order; the screen goes back. */
    @Test fun itemThenOrderCancelledWithReasons() {
        val order = shop.order("T1", shop.americano, shop.cake)
        shop.openTable(compose, "T1")
        compose.waitForText("케이크 x1")
        // Index 0 is the first line's 취소 button, the americano's, which matches the first item
        // being the canceled one below.
        compose.onAllNodesWithText("취소")[0].performClick()
        compose.waitForText("항목 취소: 아메리카노")
        compose.onNode(hasSetTextAction()).performTextInput("잘못 주문")
        click("확인")
        // A cancelled line loses its exact 취소 button, so a count of one means the item cancel took
        // effect.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("취소").fetchSemanticsNodes().size == 1 }
        shop.get(order.id).let {
            assertEquals(listOf("CANCELED" to "잘못 주문", "ACTIVE" to null), it.items.map { i -> i.status to i.cancelReason })
            // 5000 is left because the cancelled americano no longer counts toward the total.
            assertEquals(5000, it.totalAmount)
        }

        click("주문 취소")
        compose.waitForText("취소 사유 (선택)")
        compose.onNode(hasSetTextAction()).performTextInput("손님 요청")
        click("확인")
        compose.waitForText("단체결제") // back on the store screen
        shop.get(order.id).let {
            assertEquals("CANCELED", it.status)
            assertEquals("손님 요청", it.cancelReason)
        }
    }

    /** Void: a manager voids a completed order's payment; the order is open again. */
    @Test fun managerVoidsThePayment() {
        // Seeded as already paid, so the order screen offers the void path.
        val order = shop.completedOrder("T1", shop.americano)
        openCompletedOrder()
        compose.onNodeWithText("주문 취소").assertIsEnabled().performClick()
        compose.waitForText("결제를 취소하고 주문을 다시 여시겠습니까?")
        click("확인")
        compose.waitForText("결제를 취소했습니다", substring = true)
        // 주문 전송 appearing shows the order screen now treats the order as open again.
        compose.waitForText("주문 전송")
        shop.get(order.id).let {
            assertEquals("OPEN", it.status)
            assertTrue(it.payments.isEmpty())
        }
    }

    /** A staff member sees the void button disabled, with the reason. */
    @Test fun staffCannotVoid() {
        // Saved before any launch, so the app starts logged in with the STAFF role.
        session.saveLogin(shop.token, "직원", "STAFF")
        shop.completedOrder("T1", shop.americano)
        openCompletedOrder()
        compose.waitForText("결제 취소는 매니저 이상만 가능합니다.")
        compose.onNodeWithText("주문 취소").assertIsNotEnabled()
    }
}

/*
 * Drives the table action modes on the store canvas against a StoreFloor and checks each result on
 * the server. Each mode starts from its toolbar button, then table taps pick the source and the
 * target while a banner says what to pick next. Taps on tables that do not fit the current step
 * are ignored.
 */
package com.restaurant.pos

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Table actions on the store canvas: move, merge, split, group payment. */
@RunWith(RobolectricTestRunner::class)
class TableActionsTest {
    @get:Rule val compose = appComposeRule()

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * The toolbar button is also labeled 합석, so the match is narrowed to clickable nodes inside a
     * dialog.
     */
    private fun tapInDialog(text: String) =
        compose.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
    private fun banner(text: String) = compose.waitForText(text)
    private fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    @Test fun moveTakesTheOrderToAnEmptyTableOnly() {
        val floor = StoreFloor()
        val order = floor.order("1", floor.ramen to 1)
        floor.order("3", floor.gimbap to 1)
        launchIntoStore(compose)
        compose.waitForText("3,000원")

        tap("이동")
        tap("2") // an empty table is no source
        tap("1")
        banner("옮겨갈 빈 테이블을 선택하세요")
        tap("3") // an occupied table is no target: not even tried
        // The pause gives a request, had one been sent, time to fail and show its message before
        // the checks.
        Thread.sleep(500)
        assertTrue(shown("옮겨갈 빈 테이블을 선택하세요") && !shown("이동 실패", substring = true))
        assertEquals(floor.tables["1"], floor.get(order).tableId)
        tap("2")
        compose.waitForText("'2' 테이블로 이동했습니다.")
        assertEquals(floor.tables["2"], floor.get(order).tableId)
        assertNull(floor.openOrderOn("1"))
    }

    @Test fun mergeKeepsTheFirstSelectedTablesOrder() {
        val floor = StoreFloor()
        val kept = floor.order("1", floor.ramen to 1)
        val merged = floor.order("2", floor.gimbap to 2)
        launchIntoStore(compose)
        // Waiting for 4,000원 (table 2's 2 김밥) makes sure both orders are on the canvas before the
        // mode starts.
        compose.waitForText("4,000원")

        tap("합석")
        tap("3") // empty tables cannot be merged
        banner("남길(기준) 테이블을 먼저 선택하세요")
        tap("1")
        banner("합칠(비워질) 테이블을 선택하세요")
        tap("2")
        compose.waitForText("'2' 주문을 '1'(으)로 합칩니다. '2'은(는) 비워집니다.")
        tapInDialog("합석")
        compose.waitForText("'2' → '1' 합석 완료")
        // Table 1 now totals 3,000 for 라면 plus 4,000 for the merged 김밥, with the kept order's item
        // first.
        compose.waitForText("7,000원")
        assertEquals(listOf("라면", "김밥"), floor.get(kept).items.map { it.menuName })
        // The emptied table's order ends as canceled, not paid, and table 2 has no open order.
        assertEquals("CANCELED", floor.get(merged).status)
        assertNull(floor.openOrderOn("2"))
    }

    @Test fun splitMovesChosenItemsToAnEmptyTable() {
        val floor = StoreFloor()
        val source = floor.order("1", floor.ramen to 1, floor.gimbap to 2)
        launchIntoStore(compose)
        compose.waitForText("7,000원")

        tap("분리")
        tap("1")
        compose.waitForText("분리할 품목 선택")
        // Picking the line 김밥 x2 moves both units, leaving only 라면 on table 1 and a new open order
        // with 김밥 on table 2.
        tap("김밥 x2")
        tapInDialog("다음")
        banner("분리된 항목이 갈 빈 테이블을 선택하세요")
        tap("2")
        compose.waitForText("'2' 테이블로 분리했습니다.")
        assertEquals(listOf("라면"), floor.get(source).items.map { it.menuName })
        assertEquals(listOf("김밥"), floor.openOrderOn("2")!!.items.map { it.menuName })
    }

    @Test fun refusedSplitSaysSoAndChangesNothing() {
        val floor = StoreFloor()
        val source = floor.order("1", floor.ramen to 1)
        launchIntoStore(compose)
        compose.waitForText("3,000원")

        tap("분리")
        tap("1")
        compose.waitForText("분리할 품목 선택")
        tap("라면 x1") // every item: the server keeps at least one on the order
        tapInDialog("다음")
        tap("2")
        // The refusal comes from the server after the target is chosen. The order keeps its item
        // and no order is opened on table 2.
        compose.waitForText("분리 실패", substring = true)
        assertEquals(listOf("라면"), floor.get(source).items.map { it.menuName })
        assertNull(floor.openOrderOn("2"))
    }

    @Test fun groupPaymentPaysTheSelectedTables() {
        val floor = StoreFloor()
        val a = floor.order("1", floor.ramen to 1)
        val b = floor.order("2", floor.gimbap to 2)
        val c = floor.order("3", floor.ramen to 2)
        launchIntoStore(compose)
        // Waiting for table 3's 6,000원 shows that the canvas has loaded the orders.
        compose.waitForText("6,000원")

        tap("단체결제")
        tap("1"); tap("2"); tap("3"); tap("4") // 4 is empty and never selected
        compose.waitForText("3개 테이블 선택")
        tap("3") // a second tap deselects
        compose.waitForText("2개 테이블 선택")
        tap("결제하기")
        // Tables 1 and 2 sum to 3,000 + 4,000 = 7,000; table 3 was deselected and stays open.
        compose.waitForText("2개 테이블 · 합계 7,000원")
        tap("현금")
        compose.waitForText("단체결제 완료: 2건 · 7,000원")
        for (order in listOf(a, b)) {
            val paid = floor.get(order)
            assertEquals("COMPLETED", paid.status)
            // Each paid order carries exactly one payment, in cash.
            assertEquals(listOf("CASH"), paid.payments.map { it.method })
        }
        assertEquals("OPEN", floor.get(c).status)
    }
}

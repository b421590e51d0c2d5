/*
 * Checks the store screen against a StoreFloor set up on the server. It covers the table canvas
 * with open orders, navigation through the manager menu, entering the store offline from a cached
 * business day, and the channel tabs with their sort order. Positions on screen are compared by
 * the top edge of each node's bounds.
 */
package com.restaurant.pos

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.restaurant.core.data.local.PosDatabase
import com.restaurant.core.model.PayRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The store screen: canvas, manager menu, offline guard; channel tabs, new takeout, sort. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {
    @get:Rule val compose = appComposeRule()

    /**
     * Both helpers only count matching nodes, so they return false when nothing matches, where
     * onNodeWithText would fail.
     */
    private fun ComposeTestRule.has(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun ComposeTestRule.hasIcon(description: String) =
        onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    /**
     * onNodeWithText fails unless exactly one node has the text, so each amount compared here must
     * appear once.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test fun tablesShowTheirOpenOrders() {
        val floor = StoreFloor()
        floor.order("1", floor.ramen to 1, floor.gimbap to 2)
        launchIntoStore(compose)
        // Table 1 holds 1 라면 at 3,000 and 2 김밥 at 2,000 each, so it shows 7,000원 and 3 items.
        compose.waitForText("7,000원")
        compose.waitForText("3개", substring = true)
        assertTrue((1..6).all { compose.has("$it") })
        assertTrue(!compose.has("영업 중이 아닙니다."))
    }

    /** The manager menu reaches every other screen; settings shows the server URL in use. */
    @Test fun managerMenuLeadsToTheOtherScreens() {
        StoreFloor()
        launchIntoStore(compose)
        for (label in listOf("메뉴 관리", "옵션 그룹", "매출·정산", "과거 내역", "웨이팅", "매장관리 — 테이블 배치", "설정")) {
            compose.onNodeWithContentDescription("관리 메뉴").performClick()
            compose.onNodeWithText(label).performClick()
            // The manager menu icon gone and the back icon shown mean another screen is up, and
            // that screen must carry the label.
            compose.waitUntil(10_000) { !compose.hasIcon("관리 메뉴") && compose.hasIcon("뒤로") }
            assertTrue(label, compose.has(label))
            if (label == "설정") assertTrue(compose.has(StubServer.url))
            compose.onNodeWithContentDescription("뒤로").performClick()
            compose.waitUntil(10_000) { compose.hasIcon("관리 메뉴") }
        }
    }

    @Test fun cachedOpenDayLetsTheStoreOpenOffline() {
        StoreFloor()
        launchApp()
        compose.waitForText("매장 입장") // the gate has seen the day open
        val db = PosDatabase.create(context) // ...and cached it, which it does just after showing it
        compose.waitUntil(10_000) { runBlocking { db.cacheDao().get("businessDay") } != null }
        db.close()
        // With the server unreachable, entering the store can rely only on the business day cached
        // above. 내점 showing and no closed-store message prove it did.
        session.serverUrl = StubServer.DOWN_URL
        compose.onNodeWithText("매장 입장").performClick()
        compose.waitForText("내점")
        assertTrue(!compose.has("영업 중이 아닙니다."))
    }

    @Test fun channelTabsListTheirOrdersAndSortToggles() {
        val floor = StoreFloor()
        floor.order(null, floor.ramen to 1, type = "TAKEOUT") // 3,000원, oldest
        // The pauses give the orders distinct creation times, so oldest-first order is fixed:
        // takeout 3,000, then the table order 4,000 (2 김밥), then the paid 6,000 (2 라면).
        Thread.sleep(20)
        floor.order("1", floor.gimbap to 2, type = "TABLE_ORDER") // 4,000원
        Thread.sleep(20)
        val paid = floor.order("2", floor.ramen to 2) // 6,000원, completed today
        runBlocking { floor.orders.pay(paid.id, PayRequest("CASH")) }
        launchIntoStore(compose)

        compose.onNodeWithText("포장").performClick()
        compose.waitForText("3,000원")
        assertTrue(!compose.has("4,000원") && !compose.has("6,000원"))
        compose.onNodeWithText("테이블오더").performClick()
        compose.waitForText("4,000원")
        assertTrue(!compose.has("3,000원") && !compose.has("6,000원"))
        compose.onNodeWithText("전체").performClick()
        compose.waitForText("6,000원")
        assertTrue(compose.has("3,000원") && compose.has("4,000원") && compose.has("완료"))
        // The default sort is oldest first, so the rows run top to bottom in creation order.
        assertTrue(top("3,000원") < top("4,000원") && top("4,000원") < top("6,000원"))

        // The sort toggle sits under the table canvas and reverses the lists.
        compose.onNodeWithText("내점").performClick()
        compose.onNodeWithText("오래된 순").performClick()
        // The button now names the order it switches to, and the 전체 list runs newest first.
        compose.waitForText("최신 순")
        compose.onNodeWithText("전체").performClick()
        compose.waitForText("6,000원")
        assertTrue(top("6,000원") < top("4,000원") && top("4,000원") < top("3,000원"))

        compose.onAllNodesWithText("포장").onFirst().performClick() // the tab, before the takeout row
        compose.onNodeWithText("새 포장 주문").performClick()
        compose.waitForText("주문서")
        assertTrue(compose.has("포장") && !compose.has("새 포장 주문")) // the order screen, titled 포장
    }
}

/*
 * Takes orders while the app points at an address where no server answers, and checks that they
 * show from the app's local state. It then points the app back at the stub and checks that the
 * queued writes replay into the right server orders. The helpers wait on screen text, because
 * screens change only after asynchronous work: a send counts as done once the 새 주문 section is gone
 * and 기존 주문 appears. The single test switches the shared session's server URL between phases. It
 * finally checks that the local outbox has drained.
 */
package com.restaurant.pos

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.restaurant.core.data.local.PosDatabase
import com.restaurant.core.model.CreateCategoryRequest
import com.restaurant.core.model.CreateMenuRequest
import com.restaurant.core.model.SetupTablesRequest
import com.restaurant.core.network.CategoryApi
import com.restaurant.core.network.MenuApi
import com.restaurant.core.network.OrderApi
import com.restaurant.core.network.TableApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Orders taken while the server is unreachable show locally and reach the server once it is back. */
@RunWith(RobolectricTestRunner::class)
class OfflineSyncTest {
    @get:Rule val compose = appComposeRule()

    /**
     * Waits for the node before clicking, since performClick on a node not yet composed fails;
     * substring lets callers match part of a label.
     */
    private fun click(text: String, substring: Boolean = false) {
        compose.waitForText(text, substring)
        compose.onNodeWithText(text, substring).performClick()
    }

    /**
     * Polls for up to ten seconds until no node carries the text, the sign that a screen or label
     * has gone.
     */
    private fun waitGone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** Sends the cart and waits until it has become the existing order. */
    private fun send() {
        click("주문 전송")
        waitGone("새 주문")
        compose.waitForText("기존 주문")
    }

    /** From the gate into the store screen, once the gate has left. */
    private fun enterStore() {
        click("매장 입장")
        waitGone("매장 입장")
        // 합석 appears on the store screen, so seeing it means the store has finished loading.
        compose.waitForText("합석")
    }

    /** From the order screen back to the store screen. */
    private fun back() {
        compose.onNodeWithContentDescription("뒤로").performClick()
        waitGone("주문서")
    }

    @Test fun offlineOrdersQueueShowOnTheCachedOverviewAndReplayOnceOnline() {
        val token = openStore().accessToken
        // Keeps the first two table ids from the setup; the final checks use them as the orders of
        // tables 1 and 2.
        val (t1, t2) = runBlocking {
            val category = StubServer.api(CategoryApi::class.java, token).create(CreateCategoryRequest("커피"))
            StubServer.api(MenuApi::class.java, token).create(CreateMenuRequest(category.id, "아메리카노", 3000))
            StubServer.api(MenuApi::class.java, token).create(CreateMenuRequest(category.id, "라떼", 4500))
            StubServer.api(TableApi::class.java, token).setup(SetupTablesRequest(1, 2)).tables.map { it.id }
        }
        val scenario = launchApp()
        enterStore()
        click("1")
        compose.waitForText("아메리카노") // the store and order screens have cached the day, tables and menu

        // From here every write is held locally, because no server answers at this address.
        session.serverUrl = StubServer.DOWN_URL
        click("아메리카노")
        send()
        click("라떼")
        send()
        compose.waitForText("라떼 x1")
        // 7,500원 is 3,000 for 아메리카노 plus 4,500 for 라떼, summed from the two offline sends.
        compose.waitForText("7,500원")
        back()
        click("2")
        click("아메리카노")
        send()
        back()
        // A takeout sent twice keeps its first line, and its payment asks for the whole total.
        click("포장")
        click("새 포장 주문")
        click("아메리카노")
        send()
        click("라떼")
        send()
        compose.waitForText("아메리카노 x1")
        compose.waitForText("7,500원")
        click("결제")
        // The amount field comes prefilled with the whole takeout total of 7500, not just the last
        // send's 4,500.
        compose.waitForText("7500")
        click("현금")
        waitGone("주문서")
        click("내점")

        // Back at the gate six writes wait; entering the store again shows them on the cached overview.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // The six writes are: two sends for table 1, one for table 2, two for the takeout, and the
        // takeout's cash payment.
        compose.waitForText("미전송 6건", substring = true)
        enterStore()
        // The cached overview shows table 1 at 7,500원 with 2 items and table 2 at 3,000원 with 1
        // item.
        compose.waitForText("7,500원")
        compose.waitForText("2개")
        compose.waitForText("3,000원")
        compose.waitForText("1개")

        click("1")
        compose.waitForText("라떼 x1")
        click("결제")
        click("현금")
        waitGone("주문서")
        click("2")
        compose.waitForText("아메리카노 x1")
        click("주문 취소")
        click("확인")
        waitGone("주문서")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Table 1's cash payment and table 2's cancel add two more writes, bringing the queue to
        // 8.
        compose.waitForText("미전송 8건", substring = true)

        // The server is back: entering the store kicks the replay.
        session.serverUrl = StubServer.url
        enterStore()
        val server = StubServer.api(OrderApi::class.java, token)
        // The sorted statuses: table 2 canceled, and table 1 and the takeout completed by their
        // cash payments.
        compose.waitUntil(10_000) { runBlocking { server.list() }.map { it.status }.sorted() == listOf("CANCELED", "COMPLETED", "COMPLETED") }
        val orders = runBlocking { server.list() }.associateBy { it.tableId }
        assertEquals(listOf("아메리카노", "라떼"), orders.getValue(t1).items.map { it.menuName })
        assertEquals(listOf(7500 to "CASH"), orders.getValue(t1).payments.map { it.amount to it.method })
        assertEquals(listOf("아메리카노"), orders.getValue(t2).items.map { it.menuName })
        // The takeout has no table, so associateBy files it under the null key.
        assertEquals(listOf("아메리카노", "라떼"), orders.getValue(null).items.map { it.menuName })
        val db = PosDatabase.create(context)
        // The outbox must drain fully once replay ends; this database handle is opened only for
        // the check and closed after it.
        compose.waitUntil(10_000) { runBlocking { db.outboxDao().allOrdered() }.isEmpty() }
        db.close()
    }
}

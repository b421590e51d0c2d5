/*
 * Checks that the store screen follows changes made by another client through StoreFloor. A staff
 * call, a table rename and a new table order each show up on screen. Closing the business day
 * locks the store until the close is undone at the gate. Each step waits for text rather than
 * sleeping, so the order of steps matches the order in which events arrive.
 */
package com.restaurant.pos

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.restaurant.core.model.UpdateTableRequest
import com.restaurant.core.network.BusinessDayApi
import com.restaurant.core.network.TableApi
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The store screen follows other clients' changes over the socket, and its business-day guard. */
@RunWith(RobolectricTestRunner::class)
class RealtimeTest {
    @get:Rule val compose = appComposeRule()

    @Test fun otherClientsChangesRefreshTheCanvasWithBanners() {
        val floor = StoreFloor()
        launchIntoStore(compose)
        floor.callStaff(compose, "5번") // staff.called shows its banner
        // Dismisses the staff-call banner before the next change arrives.
        compose.onNodeWithContentDescription("닫기").performClick()

        runBlocking { floor.api(TableApi::class.java).update(floor.tables.getValue("6"), UpdateTableRequest(name = "창가")) }
        compose.waitForText("창가") // tables.changed

        floor.order("1", floor.ramen to 1, floor.gimbap to 1, type = "TABLE_ORDER")
        // The banner names the order type, table 1 and the order total; the table's amount on the
        // canvas then follows.
        compose.waitForText("🛎 테이블오더 주문: 1 · 5,000원") // orders.changed
        compose.waitForText("5,000원")
    }

    @Test fun closingTheDayBlocksTheStoreUntilReopenedAtTheGate() {
        val floor = StoreFloor()
        launchIntoStore(compose)
        floor.callStaff(compose, "probe") // the app's socket is connected
        val days = floor.api(BusinessDayApi::class.java)
        // Closes the current day from outside the app; current!! throws if no day is open.
        runBlocking { days.close(days.current().current!!.id) }

        compose.waitForText("영업 중이 아닙니다.") // businessday.changed
        compose.onNodeWithText("게이트로").performClick()
        compose.waitForText("개점 전")
        // 마감 취소 undoes the close, so the gate offers 매장 입장 again.
        compose.onNodeWithText("마감 취소").performClick()
        compose.waitForText("매장 입장")
        compose.onNodeWithText("매장 입장").performClick()
        compose.waitForText("내점")
    }
}

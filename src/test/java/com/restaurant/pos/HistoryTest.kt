/*
 * Seeds orders through the API and checks the 과거 내역 screen: its period and status filters, its
 * detail dialog, and its behaviour when the server is down. It inherits navigation and the menus
 * and order seeding helpers from ManagerScreens. The expected amounts are the totals left after
 * cancellations.
 */
package com.restaurant.pos

import com.restaurant.core.model.CancelRequest
import com.restaurant.core.model.CreateOptionGroupRequest
import com.restaurant.core.model.CreateOptionRequest
import com.restaurant.core.model.CreateOrderItemRequest
import com.restaurant.core.model.CreateOrderRequest
import com.restaurant.core.model.PayRequest
import com.restaurant.core.model.SetOptionGroupsRequest
import com.restaurant.core.model.SetupTablesRequest
import com.restaurant.core.network.MenuApi
import com.restaurant.core.network.OptionGroupApi
import com.restaurant.core.network.OrderApi
import com.restaurant.core.network.TableApi
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** Past orders by period and status, and one order's detail. */
class HistoryTest : ManagerScreens() {
    /** Table 1: 라면+곱빼기 paid, 김밥 canceled as 품절; table 2: 김밥 open; takeout: 라면 canceled. */
    private fun seed() {
        val token = openStore().accessToken
        val (ramen, gimbap) = menus(token, "라면" to 5000, "김밥" to 3000)
        runBlocking {
            // A 사이즈 group with one option, 곱빼기 at 1000, which is then attached to ramen only.
            val group = StubServer.api(OptionGroupApi::class.java, token)
                .create(CreateOptionGroupRequest("사이즈", options = listOf(CreateOptionRequest("곱빼기", 1000))))
            StubServer.api(MenuApi::class.java, token).setOptionGroups(ramen.id, SetOptionGroupsRequest(listOf(group.id)))
            val tables = StubServer.api(TableApi::class.java, token).setup(SetupTablesRequest(1, 2)).tables
            val orders = StubServer.api(OrderApi::class.java, token)
            // Ramen with options[0], the 곱빼기, plus one gimbap, both for table 1.
            val items = listOf(CreateOrderItemRequest(ramen.id, 1, listOf(group.options[0].id)), CreateOrderItemRequest(gimbap.id, 1))
            val first = orders.create(CreateOrderRequest(tableId = tables[0].id, items = items))
            // items[1] is the gimbap, so only it is cancelled before the payment.
            orders.cancelItem(first.items[1].id, CancelRequest("품절"))
            orders.pay(first.id, PayRequest("CARD"))
            order(token, tables[1].id, gimbap)
            orders.cancel(order(token, null, ramen).id, CancelRequest("고객 요청"))
        }
    }

    @Test fun ordersFilterByPeriodAndStatusAndOpenTheirDetail() {
        seed()
        open("과거 내역")
        // Table 1 totals 5000 + 1000 = 6000 with the cancelled gimbap left out, table 2 totals
        // 3000, and takeout totals 5000.
        see("1", "2", "포장", "6,000원", "3,000원", "5,000원")

        tap("완료") // the filter chip comes before the rows' status chips
        see("1")
        absent("포장", "2")
        tap("1")
        see("주문 상세 — 1 (완료)", "라면 x1", "곱빼기", "김밥 x1", "취소: 품절", "결제 (카드)")
        tap("닫기")

        // The 취소 status chip leaves the cancelled takeout order.
        tap("취소")
        tap("포장")
        see("주문 상세 — 포장 (취소)", "주문 취소 사유: 고객 요청")
        tap("닫기")

        // 이번 달 combined with 진행 중 leaves only the unpaid table 2 order.
        tap("이번 달")
        tap("진행 중")
        see("2")
        absent("포장", "1")
        // 최근 7일 with 전체 shows all three again, since seed made them all during this test.
        tap("최근 7일")
        tap("전체")
        see("포장", "1", "2")
    }

    /** History is online-only: with the server down a refresh says so and the last list stays. */
    @Test fun offlineRefreshKeepsTheListAndSaysWhy() {
        seed()
        open("과거 내역")
        see("포장")
        // Points the app at an unreachable server from the next request on, without relaunching
        // it.
        session.serverUrl = StubServer.DOWN_URL
        tapIcon("새로고침")
        see("내역 조회 실패: 과거 내역 조회는 온라인에서만 가능합니다.", "포장")
    }
}

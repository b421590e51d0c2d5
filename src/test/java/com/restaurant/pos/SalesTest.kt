/*
 * Checks the sales summary screen against orders paid and canceled through the API, and the date
 * windows SalesPeriod computes. Payments are made between screen checks, so each period tab has to
 * show the payments made before it was tapped.
 */
package com.restaurant.pos

import com.restaurant.core.model.CancelRequest
import com.restaurant.core.model.MenuDto
import com.restaurant.core.model.PayRequest
import com.restaurant.core.network.OrderApi
import com.restaurant.pos.sales.SalesPeriod
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The sales summary for today, 7 days and this month. */
class SalesTest : ManagerScreens() {
    @Test fun salesMatchThePaidOrdersForEachPeriod() {
        val token = openStore().accessToken
        val orders = StubServer.api(OrderApi::class.java, token)
        val (ramen, gimbap) = menus(token, "라면" to 5000, "김밥" to 3000)
        // Each call creates a new order with no table and pays it at once by the given method.
        fun paid(method: String, vararg menus: MenuDto) = runBlocking { orders.pay(order(token, null, *menus).id, PayRequest(method)) }
        paid("CARD", ramen, ramen)
        paid("CASH", gimbap)
        runBlocking { orders.cancel(order(token, null, gimbap).id, CancelRequest("고객 요청")) }

        open("매출·정산")
        // total, orders, average, canceled; by method; by menu
        see("13,000원", "2건", "6,500원", "1건", "10,000원 (1건)", "3,000원 (1건)", "1. 라면", "10,000원 (2개)", "2. 김밥")
        paid("CARD", gimbap)
        tap("최근 7일")
        see("16,000원", "13,000원 (2건)")
        paid("CASH", gimbap)
        tap("이번 달")
        see("19,000원", "9,000원 (3개)")
    }

    @Test fun periodsRunFromTheirFirstDayToTheBaseDateInclusive() {
        assertEquals("2024-03-03" to "2024-03-03", SalesPeriod.TODAY.dateRange("2024-03-03"))
        assertEquals("2024-02-26" to "2024-03-03", SalesPeriod.WEEK.dateRange("2024-03-03"))
        assertEquals("2024-03-01" to "2024-03-03", SalesPeriod.MONTH.dateRange("2024-03-03"))
        val today = LocalDate.now(ZoneId.of("Asia/Seoul"))
        // A null or unparseable base date is taken as today in Asia/Seoul, and isoRange ends at
        // the next midnight at +09:00.
        assertEquals("$today" to "$today", SalesPeriod.TODAY.dateRange(null))
        assertEquals("${today.withDayOfMonth(1)}" to "$today", SalesPeriod.MONTH.dateRange("not a date"))
        assertEquals("${today.minusDays(6)}T00:00+09:00" to "${today.plusDays(1)}T00:00+09:00", SalesPeriod.WEEK.isoRange())
    }
}

/*
 * Compose tests for the business-day gate screen: opening with cash, closing, undoing a close or
 * an opening, refused actions, the monthly sales calendar and both kinds of logout. State is
 * changed through the UI and confirmed through BusinessDayApi via current(). sell() adds a paid
 * sale through the API so the calendar and the refusal cases have data. Dates are taken in
 * STORE_ZONE, so the expected texts use the store's date rather than the JVM default.
 */
package com.restaurant.pos

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.restaurant.core.model.CreateCategoryRequest
import com.restaurant.core.model.CreateMenuRequest
import com.restaurant.core.model.CreateOrderItemRequest
import com.restaurant.core.model.CreateOrderRequest
import com.restaurant.core.model.PayRequest
import com.restaurant.core.network.BusinessDayApi
import com.restaurant.core.network.CategoryApi
import com.restaurant.core.network.MenuApi
import com.restaurant.core.network.OrderApi
import com.restaurant.pos.sales.STORE_ZONE
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The business-day gate. */
@RunWith(RobolectricTestRunner::class)
class GateTest {
    @get:Rule val compose = appComposeRule()

    private val today = LocalDate.now(STORE_ZONE)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Clicks, then waits for the outcome text; with substring, it matches part of a node's text.
     */
    private fun clickAndSee(button: String, text: String, substring: Boolean = false) {
        click(button)
        compose.waitForText(text, substring)
    }

    /** A paid 9,000 won order on the open day. */
    private fun sell(token: String) = runBlocking {
        val category = StubServer.api(CategoryApi::class.java, token).create(CreateCategoryRequest("식사"))
        val menu = StubServer.api(MenuApi::class.java, token).create(CreateMenuRequest(category.id, "비빔밥", 9000))
        val orders = StubServer.api(OrderApi::class.java, token)
        // No tableId is given, and pay passes only the method.
        val order = orders.create(CreateOrderRequest(items = listOf(CreateOrderItemRequest(menu.id, 1))))
        orders.pay(order.id, PayRequest("CARD"))
    }

    /**
     * The server's current business day, or null when there is none, as after 개점 취소.
     */
    private fun current(token: String) = runBlocking { StubServer.api(BusinessDayApi::class.java, token).current().current }

    @Test fun openWithCashAndSeeTheDayOnTheCalendar() {
        // A store with staff logged in but no day opened yet, whereas openStore in the next test
        // starts with the day open.
        val owner = staffLogin(signupStore())
        launchApp()
        compose.waitForText("개점 전")
        compose.onNodeWithText("시재금").performTextReplacement("50000")
        clickAndSee("개점", "영업 중 · $today")
        compose.waitForText("시재금: 50,000원")
        // Matches only the month/day and the following space, because the time after it varies.
        compose.waitForText("개점 시각: ${today.monthValue}/${today.dayOfMonth} ", substring = true)
        assertEquals(50000, current(owner.accessToken)?.openingCash)

        sell(owner.accessToken)
        // The sale went through the API rather than the app, so the screen needs a refresh to show
        // it.
        compose.onNodeWithContentDescription("새로고침").performClick()
        compose.waitForText("월 합계 9,000원")
        // The day's cell shows the same 9,000원 as the month total.
        compose.waitForText("9,000원")

        val previous = today.minusMonths(1)
        compose.onNodeWithContentDescription("이전 달").performClick()
        compose.waitForText("${previous.year}년 ${previous.monthValue}월")
        compose.waitForText("월 합계 0원")
        // No day cell of last month shows the sale.
        compose.onNodeWithText("9,000원").assertDoesNotExist()
        compose.onNodeWithContentDescription("다음 달").performClick()
        compose.waitForText("${today.year}년 ${today.monthValue}월")
        compose.waitForText("월 합계 9,000원")
    }

    @Test fun closeReopenAndCancelOpening() {
        val owner = openStore()
        launchApp()
        compose.waitForText("영업 중 · $today")
        clickAndSee("마감", "개점 전")
        assertEquals("CLOSED", current(owner.accessToken)?.status)
        val next = today.plusMonths(1)
        compose.onNodeWithContentDescription("다음 달").performClick()
        compose.waitForText("${next.year}년 ${next.monthValue}월")
        // Viewing next month does not change which day 마감 취소 reopens: it is still today's.
        clickAndSee("마감 취소", "영업 중 · $today")
        assertEquals("OPEN", current(owner.accessToken)?.status)
        clickAndSee("개점 취소", "개점 전")
        // Cancelling the opening leaves no current day at all.
        assertNull(current(owner.accessToken))
    }

    @Test fun refusedDayActionsSayWhy() {
        val owner = staffLogin(signupStore())
        launchApp()
        compose.waitForText("개점 전")
        // Nothing was closed today, so the server refuses and its reason follows the prefix.
        clickAndSee("마감 취소", "마감취소 실패: 오늘 마감된 영업일이 없습니다")

        clickAndSee("개점", "영업 중 · $today")
        sell(owner.accessToken)
        // After a sale, the opening cannot be cancelled and the day stays open.
        clickAndSee("개점 취소", "개점취소 실패:", substring = true)
        assertEquals("OPEN", current(owner.accessToken)?.status)
    }

    @Test fun posLogoutKeepsTheAccount() {
        staffLogin(signupStore())
        launchApp()
        compose.waitForText("개점 전")
        // Ends only the staff session, and the owner 대표 is listed again on staff login.
        clickAndSee("로그아웃", "직원 로그인")
        compose.waitForText("대표")
        assertFalse(session.isLoggedIn)
        assertTrue(session.isAccountLoggedIn)
    }

    @Test fun accountLogoutEndsBothSessions() {
        staffLogin(signupStore())
        launchApp()
        compose.waitForText("개점 전")
        clickAndSee("계정 로그아웃", "계정 로그인")
        assertFalse(session.isLoggedIn)
        assertFalse(session.isAccountLoggedIn)
    }

    @Test fun unknownStaffTokenExpiresToStaffLogin() {
        signupStore()
        // A staff token the stub does not know, saved before launch. The app drops it and falls
        // back to staff login while keeping the account.
        session.saveLogin("bogus", "x", "OWNER")
        launchApp()
        compose.waitForText("직원 로그인")
        compose.waitForText("대표")
        assertFalse(session.isLoggedIn)
    }
}

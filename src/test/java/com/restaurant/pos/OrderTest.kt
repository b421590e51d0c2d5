/*
 * Exercises the order screen end to end: cart edits, sending to the server, takeout, moving a
 * table, and the option dialog's rules. Each test acts through the UI and then reads the server's
 * copy of the order through shop, so the prices asserted are the ones the server computed. JUnit
 * creates a new instance per test, so each test gets its own OrderShop store. Dialog controls are
 * found by semantic role inside a dialog and picked by index, so the picks depend on the option
 * order OrderShop sets up.
 */
package com.restaurant.pos

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.restaurant.core.model.AddItemsRequest
import com.restaurant.core.model.CreateOptionGroupRequest
import com.restaurant.core.model.CreateOptionRequest
import com.restaurant.core.model.CreateOrderItemRequest
import com.restaurant.core.model.SetOptionGroupsRequest
import com.restaurant.core.model.UpdateOptionRequest
import com.restaurant.core.network.MenuApi
import com.restaurant.core.network.OptionGroupApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The order screen's cart, sending it, takeout, moving the order; option rules. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    @get:Rule val compose = appComposeRule()
    /**
     * Built with the test instance, so each test starts with the same tables and menus on an
     * untouched store.
     */
    private val shop = OrderShop()

    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Matches nodes of the given role that sit inside a dialog, so radio and checkbox indices
     * count only the option dialog's controls, in screen order.
     */
    private fun inDialog(role: Role) = compose.onAllNodes(
        SemanticsMatcher.expectValue(SemanticsProperties.Role, role) and hasAnyAncestor(isDialog()))
    private fun radio(i: Int) = inDialog(Role.RadioButton)[i]
    private fun checkbox(i: Int) = inDialog(Role.Checkbox)[i]

    /** Menus of two categories go to the cart, a repeated menu adds to its line, lines go away. */
    @Test fun cartLinesAreAddedChangedAndRemoved() {
        shop.openTable(compose, "T1")
        // This placeholder text marks the empty cart.
        compose.waitForText("메뉴를 선택하세요.")
        click("아메리카노")
        // A second tap on the same menu without options raises its line to x2 instead of adding a
        // new line.
        click("아메리카노")
        compose.waitForText("아메리카노 x2")
        click("디저트")
        compose.waitForText("케이크")
        click("케이크")
        compose.waitForText("케이크 x1")
        // 11,000원 is 2 × 3,000 for 아메리카노 plus 5,000 for 케이크.
        compose.onNodeWithText("11,000원").assertExists() // 합계
        compose.onAllNodesWithContentDescription("삭제")[0].performClick()
        compose.onNodeWithText("아메리카노 x2").assertDoesNotExist()
        // After the first delete removed the 아메리카노 line, index 0 is now 케이크's delete icon.
        compose.onAllNodesWithContentDescription("삭제")[0].performClick()
        compose.waitForText("메뉴를 선택하세요.")
        compose.onNodeWithText("주문 전송").assertIsNotEnabled()
        // Nothing was sent, so the server holds no open order.
        assertTrue(shop.openOrders().isEmpty())
    }

    /** The cart becomes the table's new POS order, priced by the server; the next send adds to it. */
    @Test fun sendCreatesTheOrderThenAddsToIt() {
        shop.openTable(compose, "T1")
        click("아메리카노")
        click("라떼")
        compose.waitForText("라떼 옵션 선택")
        radio(1).performClick() // 그란데 +500
        click("확인")
        compose.waitForText("라떼 x1")
        click("주문 전송")
        // 기존 주문 appears once the cart has become the server's order.
        compose.waitForText("기존 주문")
        val order = shop.openOrders().single()
        assertEquals(shop.table("T1").id, order.tableId)
        assertEquals("POS", order.orderType)
        // 라떼's unit price of 4,500 is its 4,000 plus 500 for 그란데, as priced by the server.
        assertEquals(listOf("아메리카노" to 3000, "라떼" to 4500), order.items.map { it.menuName to it.unitPrice })

        click("디저트")
        compose.waitForText("케이크")
        click("케이크")
        click("주문 전송")
        // The 새 주문 section disappearing means the added lines were sent.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("새 주문").fetchSemanticsNodes().isEmpty() }
        val added = shop.openOrders().single()
        // The same id shows that the second send added to the existing order; 12,500 is 3,000 +
        // 4,500 + 5,000.
        assertEquals(order.id, added.id)
        assertEquals(listOf("아메리카노", "라떼", "케이크"), added.items.map { it.menuName })
        assertEquals(12500, added.totalAmount)
    }

    /** Takeout: the takeout tab's new order is sent as TAKEOUT without a table and cannot be moved. */
    @Test fun takeoutIsSentAsTakeout() {
        launchIntoStore(compose)
        click("포장")
        compose.waitForText("새 포장 주문")
        click("새 포장 주문")
        compose.waitForText("아메리카노")
        click("아메리카노")
        click("주문 전송")
        compose.waitForText("기존 주문")
        val order = shop.openOrders().single()
        assertEquals("TAKEOUT", order.orderType)
        // A takeout carries no table id, so the screen offers no 테이블 이동.
        assertNull(order.tableId)
        compose.onNodeWithText("테이블 이동").assertDoesNotExist()
        // The screen keeps following its sent order when the server reports a change to it.
        runBlocking { shop.orders.addItems(order.id, AddItemsRequest(listOf(CreateOrderItemRequest(shop.cake.id, 1)))) }
        compose.waitForText("케이크 x1")
        compose.onNodeWithText("아메리카노 x1").assertExists()
    }

    /** The order moves to the empty table picked in MoveTableDialog (occupied T2 is not offered). */
    @Test fun orderMovesToAnotherTable() {
        // T1 and T2 both hold orders, which leaves T3 as the only empty table the dialog can
        // offer.
        val order = shop.order("T1", shop.americano)
        shop.order("T2", shop.cake)
        shop.openTable(compose, "T1")
        compose.waitForText("아메리카노 x1")
        click("테이블 이동")
        compose.waitForText("T3")
        compose.onNodeWithText("T2").assertDoesNotExist()
        // 이동 is tapped without picking a table, so the single offered table, T3, must be the
        // target.
        click("이동")
        compose.waitForText("단체결제") // back on the store screen
        assertEquals(shop.table("T3").id, shop.get(order.id).tableId)
    }

    /**
     * OptionSelectDialog: confirm waits for the required group and checks stop at maxSelect; the same
     * menu with the same options (picked in another order) merges into one line, other options make
     * a new line; the server prices each line as menu price plus option extras.
     */
    @Test fun optionsAreValidatedAndEqualChoicesMerge() {
        runBlocking { // a required group whose only option is inactive: left out, it holds nothing back
            val groups = StubServer.api(OptionGroupApi::class.java, shop.token)
            val ice = groups.create(CreateOptionGroupRequest("온도", isRequired = true, options = listOf(CreateOptionRequest("아이스", 0))))
            groups.updateOption(ice.options[0].id, UpdateOptionRequest(isActive = false))
            // Passes 라떼's existing group ids plus ice.id, so the 사이즈 and 추가 links stay in place.
            val linked = shop.latte.optionGroups.map { it.optionGroupId } + ice.id
            StubServer.api(MenuApi::class.java, shop.token).setOptionGroups(shop.latte.id, SetOptionGroupsRequest(linked))
        }
        shop.openTable(compose, "T1")
        click("라떼")
        compose.waitForText("라떼 옵션 선택")
        // The required 온도 group is not shown at all, so only 사이즈 can hold 확인 disabled.
        compose.onNodeWithText("온도").assertDoesNotExist()
        compose.onNodeWithText("확인").assertIsNotEnabled()
        checkbox(0).performClick() // 샷
        checkbox(1).performClick() // 시럽
        checkbox(2).performClick() // 휘핑: a third pick, over maxSelect 2
        checkbox(0).assertIsOn()
        // The third check was refused: 샷 stays on and 휘핑 stays off.
        checkbox(2).assertIsOff()
        compose.onNodeWithText("확인").assertIsNotEnabled() // 사이즈 is required
        radio(1).performClick() // 그란데
        compose.onNodeWithText("확인").assertIsEnabled().performClick()
        // The cart line lists the size first and then the extras.
        compose.waitForText("그란데, 샷, 시럽")

        click("라떼")
        compose.waitForText("라떼 옵션 선택")
        // 시럽 is picked before 샷 this time, yet the line merges into x2, so pick order does not
        // matter for merging.
        checkbox(1).performClick()
        checkbox(0).performClick()
        radio(1).performClick()
        click("확인")
        compose.waitForText("라떼 x2")

        click("라떼")
        compose.waitForText("라떼 옵션 선택")
        radio(0).performClick() // 톨, nothing extra
        click("확인")
        compose.waitForText("라떼 x1")
        compose.onNodeWithText("라떼 x2").assertExists()

        click("주문 전송")
        compose.waitForText("기존 주문")
        val items = shop.openOrders().single().items
        // 5,300 is 4,000 + 500 for 그란데 + 500 for 샷 + 300 for 시럽; the plain 톨 라떼 stays at 4,000.
        assertEquals(listOf(2 to 5300, 1 to 4000), items.map { it.quantity to it.unitPrice })
        // lineTotal is quantity times unit price: 2 × 5,300 = 10,600.
        assertEquals(10600, items[0].lineTotal)
    }
}

/*
 * Builds a fixed store on the stub server when it is constructed, then offers helpers that create,
 * pay for and read orders directly over the API. This lets UI tests start from a known state and
 * check the server's copy afterwards. Every call blocks in runBlocking, so each helper returns
 * only once the server has answered. openTable is the only UI step: it enters the store and opens
 * a table by name.
 */
package com.restaurant.pos

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.restaurant.core.model.CreateCategoryRequest
import com.restaurant.core.model.CreateMenuRequest
import com.restaurant.core.model.CreateOptionGroupRequest
import com.restaurant.core.model.CreateOptionRequest
import com.restaurant.core.model.CreateOrderItemRequest
import com.restaurant.core.model.CreateOrderRequest
import com.restaurant.core.model.MenuDto
import com.restaurant.core.model.OrderDto
import com.restaurant.core.model.PayRequest
import com.restaurant.core.model.SetOptionGroupsRequest
import com.restaurant.core.model.SetupTablesRequest
import com.restaurant.core.model.TableDto
import com.restaurant.core.model.UpdateTableRequest
import com.restaurant.core.network.CategoryApi
import com.restaurant.core.network.MenuApi
import com.restaurant.core.network.OptionGroupApi
import com.restaurant.core.network.OrderApi
import com.restaurant.core.network.TableApi
import kotlinx.coroutines.runBlocking

/**
 * An open store set up through the stub API for the order screen tests: tables T1-T3; category
 * 음료 with 아메리카노 (3,000원) and 라떼 (4,000원, required 사이즈: 톨 / 그란데 +500, optional 추가
 * up to two: 샷 +500, 시럽 +300, 휘핑 +700); category 디저트 with 케이크 (5,000원).
 */
internal class OrderShop {
    /**
     * Every API used by this instance is bound to this token, so each OrderShop works on its own
     * freshly opened store.
     */
    val token = openStore().accessToken
    val orders: OrderApi = StubServer.api(OrderApi::class.java, token)
    /**
     * Read back after the renames, so the names are the setup names prefixed with T, such as T1.
     */
    val tables: List<TableDto>
    val americano: MenuDto
    val latte: MenuDto
    val cake: MenuDto

    init {
        val tableApi = StubServer.api(TableApi::class.java, token)
        val categories = StubServer.api(CategoryApi::class.java, token)
        val menus = StubServer.api(MenuApi::class.java, token)
        val groups = StubServer.api(OptionGroupApi::class.java, token)
        tables = runBlocking {
            tableApi.setup(SetupTablesRequest(1, 3)).tables.forEach {
                tableApi.update(it.id, UpdateTableRequest(name = "T${it.name}"))
            }
            // The overview is read again because the setup response still holds the names from
            // before the updates.
            tableApi.overview().tables
        }
        val (drinks, desserts) = runBlocking {
            categories.create(CreateCategoryRequest("음료")).id to categories.create(CreateCategoryRequest("디저트")).id
        }
        americano = runBlocking { menus.create(CreateMenuRequest(drinks, "아메리카노", 3000)) }
        cake = runBlocking { menus.create(CreateMenuRequest(desserts, "케이크", 5000)) }
        // latte takes the result of setOptionGroups rather than of create, so its optionGroups
        // list carries both linked groups, which the option test reads.
        latte = runBlocking {
            val size = groups.create(CreateOptionGroupRequest("사이즈", isRequired = true, minSelect = 1, maxSelect = 1,
                options = listOf(CreateOptionRequest("톨", 0), CreateOptionRequest("그란데", 500))))
            val extra = groups.create(CreateOptionGroupRequest("추가", isRequired = false, maxSelect = 2,
                options = listOf(CreateOptionRequest("샷", 500), CreateOptionRequest("시럽", 300), CreateOptionRequest("휘핑", 700))))
            val latteId = menus.create(CreateMenuRequest(drinks, "라떼", 4000)).id
            menus.setOptionGroups(latteId, SetOptionGroupsRequest(listOf(size.id, extra.id)))
        }
    }

    /**
     * Throws NoSuchElementException when no table has that name.
     */
    fun table(name: String): TableDto = tables.first { it.name == name }

    /** An order made directly on the stub (tableName null: takeout), one of each menu given. */
    fun order(tableName: String?, vararg menus: MenuDto): OrderDto = runBlocking {
        // Each menu argument becomes its own request item of quantity 1.
        orders.create(CreateOrderRequest(tableId = tableName?.let { table(it).id }, items = menus.map { CreateOrderItemRequest(it.id, 1) }))
    }

    /**
     * Pays the full totalAmount in cash right after creating the order; also returns the OrderDto
     * from creation, which was taken before the payment.
     */
    fun completedOrder(tableName: String, vararg menus: MenuDto): OrderDto =
        order(tableName, *menus).also { runBlocking { orders.pay(it.id, PayRequest("CASH", it.totalAmount)) } }

    fun get(id: String): OrderDto = runBlocking { orders.get(id) }
    /**
     * Asks only for OPEN orders, so completed and canceled orders are left out.
     */
    fun openOrders(): List<OrderDto> = runBlocking { orders.list(status = "OPEN") }

    /** Enters the store and taps the table by its name; waits for the order screen's menus. */
    fun openTable(compose: ComposeTestRule, name: String) {
        // The table name must be on screen before the click; the two waits after it confirm that
        // the order screen and its first category's menus have loaded.
        launchIntoStore(compose)
        compose.waitForText(name)
        compose.onNodeWithText(name).performClick()
        compose.waitForText("주문서")
        compose.waitForText("아메리카노")
    }
}

/*
 * Builds the shared store fixture on the server through its API and lets tests act as another
 * client. They can create and read orders by table name, find a table's open order, and send a
 * staff call over a separate socket. Construction opens the store first, and every client built
 * here carries that login's token.
 */
package com.restaurant.pos

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.restaurant.core.model.CreateCategoryRequest
import com.restaurant.core.model.CreateMenuRequest
import com.restaurant.core.model.CreateOrderItemRequest
import com.restaurant.core.model.CreateOrderRequest
import com.restaurant.core.model.MenuDto
import com.restaurant.core.model.OrderDto
import com.restaurant.core.model.SetupTablesRequest
import com.restaurant.core.network.CategoryApi
import com.restaurant.core.network.MenuApi
import com.restaurant.core.network.OrderApi
import com.restaurant.core.network.TableApi
import io.socket.client.IO
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * A store with its day open, a 2x3 table grid (tables "1".."6") and two menus (라면 3,000원,
 * 김밥 2,000원), all set up through the stub API; for the store-screen tests.
 */
class StoreFloor {
    /**
     * Property initializers run in declaration order, so login must come first: orders, tables and
     * the init block all build their clients from its token.
     */
    val login = openStore()
    val orders: OrderApi = api(OrderApi::class.java)
    /** Table id by name. */
    val tables: Map<String, String> = runBlocking {
        // Maps each table's name to its id, so tests can look tables up by the names shown on the
        // canvas.
        api(TableApi::class.java).setup(SetupTablesRequest(2, 3)).tables.associate { it.name to it.id }
    }
    val ramen: MenuDto
    val gimbap: MenuDto

    init {
        val (r, g) = runBlocking {
            val category = api(CategoryApi::class.java).create(CreateCategoryRequest("식사"))
            val menus = api(MenuApi::class.java)
            menus.create(CreateMenuRequest(category.id, "라면", 3000)) to menus.create(CreateMenuRequest(category.id, "김밥", 2000))
        }
        ramen = r
        gimbap = g
    }

    fun <T : Any> api(type: Class<T>): T = StubServer.api(type, login.accessToken)

    /** Creates an order on the stub as another client would (table by name, null for none). */
    fun order(table: String?, vararg lines: Pair<MenuDto, Int>, type: String? = null): OrderDto = runBlocking {
        // getValue throws for a name not in tables instead of sending a null id; a null name
        // creates an order with no table.
        orders.create(CreateOrderRequest(tableId = table?.let(tables::getValue), orderType = type,
            items = lines.map { (menu, qty) -> CreateOrderItemRequest(menu.id, qty) }))
    }

    fun get(order: OrderDto): OrderDto = runBlocking { orders.get(order.id) }

    /**
     * Returns null when the table has no open order, which tests use to check that a table was
     * emptied.
     */
    fun openOrderOn(table: String): OrderDto? =
        runBlocking { orders.list(status = "OPEN", tableId = tables.getValue(table)).firstOrNull() }

    /**
     * Calls staff from a separate socket.io client until the store shows the call's banner, which
     * also shows that the app's own socket is connected.
     */
    fun callStaff(compose: ComposeTestRule, tableName: String) {
        val socket = IO.socket(StubServer.url).connect()
        var sentAt = 0L
        try {
            compose.waitUntil(10_000) {
                // The call is repeated at most every 500 ms, starting as soon as the socket
                // connects, so one sent before the app listens does not end the wait. waitUntil
                // fails after 10 s without the banner.
                if (socket.connected() && System.currentTimeMillis() - sentAt > 500) {
                    sentAt = System.currentTimeMillis()
                    socket.emit("staff.call", JSONObject().put("tableId", "t").put("tableName", tableName))
                }
                compose.onAllNodesWithText("🔔 직원 호출: $tableName").fetchSemanticsNodes().isNotEmpty()
            }
        } finally {
            socket.close()
        }
    }
}

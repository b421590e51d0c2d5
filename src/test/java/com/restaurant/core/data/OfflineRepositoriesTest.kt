/*
 * Checks with Robolectric how the category, menu, table and order repositories behave when their
 * server is unreachable. Setup goes through StubServer's own clients. The repositories' Retrofit
 * clients are built with lambdas over the url and token fields, so a test switches url between
 * StubServer.url and StubServer.DOWN_URL to go offline and back. A fresh in-memory Room database
 * backs the CacheStore and the outbox in each test and is closed afterwards. openStore supplies
 * the token that both kinds of client send.
 */
package com.restaurant.core.data

import androidx.room.Room
import com.restaurant.core.data.local.CacheStore
import com.restaurant.core.data.local.PosDatabase
import com.restaurant.core.model.CreateCategoryRequest
import com.restaurant.core.model.CreateMenuRequest
import com.restaurant.core.model.CreateOrderItemRequest
import com.restaurant.core.model.MenuDto
import com.restaurant.core.model.OpenOrderSummaryDto
import com.restaurant.core.model.OrderDto
import com.restaurant.core.model.SetupTablesRequest
import com.restaurant.core.network.CategoryApi
import com.restaurant.core.network.MenuApi
import com.restaurant.core.network.NetworkFactory
import com.restaurant.core.network.OrderApi
import com.restaurant.core.network.TableApi
import com.restaurant.pos.StubServer
import com.restaurant.pos.context
import com.restaurant.pos.openStore
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** Reads and writes of the repositories with the server stopped (their URL at StubServer.DOWN_URL). */
@RunWith(RobolectricTestRunner::class)
class OfflineRepositoriesTest {
    private lateinit var db: PosDatabase
    private lateinit var cache: CacheStore
    private lateinit var token: String
    /**
     * Each test instance starts on the live stub; tests set this to DOWN_URL to make the
     * repositories' requests fail.
     */
    private var url = StubServer.url

    /**
     * The lambdas let a client made once follow later changes to url.
     */
    private fun <T : Any> api(type: Class<T>): T = NetworkFactory.createRetrofit({ url }, { token }).create(type)
    /**
     * These clients never see url, so setup and checks through them are unaffected by going
     * offline.
     */
    private fun <T : Any> stub(type: Class<T>): T = StubServer.api(type, token)
    /**
     * Returns whatever the block throws and fails the test if it throws nothing; callers then
     * check the exception's type or message.
     */
    private fun offline(block: suspend () -> Unit): Throwable =
        assertThrows(Throwable::class.java) { runBlocking { block() } }

    @Before fun setUp() {
        // allowMainThreadQueries lets the DAOs run inside runBlocking on the test thread.
        db = Room.inMemoryDatabaseBuilder(context, PosDatabase::class.java).allowMainThreadQueries().build()
        cache = CacheStore(db.cacheDao())
        token = openStore().accessToken
    }

    @After fun tearDown() = db.close()

    /**
     * Creates the menu on the stub server directly, bypassing MenuRepository and its cache.
     */
    private fun menu(categoryId: String, name: String, price: Int): MenuDto =
        runBlocking { stub(MenuApi::class.java).create(CreateMenuRequest(categoryId, name, price)) }

    @Test fun categoriesAndMenusFallBackToTheWholeCachedListWithTheFilterApplied() = runBlocking {
        val categories = CategoryRepository(api(CategoryApi::class.java), cache)
        val menus = MenuRepository(api(MenuApi::class.java), cache)
        val categoryApi = stub(CategoryApi::class.java)
        val coffee = categoryApi.create(CreateCategoryRequest("커피"))
        val dessert = categoryApi.create(CreateCategoryRequest("디저트"))
        categoryApi.delete(dessert.id) // hidden
        menu(coffee.id, "아메리카노", 3000)
        // The deleted latte still appears in the unfiltered offline list below, so deletion leaves
        // it inactive rather than gone.
        stub(MenuApi::class.java).delete(menu(coffee.id, "라떼", 4500).id)
        menu(dessert.id, "케이크", 5000)

        // Nothing cached yet: the network error comes through.
        url = StubServer.DOWN_URL
        assertTrue(offline { categories.list() } is IOException)
        assertTrue(offline { menus.list(null) } is IOException)

        url = StubServer.url
        // The menu call asks only for coffee, yet the dessert menu is answered offline below, so
        // one filtered online call fills the cache for every category.
        assertEquals(listOf("커피"), categories.list(includeInactive = false).map { it.name })
        assertEquals(listOf("아메리카노"), menus.list(coffee.id, includeInactive = false).map { it.name })

        // Offline, the cache answers any filter, because the online calls cached everything.
        url = StubServer.DOWN_URL
        // Sets are compared wherever inactive entries are included, because no order among them is
        // asserted.
        assertEquals(setOf("커피", "디저트"), categories.list().map { it.name }.toSet())
        assertEquals(listOf("커피"), categories.list(includeInactive = false).map { it.name })
        assertEquals(setOf("아메리카노", "라떼"), menus.list(coffee.id).map { it.name }.toSet())
        assertEquals(listOf("아메리카노"), menus.list(coffee.id, includeInactive = false).map { it.name })
        assertEquals(listOf("케이크"), menus.list(dessert.id).map { it.name })
    }

    @Test fun tablesFallBackToTheCacheAndTheirManagementIsOnlineOnly() = runBlocking {
        val tables = TableRepository(api(TableApi::class.java), cache)
        // The tables come out named 1 and 2, as the name checks below rely on.
        stub(TableApi::class.java).setup(SetupTablesRequest(1, 2))
        url = StubServer.DOWN_URL
        assertTrue(offline { tables.overview() } is IOException)

        url = StubServer.url
        val t1 = tables.overview().tables.first { it.name == "1" }
        tables.rename(t1.id, "창가") // a management call caches the overview it gets back

        url = StubServer.DOWN_URL
        assertEquals(listOf("창가", "2"), tables.overview().tables.map { it.name })
        // Offline, a management call is refused with a fixed message that wraps the IOException,
        // and the cached overview stays as it was.
        val e = offline { tables.rename(t1.id, "룸") }
        assertTrue(e is IllegalStateException && e.message == "오프라인 상태에서는 사용할 수 없는 기능입니다.")
        assertTrue(e.cause is IOException)
        assertEquals(listOf("창가", "2"), tables.overview().tables.map { it.name })
    }

    @Test fun orderWritesQueueWithLocalProjectionsShownOnTheCachedOverview() = runBlocking {
        val tables = TableRepository(api(TableApi::class.java), cache)
        val orders = OrderRepository(api(OrderApi::class.java), cache, db.outboxDao())
        stub(TableApi::class.java).setup(SetupTablesRequest(1, 3))
        val category = stub(CategoryApi::class.java).create(CreateCategoryRequest("커피"))
        val americano = menu(category.id, "아메리카노", 3000)
        val latte = menu(category.id, "라떼", 4500)
        // Builds the two halves each write takes: the request for the server, and an OfflineLine
        // with name, price and quantity for the local projection.
        fun item(m: MenuDto, qty: Int) = listOf(CreateOrderItemRequest(m.id, qty)) to listOf(OfflineLine(m.name, m.price, qty, emptyList()))
        // Takes the first three ids, in overview order, as t1, t2 and t3.
        val (t1, t2, t3) = tables.overview().tables.map { it.id }
        // Table 3 has an order taken online; only its summary is in the cached overview.
        val online = orders.create(t3, item(latte, 1).first, item(latte, 1).second)
        // This online call is what writes table 3's summary into the cache.
        tables.overview()

        url = StubServer.DOWN_URL
        val a = orders.create(t1, item(americano, 2).first, item(americano, 2).second)
        // Offline, the total is worked out locally from the OfflineLine: 3000 × 2 = 6000.
        assertEquals(6000, a.totalAmount)
        val a2 = orders.addItems(a.id, t1, item(latte, 1).first, item(latte, 1).second)
        assertEquals(listOf("아메리카노" to 6000, "라떼" to 4500), a2.items.map { it.menuName to it.lineTotal })
        val b = orders.create(t2, item(americano, 1).first, item(americano, 1).second)
        // An order created online and added to offline starts from the cached summary's total.
        assertEquals(7500, orders.addItems(online.id, t3, item(americano, 1).first, item(americano, 1).second).totalAmount)

        val overview = tables.overview().tables.associate { it.id to it.openOrder }
        // a's summary: 6000 + 4500 = 10500 over 3 units, counting the 2 americanos and 1 latte.
        assertEquals(OpenOrderSummaryDto(a.id, 10500, 3), overview[t1])
        assertEquals(OpenOrderSummaryDto(b.id, 3000, 1), overview[t2])
        assertEquals(7500, overview[t3]?.totalAmount)
        // Offline, openOrderOf returns the full local projection, items included, equal to what
        // addItems returned.
        assertEquals(a2, orders.openOrderOf(t1))
        // Online again before the replay: the cached projections still win over the server, which
        // has no order on table 1 yet.
        url = StubServer.url
        assertEquals(a2, orders.openOrderOf(t1))
        assertEquals(OpenOrderSummaryDto(a.id, 10500, 3), tables.overview().tables.first { it.id == t1 }.openOrder)
        url = StubServer.DOWN_URL

        // Partial payment has its own offline refusal; the full payment of 10500 and the cancel
        // both return null and clear the tables' summaries and the open order.
        val partial = offline { orders.pay(a.id, "CASH", 5000, isFullPayment = false, tableId = t1) }
        assertEquals("오프라인에서는 분할 결제를 사용할 수 없습니다.", partial.message)
        assertNull(orders.pay(a.id, "CASH", 10500, isFullPayment = true, tableId = t1))
        assertNull(orders.cancel(b.id, "손님 요청", t2))
        assertNull(tables.overview().tables.first { it.id == t1 }.openOrder)
        assertNull(tables.overview().tables.first { it.id == t2 }.openOrder)
        assertNull(orders.openOrderOf(t1))

        // The outbox keeps each queued write in call order with its order and table ids; the
        // refused partial payment is not among them.
        val queued = db.outboxDao().allOrdered().map { Triple(it.type, it.orderId, it.tableId) }
        assertEquals(
            listOf(
                Triple("CREATE_ORDER", a.id, t1), Triple("ADD_ITEMS", a.id, t1), Triple("CREATE_ORDER", b.id, t2),
                Triple("ADD_ITEMS", online.id, t3), Triple("PAY", a.id, t1), Triple("CANCEL_ORDER", b.id, t2),
            ),
            queued,
        )
    }

    @Test fun openOrderOfOfflineUsesTheCachedSummaryAndOnlineOnlyCallsSaySo() = runBlocking {
        val tables = TableRepository(api(TableApi::class.java), cache)
        val orders = OrderRepository(api(OrderApi::class.java), cache, db.outboxDao())
        stub(TableApi::class.java).setup(SetupTablesRequest(1, 2))
        val category = stub(CategoryApi::class.java).create(CreateCategoryRequest("커피"))
        val americano = menu(category.id, "아메리카노", 3000)
        val (t1, t2) = tables.overview().tables.map { it.id }
        // Created online, so it queues nothing, which the empty-outbox check below relies on.
        val order = orders.create(t1, listOf(CreateOrderItemRequest(americano.id, 2)), emptyList())
        tables.overview()

        url = StubServer.DOWN_URL
        // Made from the cached overview's summary: the order's id and total, no items.
        assertEquals(OrderDto(id = order.id, tableId = t1, totalAmount = 6000), orders.openOrderOf(t1))
        assertNull(orders.openOrderOf(t2))
        // history gets its own offline message rather than the shared one.
        val history = offline { orders.history("2024-01-01", "2024-01-31", null) }
        assertEquals("과거 내역 조회는 온라인에서만 가능합니다.", history.message)
        // Each listed call must be refused offline with the same message, and none may add an
        // outbox entry, as the check after the loop confirms.
        val onlineOnly: List<suspend () -> Any> = listOf(
            { orders.moveTable(order.id, t2) }, { orders.merge(order.id, "x") }, { orders.split(order.id, listOf("x"), t2) },
            { orders.groupPayment(listOf(order.id), "CASH") }, { orders.voidPayment(order.id) }, { orders.cancelItem("x", null) },
            { orders.completedOrders("any-day") },
        )
        for (call in onlineOnly) {
            val e = offline { call() }
            // Using e.toString() as the failure message shows which exception came instead.
            assertTrue(e.toString(), e is IllegalStateException && e.message == "오프라인 상태에서는 사용할 수 없는 기능입니다.")
        }
        assertTrue(db.outboxDao().allOrdered().isEmpty())

        // Online, a refusal by the server is not turned into the offline message.
        url = StubServer.url
        // Online, moveTable of an unknown order reaches the server, and its 404 arrives as
        // Retrofit's HttpException.
        assertEquals(404, (offline { orders.moveTable("no-such-order", t2) } as HttpException).code())
    }
}

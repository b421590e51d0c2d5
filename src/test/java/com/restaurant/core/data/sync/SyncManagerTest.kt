/*
 * Drives OrderRepository and SyncManager end to end against the stub server, using a Retrofit
 * client whose base URL is chosen per request, so the test decides exactly how many calls get
 * through. Six order actions are queued in the Room outbox while every call fails. SyncManager
 * then replays with only two calls allowed. Finally the Robolectric connectivity shadow reports a
 * network, and the observer's callback drives the rest of the replay. After each phase the test
 * checks the outbox, the stub server's orders and the cache.
 */
package com.restaurant.core.data.sync

import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.room.Room
import com.restaurant.core.data.OfflineLine
import com.restaurant.core.data.OrderRepository
import com.restaurant.core.data.local.CacheStore
import com.restaurant.core.data.local.PosDatabase
import com.restaurant.core.model.CreateCategoryRequest
import com.restaurant.core.model.CreateMenuRequest
import com.restaurant.core.model.CreateOrderItemRequest
import com.restaurant.core.model.SetupTablesRequest
import com.restaurant.core.network.CategoryApi
import com.restaurant.core.network.MenuApi
import com.restaurant.core.network.NetworkFactory
import com.restaurant.core.network.OrderApi
import com.restaurant.core.network.TableApi
import com.restaurant.pos.StubServer
import com.restaurant.pos.context
import com.restaurant.pos.openStore
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import retrofit2.HttpException

/** Replay: oldest first, stopping at the first network failure and going on from there. */
@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {

    /**
     * Polls every 50 ms for up to 10 seconds, and check throws IllegalStateException naming what
     * was awaited. The test uses it wherever SyncManager's state or the registered connectivity
     * callbacks are checked.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
        }
    }

    @Test fun replayStopsAtTheFirstNetworkFailureAndResumesInOrderOnceOnline() = runBlocking {
        val token = openStore().accessToken
        val server = StubServer.api(OrderApi::class.java, token)
        StubServer.api(TableApi::class.java, token).setup(SetupTablesRequest(1, 2))
        // The overview must list at least two tables for this destructuring, and their ids key the
        // two orders.
        val (t1, t2) = StubServer.api(TableApi::class.java, token).overview().tables.map { it.id }
        val category = StubServer.api(CategoryApi::class.java, token).create(CreateCategoryRequest("커피"))
        val menus = StubServer.api(MenuApi::class.java, token)
        val americano = menus.create(CreateMenuRequest(category.id, "아메리카노", 3000))
        val latte = menus.create(CreateMenuRequest(category.id, "라떼", 4500))

        // Each call asks the URL once: the first `reachable` calls get the stub, later ones nothing.
        val calls = AtomicInteger()
        // Starts at 0, so every call the repository makes below fails and each action lands in the
        // outbox.
        var reachable = 0
        val api = NetworkFactory.createRetrofit(
            { if (calls.incrementAndGet() <= reachable) StubServer.url else StubServer.DOWN_URL }, { token },
        ).create(OrderApi::class.java)
        val db = Room.inMemoryDatabaseBuilder(context, PosDatabase::class.java).allowMainThreadQueries().build()
        val cache = CacheStore(db.cacheDao())
        val orders = OrderRepository(api, cache, db.outboxDao())
        val americanoLine = listOf(CreateOrderItemRequest(americano.id, 1)) to listOf(OfflineLine("아메리카노", 3000, 1, emptyList()))
        val latteLine = listOf(CreateOrderItemRequest(latte.id, 1)) to listOf(OfflineLine("라떼", 4500, 1, emptyList()))

        // Queues six actions: create a, add a latte to a, create b, cancel b, add a latte to b,
        // then pay a.
        val a = orders.create(t1, americanoLine.first, americanoLine.second)
        orders.addItems(a.id, t1, latteLine.first, latteLine.second)
        val b = orders.create(t2, americanoLine.first, americanoLine.second)
        orders.cancel(b.id, "손님 요청", t2)
        orders.addItems(b.id, t2, latteLine.first, latteLine.second) // the server will refuse it: b is canceled
        // 7500 is the americano's 3000 plus the latte's 4500, which is the whole of a.
        orders.pay(a.id, "CARD", 7500, isFullPayment = true, tableId = t1)
        val outbox = db.outboxDao()
        assertEquals(6, outbox.allOrdered().size)

        // The device starts offline, so nothing replays until told to.
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(null)
        val sync = SyncManager(outbox, cache, api, ConnectivityObserver(context))
        waitFor("the offline state") { !sync.state.value.online && sync.state.value.pending == 6 }

        // Lets exactly the next two calls through, which send CREATE_ORDER and ADD_ITEMS for a.
        // The third call, creating b, fails, so replay returns false and the four later entries
        // stay in their original order.
        reachable = calls.get() + 2
        assertFalse(sync.replay())
        assertEquals(
            listOf("CREATE_ORDER" to b.id, "CANCEL_ORDER" to b.id, "ADD_ITEMS" to b.id, "PAY" to a.id),
            outbox.allOrdered().map { it.type to it.orderId },
        )
        val sent = server.get(a.id)
        // a exists on the server under the id the repository returned offline, still open, with
        // 3000 + 4500 = 7500, because its PAY entry has not been sent yet.
        assertEquals("OPEN" to 7500, sent.status to sent.totalAmount)
        // b was never created on the server, so the stub answers 404.
        assertEquals(404, runCatching { server.get(b.id) }.exceptionOrNull().let { (it as HttpException).code() })
        assertNull(cache.dao.get(CacheStore.openOrderKey(t1))) // the server's order replaced the projection

        // Back online: the connectivity callback replays the rest.
        reachable = Int.MAX_VALUE
        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
        )
        waitFor("the connectivity callback") { connectivity.networkCallbacks.isNotEmpty() }
        // The registered callbacks are invoked directly, and this is what makes the observer
        // report online and start replaying.
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        // The state matches exactly only once the observer is online and every outbox entry has
        // been handled.
        waitFor("the replay") { sync.state.value == SyncState(online = true, pending = 0) }

        // The server refused the ADD_ITEMS for canceled b, yet the outbox is empty, so a refusal
        // does not keep its entry the way a network failure does.
        assertTrue(outbox.allOrdered().isEmpty())
        val paid = server.get(a.id)
        assertEquals("COMPLETED", paid.status)
        assertEquals(listOf(7500 to "CARD"), paid.payments.map { it.amount to it.method })
        val canceled = server.get(b.id)
        // Only the americano remains on b, since the latte addition never reached it.
        assertEquals(Triple("CANCELED", "손님 요청", listOf("아메리카노")), Triple(canceled.status, canceled.cancelReason, canceled.items.map { it.menuName }))
        db.close()
    }
}

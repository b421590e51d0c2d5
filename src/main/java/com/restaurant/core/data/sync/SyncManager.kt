/*
 * Keeps a pending-work count and an online flag in one StateFlow, and replays the outbox whenever
 * the device comes online or kick() is called. Both triggers run replay on the same IO scope. The
 * mutex makes replays run one at a time, so overlapping passes cannot send the same entry twice.
 */
package com.restaurant.core.data.sync

import com.restaurant.core.data.local.CacheStore
import com.restaurant.core.data.local.OutboxDao
import com.restaurant.core.data.local.OutboxEntry
import com.restaurant.core.model.AddItemsRequest
import com.restaurant.core.model.CancelRequest
import com.restaurant.core.model.CreateOrderRequest
import com.restaurant.core.model.PayRequest
import com.restaurant.core.network.OrderApi
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/** 화면에 보이는 동기화 상태: 기기 온라인 여부와 아웃박스에 남은 작업 수. */
data class SyncState(val online: Boolean = true, val pending: Int = 0)

/**
 * 오프라인에 쌓인 아웃박스 작업을 오래된 순서로 서버에 재전송한다.
 * 네트워크 오류가 나면 그 자리에서 멈추고, 다음 kick() 이나 기기가 다시 온라인이 될 때 이어 간다.
 */
class SyncManager(
    private val outbox: OutboxDao,
    private val cache: CacheStore,
    private val api: OrderApi,
    connectivity: ConnectivityObserver,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the collectors started in init.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    private val _state = MutableStateFlow(SyncState())
    val state: StateFlow<SyncState> = _state

    init {
        // The outbox count flow sets pending, so the number shown follows every insert and delete.
        scope.launch { outbox.countFlow().collect { n -> _state.update { it.copy(pending = n) } } }
        scope.launch {
            connectivity.online.collect { online ->
                _state.update { it.copy(online = online) }
                // replay runs inside the collector, so the next connectivity value is handled only
                // after this pass ends.
                if (online) replay()
            }
        }
    }

    fun kick() {
        scope.launch { replay() }
    }

    /** Replays the outbox oldest first; returns false when a network failure stopped it. */
    suspend fun replay(): Boolean = mutex.withLock {
        // Each entry is deleted right after its own send, so a pass stopped by an IOException
        // leaves that entry and all later ones, still in order, for the next pass.
        for (entry in outbox.allOrdered()) {
            try {
                send(entry)
            } catch (e: IOException) {
                return false
            } catch (e: HttpException) {
                // The server answered and refused it: sending it again would be refused too.
            }
            // An entry reaches this point after a send or an HTTP refusal and is removed either
            // way; only entries with a non-null tableId then clear that table's cached open order.
            outbox.delete(entry)
            // The server's order replaces the local projection.
            entry.tableId?.let { cache.delete(CacheStore.openOrderKey(it)) }
        }
        true
    }

    /**
     * Decodes the stored JSON with the cache's Json instance into the request type that entry.type
     * names, then calls the matching endpoint.
     */
    private suspend fun send(entry: OutboxEntry) {
        val json = cache.json
        val body = entry.payloadJson
        when (entry.type) {
            "CREATE_ORDER" -> api.create(json.decodeFromString(CreateOrderRequest.serializer(), body))
            "ADD_ITEMS" -> api.addItems(entry.orderId, json.decodeFromString(AddItemsRequest.serializer(), body))
            "PAY" -> api.pay(entry.orderId, json.decodeFromString(PayRequest.serializer(), body))
            "CANCEL_ORDER" -> api.cancel(entry.orderId, json.decodeFromString(CancelRequest.serializer(), body))
        }
    }
}

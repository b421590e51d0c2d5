/*
 * Serves order reads and changes through OrderApi. When a call fails with IOException, it either
 * turns the failure into an IllegalStateException or records the change locally. For create,
 * addItems, pay and cancel, the request is written to the outbox as a typed JSON entry. The
 * table's cached open order and the cached table overview are then rewritten, so screens show the
 * expected result before the entry is replayed. buildProjection builds the optimistic order, and
 * updateCachedOverview keeps the overview summary in step with it; both rely on CacheStore's json
 * instance and keys.
 */
package com.restaurant.core.data

import com.restaurant.core.data.local.CacheStore
import com.restaurant.core.data.local.OutboxDao
import com.restaurant.core.data.local.OutboxEntry
import com.restaurant.core.model.AddItemsRequest
import com.restaurant.core.model.CancelRequest
import com.restaurant.core.model.CreateOrderItemRequest
import com.restaurant.core.model.CreateOrderRequest
import com.restaurant.core.model.GroupPaymentRequest
import com.restaurant.core.model.GroupPaymentResponse
import com.restaurant.core.model.MergeOrderRequest
import com.restaurant.core.model.MoveTableRequest
import com.restaurant.core.model.OpenOrderSummaryDto
import com.restaurant.core.model.OrderDto
import com.restaurant.core.model.OrderItemDto
import com.restaurant.core.model.PayRequest
import com.restaurant.core.model.SnapshotOptionDto
import com.restaurant.core.model.SplitOrderRequest
import com.restaurant.core.model.SplitOrderResponse
import com.restaurant.core.model.TableOverviewDto
import com.restaurant.core.network.OrderApi
import java.io.IOException
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer

/**
 * 주문 생성/품목 추가/결제/주문 취소는 오프라인 시 아웃박스에 적재하고 즉시 응답한다.
 * 이때 로컬 '투영(projection)'을 캐시된 테이블 주문과 테이블 현황에 덧씌운다.
 * 이력 조회·분할/병합/단체 결제/결제 무효화/품목 취소/테이블 이동은 온라인 전용.
 */
class OrderRepository(
    private val api: OrderApi,
    private val cache: CacheStore,
    private val outbox: OutboxDao,
) {
    /* ---------- 조회/관리 ---------- */

    suspend fun get(orderId: String) = api.get(orderId)
    /**
     * Not wrapped in onlineOnly, so an IOException reaches the caller unchanged; it requests at
     * most 200 open orders.
     */
    suspend fun openOrders() = api.list(status = "OPEN", limit = 200)
    suspend fun completedOrders(businessDayId: String): List<OrderDto> =
        onlineOnly { api.list(status = "COMPLETED", limit = 200, businessDayId = businessDayId) }

    /**
     * A cached open order for the table is returned without any network call, so an offline
     * projection keeps showing until it is deleted or replaced. Offline, this returns null when
     * the overview is not cached or the table has no open order.
     */
    suspend fun openOrderOf(tableId: String): OrderDto? {
        cache.get<OrderDto>(CacheStore.openOrderKey(tableId))?.let { return it }
        return try {
            api.list(status = "OPEN", tableId = tableId).firstOrNull()
        } catch (e: IOException) {
            // 오프라인: 캐시된 테이블 현황에서 OPEN 주문의 요약 금액으로 합성
            val tables = cache.get<TableOverviewDto>(CacheStore.KEY_TABLES)
            val summary = tables?.tables?.firstOrNull { it.id == tableId }?.openOrder ?: return null
            // The synthesized order carries only the summary total and an empty item list; for
            // example, a summary total of 18000 gives totalAmount 18000 and no lines.
            OrderDto(id = summary.id, tableId = tableId, totalAmount = summary.totalAmount, items = emptyList())
        }
    }
    /**
     * Merge, split and group payment are never queued; offline they fail through onlineOnly.
     */
    suspend fun merge(targetOrderId: String, sourceOrderId: String) = onlineOnly {
        api.merge(targetOrderId, MergeOrderRequest(sourceOrderId))
    }

    suspend fun split(orderId: String, itemIds: List<String>, targetTableId: String) = onlineOnly {
        api.split(orderId, SplitOrderRequest(itemIds, targetTableId))
    }

    suspend fun groupPayment(orderIds: List<String>, method: String) = onlineOnly {
        api.groupPayment(GroupPaymentRequest(orderIds, method))
    }

    /**
     * Converts only IOException, treated here as being offline, into IllegalStateException with
     * the cause kept; other exceptions pass through.
     */
    private suspend fun <T> onlineOnly(block: suspend () -> T): T = try {
        block()
    } catch (e: IOException) {
        throw IllegalStateException(OFFLINE_UNSUPPORTED, e)
    }

    /**
     * status may be null and is forwarded unchanged; an IOException becomes an
     * IllegalStateException with its own message.
     */
    suspend fun history(from: String, to: String, status: String?): List<OrderDto> = try {
        api.list(status = status, from = from, to = to, limit = 200)
    } catch (e: IOException) {
        throw IllegalStateException("과거 내역 조회는 온라인에서만 가능합니다.", e)
    }

    /* ---------- 오프라인 전략 대상 ---------- */

    /**
     * 주문 생성 (전략: 오프라인 허용, 즉시 응답). 값 기반 메뉴 항목을 서버로 보낼 req 로 전달한다.
     * orderType 의 기본값은 null.
     */
    suspend fun create(
        tableId: String?,
        items: List<CreateOrderItemRequest>,
        offlineLines: List<OfflineLine>,
        orderType: String? = null,
    ): OrderDto {
        // The order id is generated on the device, so the same id serves the live request, the
        // queued outbox entry and the local projection; this is why the non-null assertions below
        // hold.
        val req = CreateOrderRequest(id = UUID.randomUUID().toString(), tableId = tableId, orderType = orderType, items = items)
        return try {
            api.create(req)
        } catch (e: IOException) {
            enqueue("CREATE_ORDER", req.id!!, tableId, cache.json.encodeToString(CreateOrderRequest.serializer(), req))
            // A new order has no earlier items, so the projection total is just the sum of the
            // offline lines: 2 × 5000 plus 1 × 3000 gives 13000.
            val projection = buildProjection(req.id!!, tableId, offlineLines, emptyList(), 0)
            // An order with no table is queued and returned but not cached, because both cache
            // entries are keyed by table.
            if (tableId != null) {
                cache.put(CacheStore.openOrderKey(tableId), projection)
                updateCachedOverview(tableId, projection)
            }
            projection
        }
    }

    /** 품목 추가 (전략: 오프라인 허용, 낙관적 갱신) */
    suspend fun addItems(orderId: String, tableId: String?, items: List<CreateOrderItemRequest>, offlineLines: List<OfflineLine>, current: OrderDto? = null): OrderDto {
        val req = AddItemsRequest(items)
        return try {
            api.addItems(orderId, req)
        } catch (e: IOException) {
            enqueue("ADD_ITEMS", orderId, tableId, cache.json.encodeToString(AddItemsRequest.serializer(), req))
            // Falls back to a placeholder built from the overview summary, which has a total but
            // no items. If neither is cached (a takeout has no table), the caller's order is the base.
            val base = tableId?.let { tid -> cache.get<OrderDto>(CacheStore.openOrderKey(tid)) }
                ?: openOrderPlaceholder(orderId, tableId) ?: current
            // Example: a placeholder total of 20000 plus a new line of 4000 × 1 gives totalAmount
            // 24000, while the items list holds only the new line.
            val projection = buildProjection(orderId, tableId, offlineLines, base?.items ?: emptyList(), base?.totalAmount ?: 0)
            if (tableId != null) {
                cache.put(CacheStore.openOrderKey(tableId), projection)
                updateCachedOverview(tableId, projection)
            }
            projection
        }
    }

    /** 결제 (전략: 오프라인 분기는 전액 결제만 허용) */
    suspend fun pay(orderId: String, method: String, amount: Int, isFullPayment: Boolean, tableId: String?): OrderDto? {
        return try {
            api.pay(orderId, PayRequest(method, amount))
        } catch (e: IOException) {
            // A partial payment cannot be queued, so the caller gets an error and nothing is
            // enqueued or cached.
            if (!isFullPayment) throw IllegalStateException("오프라인에서는 분할 결제를 사용할 수 없습니다.", e)
            // The queued payload is built from the method alone; the amount argument is not
            // written to it.
            enqueue("PAY", orderId, tableId, cache.json.encodeToString(PayRequest.serializer(), PayRequest(method)))
            if (tableId != null) {
                // A queued full payment closes the order locally: the table's cached open order
                // and its overview summary are cleared, and null is returned.
                cache.delete(CacheStore.openOrderKey(tableId))
                updateCachedOverview(tableId, null)
            }
            null
        }
    }

    /** 주문 취소 (전략: 오프라인 허용, 즉시 응답) */
    suspend fun cancel(orderId: String, reason: String?, tableId: String?): OrderDto? {
        return try {
            api.cancel(orderId, CancelRequest(reason))
        } catch (e: IOException) {
            // Mirrors the offline pay path: the reason is queued, the table's cached order and
            // overview summary are cleared, and null is returned.
            enqueue("CANCEL_ORDER", orderId, tableId, cache.json.encodeToString(CancelRequest.serializer(), CancelRequest(reason)))
            if (tableId != null) {
                cache.delete(CacheStore.openOrderKey(tableId))
                updateCachedOverview(tableId, null)
            }
            null
        }
    }

    /** 결제 무효화 (전략: 온라인 전용) */
    suspend fun voidPayment(orderId: String) = onlineOnly { api.voidPayment(orderId) }

    /** 품목 취소 (전략: 온라인 전용) */
    suspend fun cancelItem(itemId: String, reason: String?) = onlineOnly { api.cancelItem(itemId, CancelRequest(reason)) }

    /**
     * Online-only; offline it fails with IllegalStateException.
     */
    suspend fun moveTable(orderId: String, tableId: String) = onlineOnly { api.moveTable(orderId, MoveTableRequest(tableId)) }

    /**
     * Each entry records the operation type string, target order, table and serialized request,
     * stamped with the current wall-clock time in milliseconds.
     */
    private suspend fun enqueue(type: String, orderId: String, tableId: String?, payloadJson: String) {
        outbox.enqueue(
            OutboxEntry(
                type = type,
                orderId = orderId,
                tableId = tableId,
                payloadJson = payloadJson,
                createdAt = System.currentTimeMillis(),
            ),
        )
    }

    private fun buildProjection(
        orderId: String,
        tableId: String?,
        lines: List<OfflineLine>,
        baseItems: List<OrderItemDto>,
        baseTotal: Int,
    ): OrderDto {
        // Each offline line becomes an item with a random id prefixed with local-, options stored
        // as a JSON list of name-only snapshot options, and a line total of unit price times
        // quantity, for example 4500 × 3 = 13500.
        val added = lines.map { line ->
            OrderItemDto(
                id = "local-" + UUID.randomUUID(),
                menuName = line.menuName,
                unitPrice = line.unitPrice,
                quantity = line.quantity,
                optionsJson = cache.json.encodeToString(
                    ListSerializer(SnapshotOptionDto.serializer()),
                    line.optionNames.map { SnapshotOptionDto(name = it) },
                ),
                lineTotal = line.unitPrice * line.quantity,
            )
        }
        // New items are appended after the base items, and the total adds their line totals to the
        // base total without recomputing the base.
        return OrderDto(
            id = orderId,
            tableId = tableId,
            totalAmount = baseTotal + added.sumOf { it.lineTotal },
            items = baseItems + added,
        )
    }

    /** 캐시된 테이블 현황에서 OPEN 주문의 요약 금액으로 기준 주문을 합성 */
    private suspend fun openOrderPlaceholder(orderId: String, tableId: String?): OrderDto? {
        // Returns null when there is no table, no cached overview or no open order on that table;
        // the passed orderId, not the summary's id, becomes the placeholder's id.
        if (tableId == null) return null
        val tables = cache.get<TableOverviewDto>(CacheStore.KEY_TABLES) ?: return null
        val summary = tables.tables.firstOrNull { it.id == tableId }?.openOrder ?: return null
        return OrderDto(id = orderId, tableId = tableId, totalAmount = summary.totalAmount)
    }

    private suspend fun updateCachedOverview(tableId: String?, projection: OrderDto?) {
        // Without a cached overview there is nothing to update.
        val overview = cache.get<TableOverviewDto>(CacheStore.KEY_TABLES) ?: return
        // Only the row whose id equals tableId changes; with a null projection, its open order
        // summary is removed.
        val updatedTables = overview.tables.map { t ->
            if (t.id != tableId) return@map t
            // The item count sums the quantities of items whose status is ACTIVE; for example, 2
            // ACTIVE plus 1 CANCELLED gives 2.
            if (projection == null) t.copy(openOrder = null)
            else t.copy(openOrder = OpenOrderSummaryDto(
                id = projection.id,
                totalAmount = projection.totalAmount,
                itemCount = projection.items.filter { it.status == "ACTIVE" }.sumOf { it.quantity },
            ))
        }
        // The whole overview is written back under the same key with the updated table list.
        cache.put(CacheStore.KEY_TABLES, overview.copy(tables = updatedTables))
    }
}

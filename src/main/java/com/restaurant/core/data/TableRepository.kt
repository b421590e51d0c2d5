package com.restaurant.core.data

import com.restaurant.core.data.local.CacheStore
import com.restaurant.core.model.CreateTableRequest
import com.restaurant.core.model.OpenOrderSummaryDto
import com.restaurant.core.model.OrderDto
import com.restaurant.core.model.SetupTablesRequest
import com.restaurant.core.model.TableOverviewDto
import com.restaurant.core.model.UpdateGridRequest
import com.restaurant.core.model.UpdateTableRequest
import com.restaurant.core.network.TableApi
import java.io.IOException

class TableRepository(private val api: TableApi, private val cache: CacheStore) {

    /**
     * Online-first read. On success the overview is cached; on an IOException it falls
     * back to the cached overview and rethrows the IOException when nothing usable is cached.
     */
    suspend fun overview(): TableOverviewDto {
        val base = try {
            val value = api.overview()
            cache.put(CacheStore.KEY_TABLES, value)
            value
        } catch (e: IOException) {
            // A cached entry that fails to decode counts as nothing cached, so the original
            // IOException is rethrown rather than the decode error.
            cache.get<TableOverviewDto>(CacheStore.KEY_TABLES) ?: throw e
        }
        // Merge the cached open-order projections onto the tables of the overview.
        // Only ACTIVE items count toward a table's open-order quantity.
        val cachedOrders = cache.getByPrefix<OrderDto>(CacheStore.OPEN_ORDER_PREFIX + "%")
        // The merge also runs on a freshly fetched overview, so cached open orders replace the
        // server's openOrder on their tables.
        if (cachedOrders.isEmpty()) return base
        // Only orders with a tableId are matched; when two cached orders share a table,
        // associateBy keeps the later one in the list.
        val byTable = cachedOrders.filter { it.tableId != null }.associateBy { it.tableId }
        return base.copy(
            tables = base.tables.map { table ->
                val order = byTable[table.id]
                if (order != null) {
                    // For example, ACTIVE items of quantity 2 and 1 plus a non-ACTIVE item of
                    // quantity 3 give 3.
                    val floorQty = order.items.filter { it.status == "ACTIVE" }.sumOf { it.quantity }
                    table.copy(openOrder = OpenOrderSummaryDto(order.id, order.totalAmount, floorQty))
                } else {
                    // Tables without a cached order keep whatever openOrder the overview already
                    // carried.
                    table
                }
            },
        )
    }

    /** Creates the table grid. Returns the resulting overview. */
    suspend fun setup(rows: Int, cols: Int): TableOverviewDto =
        manage { api.setup(SetupTablesRequest(rows, cols)) }

    /** Changes the grid size. Returns the resulting overview. */
    suspend fun updateGrid(rows: Int, cols: Int): TableOverviewDto =
        manage { api.updateGrid(UpdateGridRequest(rows, cols)) }

    /** Add one table at the given cell. Returns the resulting overview. */
    suspend fun create(name: String, row: Int, col: Int): TableOverviewDto =
        manage { api.create(CreateTableRequest(name, row, col)) }

    suspend fun rename(id: String, name: String): TableOverviewDto =
        manage { api.update(id, UpdateTableRequest(name = name)) }

    suspend fun move(id: String, row: Int, col: Int): TableOverviewDto =
        manage { api.update(id, UpdateTableRequest(gridRow = row, gridCol = col)) }

    suspend fun deactivate(id: String): TableOverviewDto =
        manage { api.update(id, UpdateTableRequest(isActive = false)) }

    suspend fun restore(id: String, row: Int, col: Int): TableOverviewDto =
        manage { api.update(id, UpdateTableRequest(gridRow = row, gridCol = col, isActive = true)) }

    suspend fun resize(id: String, rowSpan: Int, colSpan: Int): TableOverviewDto =
        manage { api.update(id, UpdateTableRequest(rowSpan = rowSpan, colSpan = colSpan)) }

    /**
     * Runs an online-only table operation, then stores the resulting overview under the
     * "tables" cache key. An IOException is rethrown as an IllegalStateException carrying
     * an offline message.
     */
    private suspend fun manage(op: suspend () -> TableOverviewDto): TableOverviewDto = try {
        val value = op()
        // The cache is written only after op succeeds, so a failed operation leaves the previous
        // overview cached.
        cache.put(CacheStore.KEY_TABLES, value)
        value
    } catch (e: IOException) {
        // The cause is kept. Exceptions other than IOException pass through unchanged.
        throw IllegalStateException(OFFLINE_UNSUPPORTED, e)
    }
}

/*
 * Lists orders as tappable cards sorted by creation time, with an optional header above and a hint
 * when the list is empty. OrderListTab sorts and lays out the list, and each OrderRow keeps its
 * own expanded flag. A row shows the table name or order type, the status, the total and the
 * minutes elapsed against the nowMillis passed in. Sorting and elapsed time both read createdAt
 * through isoMillis, so an unparsable timestamp sorts as oldest and shows a dash.
 */
package com.restaurant.pos.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.restaurant.core.model.OrderDto
import com.restaurant.pos.history.statusLabel

/**
 * Maps the known order type codes to Korean labels; an unknown code is shown as it is.
 */
private fun orderTypeLabel(type: String): String = when (type) {
    "POS" -> "매장"
    "TAKEOUT" -> "포장"
    "TABLE_ORDER" -> "테이블오더"
    else -> type
}

/**
 * 주문 목록 탭. createdAt 기준 정렬(sortAsc = 오래된 순), 행을 탭하면 주문을 연다.
 * allowExpand 면 행마다 품목을 펼쳐 볼 수 있다.
 */
@Composable
internal fun OrderListTab(
    orders: List<OrderDto>,
    sortAsc: Boolean,
    nowMillis: Long,
    emptyHint: String,
    header: (@Composable () -> Unit)? = null,
    allowExpand: Boolean = false,
    onOpenOrder: (OrderDto) -> Unit,
) {
    // Orders without a readable createdAt sort as the oldest.
    val sorted = orders.sortedBy { isoMillis(it.createdAt) ?: 0L }.let { if (sortAsc) it else it.reversed() }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The header is drawn even when the list is empty, so a button passed here, such as
        // TakeoutHeader, stays reachable with no orders.
        header?.invoke()
        if (sorted.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(emptyHint, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying by order id keeps each row's remembered expanded flag with its order when
                // the sort flips or orders come and go; LazyColumn requires these keys to be
                // unique within the list.
                items(sorted, key = { it.id }) { order ->
                    OrderRow(order, nowMillis, allowExpand) { onOpenOrder(order) }
                }
            }
        }
    }
}

@Composable
private fun OrderRow(order: OrderDto, nowMillis: Long, allowExpand: Boolean, onClick: () -> Unit) {
    // Keyed on order.id, the flag starts collapsed again when this slot shows a different order.
    var expanded by remember(order.id) { mutableStateOf(false) }
    // Null when createdAt is missing or unparsable, which shows as a dash below. For example,
    // created at 10:00:00 and now 10:07:59 gives 479 s / 60 = 7, because the division truncates.
    val minutes = elapsedMinutes(order.createdAt, nowMillis)
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An order tied to a table shows that table's name; an order with no table falls
                // back to its type label, e.g. TAKEOUT shows the takeout label.
                Text(
                    order.table?.name ?: orderTypeLabel(order.orderType),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.width(12.dp))
                Text(statusLabel(order.status), color = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.weight(1f))
                // %,d groups thousands with the default locale's separator, e.g. 10500 prints as
                // 10,500원 where that separator is a comma.
                Text("%,d원".format(order.totalAmount), style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.width(12.dp))
                Text(minutes?.let { "${it}분" } ?: "-", color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (allowExpand) {
                    // Only this icon toggles expansion; a tap elsewhere on the card calls onClick
                    // and opens the order.
                    IconButton(onClick = { expanded = !expanded }) {
                        Icon(
                            if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                            contentDescription = if (expanded) "접기" else "펼치기",
                        )
                    }
                }
            }
            // Both flags are checked, so a leftover expanded value has no effect once allowExpand
            // is false.
            if (allowExpand && expanded) {
                HorizontalDivider(Modifier.padding(vertical = 4.dp))
                order.items.forEach { item ->
                    // Items that are no longer ACTIVE (e.g. canceled) are shown struck through.
                    val active = item.status == "ACTIVE"
                    Row {
                        Text(
                            "${item.menuName} x${item.quantity}",
                            textDecoration = if (active) null else TextDecoration.LineThrough,
                        )
                        Spacer(Modifier.weight(1f))
                        Text(
                            "%,d원".format(item.lineTotal),
                            textDecoration = if (active) null else TextDecoration.LineThrough,
                        )
                    }
                }
            }
        }
    }
}

/** 포장 탭 상단의 새 주문 버튼. */
@Composable
internal fun TakeoutHeader(onClick: () -> Unit) {
    Button(onClick = onClick) {
        Icon(Icons.Filled.Add, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("새 포장 주문")
    }
}

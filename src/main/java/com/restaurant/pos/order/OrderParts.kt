/*
 * Provides the small building blocks of the order screen: category chips, menu cards, rows for
 * existing order items and rows for cart lines. It also maps payment method codes to display
 * labels. OrderItemRow decodes each item's stored options JSON with one shared Json instance and
 * formats amounts with thousands grouping. The composables hold no state beyond that decoding
 * cache and report taps through callbacks.
 */
package com.restaurant.pos.order

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.restaurant.core.model.MenuDto
import com.restaurant.core.model.OrderItemDto
import com.restaurant.core.model.SnapshotOptionDto
import kotlinx.serialization.json.Json

/**
 * ignoreUnknownKeys lets snapshots that carry extra fields still decode into SnapshotOptionDto.
 */
private val snapshotJson = Json { ignoreUnknownKeys = true }

/**
 * The match is exact and case-sensitive, so any code other than "CASH" or "CARD", including
 * "cash", is shown as 기타.
 */
fun paymentMethodLabel(method: String): String =
    when (method) {
        "CASH" -> "현금"
        "CARD" -> "카드"
        else -> "기타"
    }

/** 카테고리 선택: 가로로 스크롤되는 칩 한 줄. items는 (id, 이름) 쌍. */
@Composable
fun ScrollableTabRowOrChips(
    items: List<Pair<String, String>>,
    selectedId: String?,
    onSelect: (String) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // When selectedId is null or matches no id, no chip is shown as selected.
        items.forEach { (id, name) ->
            FilterChip(
                selected = id == selectedId,
                onClick = { onSelect(id) },
                label = { Text(name) },
            )
        }
    }
}

/** 메뉴 카드. 품절 메뉴는 "품절"로 표시되고 누를 수 없다. */
@Composable
fun MenuCard(menu: MenuDto, onClick: () -> Unit) {
    // A sold-out card is disabled, so onClick never fires for it.
    Card(onClick = onClick, enabled = !menu.isSoldOut) {
        Column(Modifier.fillMaxWidth().padding(12.dp)) {
            Text(menu.name, style = MaterialTheme.typography.titleSmall)
            Text("%,d원".format(menu.price), style = MaterialTheme.typography.bodyMedium)
            if (menu.isSoldOut) {
                Text("품절", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/** 기존 주문의 항목 한 줄. 취소된 항목은 취소선, 취소 버튼은 ACTIVE 항목에만. */
@Composable
fun OrderItemRow(item: OrderItemDto, onCancel: () -> Unit) {
    // The status is compared as an exact string. A status other than "ACTIVE" or "CANCELED" gets
    // neither the strike-through nor the cancel button.
    val isCanceled = item.status == "CANCELED"
    // Malformed optionsJson shows no options line.
    val options = remember(item.optionsJson) {
        // Keyed on optionsJson, so the decoding runs again only when the JSON text changes.
        // runCatching turns any decoding exception into an empty list.
        runCatching { snapshotJson.decodeFromString<List<SnapshotOptionDto>>(item.optionsJson) }
            .getOrElse { emptyList() }
    }
    val decoration = if (isCanceled) TextDecoration.LineThrough else null
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("${item.menuName} x${item.quantity}", textDecoration = decoration)
            if (options.isNotEmpty()) {
                Text(
                    options.joinToString(", ") {
                        // Options with no extra cost show only their name, while an extra price of
                        // 500 appends "(+500원)".
                        if (it.extraPrice > 0) "${it.name}(+%,d원)".format(it.extraPrice) else it.name
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textDecoration = decoration,
                )
            }
        }
        // lineTotal is shown as stored on the item and is not recomputed from quantity and options
        // here.
        Text("%,d원".format(item.lineTotal), textDecoration = decoration)
        if (item.status == "ACTIVE") {
            TextButton(onClick = onCancel) { Text("취소", color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** 장바구니 한 줄: 메뉴 x수량, 옵션, 금액, 삭제 버튼. */
@Composable
fun CartLineRow(line: CartLine, onRemove: () -> Unit) {
    // Unlike OrderItemRow, this row shows option names as given, without prices, and always offers
    // removal.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("${line.menuName} x${line.quantity}")
            if (line.optionNames.isNotEmpty()) {
                Text(
                    line.optionNames.joinToString(", "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        Text("%,d원".format(line.lineTotal))
        IconButton(onClick = onRemove) { Icon(Icons.Filled.Close, contentDescription = "삭제") }
    }
}

/*
 * Shows a read-only order history screen. HistoryScreen collects HistoryViewModel state and draws
 * period and status filter chips that call back into the view model. Below them it shows a
 * spinner, an empty message, or a lazy list of OrderRow cards. Tapping a row calls
 * viewModel.select(order), and OrderDetailDialog is shown whenever state.selected is non-null;
 * dismissing it calls select(null). The helpers formatTime, statusLabel and methodLabel turn raw
 * server strings into display text, and snapshotJson decodes each item's option snapshot for the
 * dialog.
 */
package com.restaurant.pos.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.restaurant.core.model.OrderDto
import com.restaurant.core.model.SnapshotOptionDto
import com.restaurant.pos.sales.STORE_ZONE
import com.restaurant.pos.sales.SalesPeriod
import java.time.Instant
import java.time.format.DateTimeFormatter
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/** kotlinx-serialization 으로 주문 시점 스냅샷 JSON 을 디코드하는 전용 인스턴스. */
private val snapshotJson = Json { ignoreUnknownKeys = true }

/**
 * Month and day are not zero-padded and the hour uses a 24-hour clock, so a local time of 5 March
 * 09:07 prints as "3/5 09:07"; DateTimeFormatter is immutable, so one shared instance serves every
 * call.
 */
private val timeFormatter = DateTimeFormatter.ofPattern("M/d HH:mm")

/**
 * UTC `Instant` ISO 문자열을 매장 로컬(STORE_ZONE) `M/d HH:mm` 문자열로 변환합니다.
 * 파싱 실패는 "-" 로 표시합니다.
 */
fun formatTime(isoUtc: String): String =
    runCatching {
        // Instant.parse only accepts an ISO-8601 instant; anything else throws and runCatching
        // turns it into "-". Callers pass createdAt.orEmpty(), so a null timestamp ends up here
        // and is also shown as "-".
        Instant.parse(isoUtc).atZone(STORE_ZONE).format(timeFormatter)
    }.getOrDefault("-")

/** 주문 status → 한국어 라벨. */
internal fun statusLabel(status: String): String =
    when (status) {
        "OPEN" -> "진행 중"
        "COMPLETED" -> "완료"
        "CANCELED" -> "취소"
        else -> status
    }

/** 결제 수단 → 한국어 라벨. */
private fun methodLabel(method: String): String =
    when (method) {
        "CASH" -> "현금"
        "CARD" -> "카드"
        else -> "기타"
    }

/**
 * 전체 주문 내역 — 기간(SalesPeriod) + 상태 필터로 서버 조회한 주문 목록.
 * 한 행 = 한 주문; 메뉴명은 해당 주문 활성 항목 첫 개 + "외 N"으로 표시합니다.
 * 행을 탭하면 항목/옵션/결제/합계를 한눈에 보는 상세 모달.
 */
@Composable
fun HistoryScreen(
    snackbarHostState: SnackbarHostState,
    viewModel: HistoryViewModel = hiltViewModel(),
) {
    // Each new state emitted by the view model recomposes the whole screen, including the dialog
    // below.
    val state by viewModel.state.collectAsState()

    // 메시지가 있으면 Snackbar로 띄운 뒤 소비합니다.
    LaunchedEffect(state.message) {
        // The effect is keyed on the message, so a new message restarts it. showSnackbar suspends
        // until the snackbar is dismissed or times out, so consumeMessage runs only after it is
        // shown. If the message changes mid-display, this coroutine is cancelled before consuming
        // the old one.
        state.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }

    // Keyed on Unit, so refresh runs once each time HistoryScreen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("과거 내역", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.width(16.dp))
            // One chip per SalesPeriod entry in declaration order; the chip is selected when the
            // entry equals state.period, and any reload after a change is left to the view model.
            SalesPeriod.entries.forEach { period ->
                FilterChip(
                    selected = period == state.period,
                    onClick = { viewModel.selectPeriod(period) },
                    label = { Text(period.label) },
                    modifier = Modifier.padding(end = 8.dp),
                )
            }
            Spacer(Modifier.width(8.dp))
            // Status chips are a separate selection from the period chips, so both filters can be
            // set independently.
            StatusFilter.entries.forEach { filter ->
                FilterChip(
                    selected = filter == state.statusFilter,
                    onClick = { viewModel.selectStatus(filter) },
                    label = { Text(filter.label) },
                    modifier = Modifier.padding(end = 8.dp),
                )
            }
            // The weighted spacer takes all remaining width, pushing the refresh button to the
            // right end of the header row.
            Spacer(Modifier.weight(1f))
            IconButton(onClick = { viewModel.refresh() }) { Icon(Icons.Default.Refresh, "새로고침") }
        }
        Spacer(Modifier.height(8.dp))

        // Branch order matters: while loading is true the spinner replaces the list even if
        // earlier orders are still in state.
        when {
            state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }

            state.orders.isEmpty() -> Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Text("조회된 주문이 없습니다.")
            }

            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Keying rows by order id keeps each row's identity across reloads. LazyColumn
                // requires keys to be unique, so two orders with the same id in state.orders would
                // throw.
                items(state.orders, key = { it.id }) { order ->
                    OrderRow(order = order, onClick = { viewModel.select(order) })
                }
            }
        }
    }

    // The dialog is drawn outside the Column and depends only on state.selected, so it survives
    // list reloads while an order stays selected.
    state.selected?.let { order ->
        OrderDetailDialog(
            order = order,
            onDismiss = { viewModel.select(null) },
        )
    }
}

/** 한 주문 한 줄 표행 — 시간/담당자 · 테이블명 · 메뉴 요약 + "외 N" · 우측 합계/상태. */
@Composable
private fun OrderRow(order: OrderDto, onClick: () -> Unit) {
    // Both the card and the status chip call the same onClick, so tapping either opens the detail
    // dialog.
    Card(onClick = onClick) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 시간 + 담당자.
            Column(Modifier.width(110.dp)) {
                Text(formatTime(order.createdAt.orEmpty()), style = MaterialTheme.typography.bodyMedium)
                Text(
                    order.staffName ?: "-",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // 테이블명.
            Text(
                order.table?.name ?: "포장",
                modifier = Modifier.width(80.dp),
                style = MaterialTheme.typography.titleSmall,
            )

            // 메뉴 요약 — 활성 항목 첫 개 + "외 N"
            val active = order.items.filter { it.status == "ACTIVE" }
            // If no item is ACTIVE, for example when every item was canceled, the summary falls
            // back to all items. Items [A ACTIVE, B CANCELED, C ACTIVE] give [A, C] and the text
            // "A 외 1". An order with no items gives first "-" and extra -1, so just "-" is shown.
            val summaryItems = if (active.isEmpty()) order.items else active
            val first = summaryItems.firstOrNull()?.menuName ?: "-"
            val extra = summaryItems.size - 1
            val summary = if (extra > 0) "$first 외 $extra" else first
            Text(summary, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)

            // 금액 — 취소 주문은 항목 금액 합계를 취소선으로 표시.
            val isCanceled = order.status == "CANCELED"
            // A canceled order shows the sum of every item's lineTotal, whatever each item's
            // status, struck through; lines of 8000 and 4500 show "12,500원". Any other status
            // shows the server's totalAmount as is. The grouping separator comes from the default
            // locale.
            val displayTotal = if (isCanceled) order.items.sumOf { it.lineTotal } else order.totalAmount
            Text(
                "%,d원".format(displayTotal),
                style = MaterialTheme.typography.titleSmall,
                textDecoration = if (isCanceled) TextDecoration.LineThrough else null,
            )

            Spacer(Modifier.width(12.dp))
            // OPEN and any unrecognised status share the tertiary colour.
            val statusColor = when (order.status) {
                "COMPLETED" -> MaterialTheme.colorScheme.primary
                "CANCELED" -> MaterialTheme.colorScheme.error
                else -> MaterialTheme.colorScheme.tertiary
            }
            // 상태 칩 — 상태별 라벨 색상.
            AssistChip(
                onClick = onClick,
                label = { Text(statusLabel(order.status)) },
                colors = AssistChipDefaults.assistChipColors(labelColor = statusColor),
            )
        }
    }
}

/** 주문 상세 모달 — 모든 항목(옵션, 취소선+사유) + 결제 수단 + 합계. 읽기 전용. */
@Composable
private fun OrderDetailDialog(
    order: OrderDto,
    onDismiss: () -> Unit,
) {
    // Besides the close button, a tap outside the dialog or the back action also calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("닫기") } },
        title = { Text("주문 상세 — ${order.table?.name ?: "포장"} (${statusLabel(order.status)})") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // 시간 + 담당자.
                Text(
                    "${formatTime(order.createdAt.orEmpty())} · 담당: ${order.staffName ?: "-"}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                HorizontalDivider()

                // 항목들 — 옵션 부제, 취소된 항목은 취소선 + 취소 사유(있으면 노출).
                order.items.forEach { item ->
                    val isCanceled = item.status == "CANCELED"
                    // A malformed optionsJson, or one that is not a list, decodes to an empty
                    // list, so the option subtitle is simply omitted. Extra keys are tolerated
                    // through ignoreUnknownKeys. Decoding happens again on every recomposition of
                    // the dialog.
                    val options = runCatching {
                        snapshotJson.decodeFromString<List<SnapshotOptionDto>>(item.optionsJson)
                    }.getOrElse { emptyList() }
                    Row(verticalAlignment = Alignment.Top) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                "${item.menuName} x${item.quantity}",
                                textDecoration = if (isCanceled) TextDecoration.LineThrough else null,
                            )
                            if (options.isNotEmpty()) {
                                Text(
                                    options.joinToString(", ") { it.name },
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // A cancel reason shows only for a canceled item whose reason is
                            // non-null; an active item never shows one.
                            if (isCanceled && item.cancelReason != null) {
                                Text(
                                    "취소: ${item.cancelReason}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.error,
                                )
                            }
                        }
                        // Canceled items keep their amount on screen but struck through, so the
                        // reader can still see what was removed.
                        Text(
                            "%,d원".format(item.lineTotal),
                            textDecoration = if (isCanceled) TextDecoration.LineThrough else null,
                        )
                    }
                }
                HorizontalDivider()

                // 합계.
                Row(verticalAlignment = Alignment.Top) {
                    Text("합계", style = MaterialTheme.typography.titleSmall)
                    Spacer(Modifier.weight(1f))
                    // The total is the server's totalAmount, not a sum of the lines above, so it
                    // need not equal the sum of the visible line amounts.
                    Text("%,d원".format(order.totalAmount), style = MaterialTheme.typography.titleSmall)
                }

                // 결제 수단 — 결제가 여러 건일 수 있음.
                order.payments.forEach { payment ->
                    Row(verticalAlignment = Alignment.Top) {
                        // One row per payment, in list order; an empty payments list shows no
                        // payment rows. Methods other than CASH and CARD are labelled "기타".
                        Text("결제 (${methodLabel(payment.method)})")
                        Spacer(Modifier.weight(1f))
                        Text("%,d원".format(payment.amount))
                    }
                }
                // 주문 레벨 취소 사유 — 기록이 없으면 "미기록" 표시.
                if (order.status == "CANCELED") {
                    // Shown only for a canceled order; a null order-level reason prints "미기록",
                    // separately from any per-item reasons above.
                    Text(
                        "주문 취소 사유: ${order.cancelReason ?: "미기록"}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
    )
}

/*
 * Renders the sales dashboard from the single state object that SalesViewModel exposes, redrawing
 * whenever that state changes. On entering composition the screen asks the view model to refresh.
 * The period chips call selectPeriod and the icon button calls refresh. A pending message is shown
 * as a snackbar and then handed back through consumeMessage. While loading is set, a spinner
 * replaces everything below the header; otherwise the summary fills four stat cards, a
 * payment-method and hourly panel, and a menu ranking panel.
 */
package com.restaurant.pos.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Matches only the exact strings "CASH" and "CARD"; every other value, including lowercase
 * spellings, gets the catch-all label.
 */
private fun methodLabel(method: String): String =
    when (method) {
        "CASH" -> "현금"
        "CARD" -> "카드"
        else -> "기타"
    }

/** 매출 현황 화면 — 기간 선택 + 매출 카드 4종 + 결제수단별·시간대별 매출 + 메뉴별 순위. */
@Composable
fun SalesScreen(
    snackbarHostState: SnackbarHostState,
    viewModel: SalesViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()

    // Keyed on the message, so a new message cancels and restarts this effect. showSnackbar
    // suspends until the snackbar is dismissed, so consumeMessage runs only afterwards; clearing
    // the message lets the same text trigger again later.
    LaunchedEffect(state.message) {
        state.message?.let { message ->
            snackbarHostState.showSnackbar(message)
            viewModel.consumeMessage()
        }
    }
    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(modifier = Modifier.fillMaxSize().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("매출", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.width(16.dp))
            SalesPeriod.entries.forEach { period ->
                FilterChip(
                    selected = period == state.period,
                    onClick = { viewModel.selectPeriod(period) },
                    label = { Text(period.label) },
                    modifier = Modifier.padding(end = 8.dp),
                )
            }
            // The weighted spacer takes all leftover width, pushing the refresh button to the far
            // end of the header.
            Spacer(Modifier.weight(1f))
            IconButton(onClick = viewModel::refresh) {
                Icon(Icons.Default.Refresh, contentDescription = null)
            }
        }

        Spacer(Modifier.height(12.dp))

        // While loading, the summary is not drawn at all, so earlier figures disappear until the
        // load ends.
        if (state.loading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            val summary = state.summary

            // 매출 카드 4종: 총매출, 주문 수, 객단가, 취소
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The weights add up to 4.4, so the total card gets about 1.4/4.4, roughly 32% of
                // the row width after spacing, and each other card about 23%.
                StatCard(
                    label = "총매출",
                    value = "%,d원".format(summary.totalSales),
                    modifier = Modifier.weight(1.4f),
                )
                StatCard(
                    label = "주문 수",
                    value = "${summary.orderCount}건",
                    modifier = Modifier.weight(1f),
                )
                StatCard(
                    label = "객단가",
                    value = "%,d원".format(summary.avgOrderValue),
                    modifier = Modifier.weight(1f),
                )
                StatCard(
                    label = "취소",
                    value = "${summary.canceledOrderCount}건",
                    modifier = Modifier.weight(1f),
                )
            }

            Spacer(Modifier.height(12.dp))

            // Weight in the parent Column gives this row all remaining height, which gives the
            // cards' fillMaxHeight and the LazyColumns inside them a bounded height to fill.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Card(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text("결제수단별", style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.height(4.dp))
                        // The empty notice appears only when the list is empty; with data, the
                        // forEach below draws one row per entry in the given order.
                        if (summary.byMethod.isEmpty()) {
                            Text("결제 내역 없음", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        summary.byMethod.forEach { method ->
                            Row(
                                modifier = Modifier.padding(vertical = 2.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(methodLabel(method.method), modifier = Modifier.weight(1f))
                                Text("%,d원 (%d건)".format(method.amount, method.count))
                            }
                        }

                        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

                        Text("시간대별", style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.height(4.dp))
                        val hourData = summary.byHour
                        // maxOfOrNull returns null for an empty list, so the maximum falls back to
                        // 0 and the bars below are never divided by it.
                        val maxHourAmount = hourData.maxOfOrNull { it.amount } ?: 0
                        LazyColumn {
                            // Hours serve as lazy-list keys, and Compose requires each key to be
                            // unique, so byHour must not repeat an hour.
                            items(hourData, key = { it.hour }) { entry ->
                                // 최고 매출 시간대 대비 비율을 막대로 표시
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text("${entry.hour}", modifier = Modifier.width(40.dp))
                                    // Progress is the fraction of the busiest hour, for example
                                    // 50000 against a maximum of 200000 gives 0.25; a maximum of 0
                                    // yields 0f instead of dividing by zero.
                                    LinearProgressIndicator(
                                        progress = {
                                            if (maxHourAmount > 0) entry.amount.toFloat() / maxHourAmount else 0f
                                        },
                                        modifier = Modifier.weight(1f),
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    Text("%,d원".format(entry.amount))
                                }
                            }
                        }
                    }
                }

                Card(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text("메뉴별 판매 순위", style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.height(4.dp))
                        if (summary.byMenu.isEmpty()) {
                            Text("판매 내역 없음", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        LazyColumn {
                            // Rows are indexed without keys, and the rank number is index + 1, so
                            // the ranking is exactly the order of byMenu; nothing here sorts it.
                            items(summary.byMenu.size) { index ->
                                val menu = summary.byMenu[index]
                                Row(modifier = Modifier.padding(vertical = 2.dp)) {
                                    Text("${index + 1}. ${menu.menuName}", modifier = Modifier.weight(1f))
                                    // Shows revenue and quantity sold for the menu, with the same
                                    // locale-grouped %,d formatting as the other amounts.
                                    Text("%,d원 (%d개)".format(menu.amount, menu.quantity))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** 매출 카드 — 라벨과 큰 금액/수치를 한 장에 담는다. */
@Composable
private fun StatCard(label: String, value: String, modifier: Modifier = Modifier) {
    // The caller's modifier goes to the Card, so weights set in the stat row size the whole card.
    Card(modifier = modifier) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            Spacer(Modifier.height(4.dp))
            Text(value, style = MaterialTheme.typography.titleLarge)
        }
    }
}

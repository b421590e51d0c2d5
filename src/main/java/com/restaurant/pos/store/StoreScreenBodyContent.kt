/*
 * Renders the store screen body inside the scaffold's padding: a tab row with one tab per
 * StoreChannel, an optional banner, and a content area chosen by the selected channel. Values are
 * read from uiState, syncState and nowMillis during composition, so changes to them redraw the
 * body. User input goes back through viewModel (channel, table taps, actions, sort) or through the
 * callbacks passed to the constructor. Dine-in shows a table canvas with an action bar, three
 * channels show order lists, and the rest show a placeholder.
 */
package com.restaurant.pos.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.restaurant.core.data.sync.SyncState

/**
 * Scaffold body of the store screen: channel tabs, optional action banner and the
 * content of the selected channel.
 */
internal class StoreScreenBodyContent(
    private val uiState: State<StoreViewModel.UiState>,
    private val viewModel: StoreViewModel,
    private val onOpenOrder: (orderId: String, tableId: String?, tableName: String?) -> Unit,
    private val onTableClick: (tableId: String, tableName: String) -> Unit,
    private val nowMillis: MutableState<Long>,
    private val syncState: State<SyncState>,
    private val onNewTakeout: () -> Unit,
) {
    /**
     * Called by the scaffold with its content padding, which is applied before fillMaxSize so the
     * body stays clear of the bars.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        Column(
            modifier = Modifier.padding(innerPadding).fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Tabs are built in StoreChannel.entries order, so the index of the current channel in
            // that same list marks the matching tab as selected.
            ScrollableTabRow(
                selectedTabIndex = StoreChannel.entries.indexOf(uiState.value.channel),
                edgePadding = 8.dp,
            ) {
                // Tapping a tab only asks the view model to change the channel; the highlight
                // moves once uiState reports the new channel.
                StoreChannel.entries.forEach { ch ->
                    Tab(
                        selected = uiState.value.channel == ch,
                        onClick = { viewModel.selectChannel(ch) },
                        text = { Text(ch.label, fontWeight = FontWeight.SemiBold) },
                    )
                }
            }
            // The banner is shown only while actionBanner is non-null, and it pushes the content
            // area down.
            uiState.value.actionBanner?.let { banner ->
                Surface(color = MaterialTheme.colorScheme.tertiaryContainer) {
                    Text(banner, modifier = Modifier.padding(8.dp))
                }
            }
            // weight(1f) gives the content area whatever height is left after the tab row and the
            // banner.
            Box(modifier = Modifier.weight(1f).padding(12.dp)) {
                when (uiState.value.channel) {
                    StoreChannel.DINE_IN -> Column {
                        // nowMillis is read here, so each update to it recomposes the canvas with
                        // the new time.
                        TableCanvas(
                            grid = uiState.value.overview.grid,
                            tables = uiState.value.overview.tables,
                            nowMillis = nowMillis.value,
                            selectedIds = uiState.value.selectedTableIds,
                            onTableClick = { table ->
                                if (!viewModel.onTableTap(table)) {
                                    // The tap is forwarded to the screen's callback only when
                                    // viewModel.onTableTap returns false; a true result means the
                                    // view model has already handled it.
                                    onTableClick(table.id, table.name)
                                }
                            },
                            modifier = Modifier.weight(1f),
                        )
                        // Method references are remembered per view model so ActionBar keeps
                        // the same handler instances across recompositions.
                        val onSelectAction = remember(viewModel) { viewModel::startAction }
                        val onToggleSort = remember(viewModel) { viewModel::toggleSort }
                        // onlineNow comes from the sync state, not from uiState, so connectivity
                        // changes reach the bar on their own.
                        ActionBar(
                            action = uiState.value.action,
                            sortAsc = uiState.value.sortAsc,
                            onlineNow = syncState.value.online,
                            onSelectAction = onSelectAction,
                            onToggleSort = onToggleSort,
                        )
                    }
                    // Keeps only open orders whose orderType equals "TAKEOUT" exactly. The header
                    // lets the user start a new takeout order through onNewTakeout.
                    StoreChannel.TAKEOUT -> OrderListTab(
                        orders = uiState.value.openOrders.filter { it.orderType == "TAKEOUT" },
                        sortAsc = uiState.value.sortAsc,
                        nowMillis = nowMillis.value,
                        emptyHint = "진행 중인 포장 주문이 없습니다.",
                        header = { TakeoutHeader(onClick = onNewTakeout) },
                        onOpenOrder = { o -> onOpenOrder(o.id, o.tableId, o.table?.name) },
                    )
                    // Same list as takeout, filtered on "TABLE_ORDER" and without a header.
                    StoreChannel.TABLE_ORDER -> OrderListTab(
                        orders = uiState.value.openOrders.filter { it.orderType == "TABLE_ORDER" },
                        sortAsc = uiState.value.sortAsc,
                        nowMillis = nowMillis.value,
                        emptyHint = "테이블오더 주문이 없습니다.",
                        onOpenOrder = { o -> onOpenOrder(o.id, o.tableId, o.table?.name) },
                    )
                    // Joins open orders and today's completed orders without filtering, with open
                    // orders first. allowExpand is enabled only for this tab.
                    StoreChannel.ALL -> OrderListTab(
                        orders = uiState.value.openOrders + uiState.value.completedToday,
                        sortAsc = uiState.value.sortAsc,
                        nowMillis = nowMillis.value,
                        emptyHint = "진행 중인 주문이 없습니다.",
                        allowExpand = true,
                        onOpenOrder = { o -> onOpenOrder(o.id, o.tableId, o.table?.name) },
                    )
                    // These channels still get a tab but only show a fixed message.
                    StoreChannel.DELIVERY, StoreChannel.RESERVATION -> Text("준비 중인 채널입니다.")
                }
            }
        }
    }
}

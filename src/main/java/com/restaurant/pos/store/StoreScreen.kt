/*
 * Builds the store's main screen from StoreViewModel state. It has a top bar with the user, a
 * manager menu, logout and a dismissible notification; a body chosen by the business-day guard; a
 * bottom bar for group payment; and the merge, split and group-pay dialogs. The screen keeps only
 * view state itself: the menu flag, the snackbar host and a clock. Every user choice becomes a
 * view model call or a navigation callback. Each dialog appears while its state field is set, so
 * confirming or dismissing one must go through the view model, which clears that field.
 */
package com.restaurant.pos.store

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.restaurant.core.model.OrderDto
import kotlinx.coroutines.delay

/** 관리자 메뉴: 라우트 → 라벨. */
private val managerRoutes = listOf(
    "menus" to "메뉴 관리",
    "optionGroups" to "옵션 그룹",
    "sales" to "매출·정산",
    "history" to "과거 내역",
    "waiting" to "웨이팅",
    "tableManage" to "매장관리 — 테이블 배치",
    "settings" to "설정",
)

/**
 * Turns the role codes into Korean titles; any other code is shown unchanged.
 */
internal fun roleLabel(role: String): String = when (role) {
    "OWNER" -> "사장"
    "MANAGER" -> "매니저"
    "STAFF" -> "직원"
    else -> role
}

/**
 * 매장 화면: 영업일 가드, 채널별 본문, 테이블 액션 다이얼로그(합석/분리/단체결제),
 * 관리자 메뉴와 POS 로그아웃.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StoreScreen(
    onOpenTable: (tableId: String, tableName: String) -> Unit,
    onOpenOrder: (orderId: String, tableId: String?, tableName: String?) -> Unit,
    onOpenCounter: () -> Unit,
    onNavigate: (route: String) -> Unit,
    onGoTablet: () -> Unit,
    onPosLogout: () -> Unit,
    viewModel: StoreViewModel = hiltViewModel(),
) {
    // Both flows are collected as State. The current value is read once into state here, while the
    // State objects themselves are passed down to the body.
    val uiState = viewModel.state.collectAsState()
    val syncState = viewModel.syncState.collectAsState()
    val state = uiState.value
    // One snackbar host for the whole screen, kept across recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    var menuOpen by remember { mutableStateOf(false) }
    // Clock for elapsed times, ticking every 30 seconds.
    val nowMillis = remember { mutableStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, the loop starts once when the screen enters composition and is cancelled when
    // it leaves. Elapsed minutes can therefore lag by up to 30 seconds: an order that turns 5
    // minutes old just after a tick still shows 4분 until the next one.
    LaunchedEffect(Unit) {
        while (true) {
            delay(30_000L)
            nowMillis.value = System.currentTimeMillis()
        }
    }

    // The message is consumed only after its snackbar has been shown.
    LaunchedEffect(state.message) {
        // showSnackbar suspends until the snackbar leaves the screen. If state.message changes
        // meanwhile, the effect restarts and the earlier wait is cancelled without reaching
        // consumeMessage.
        state.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }

    // Back leaves an action mode before it leaves the screen.
    BackHandler(enabled = state.action != ActionMode.NONE) { viewModel.cancelAction() }

    Scaffold(
        topBar = {
            Column {
                TopAppBar(
                    title = { Text("매장") },
                    actions = {
                        Text(
                            "${viewModel.userName} · ${roleLabel(viewModel.userRole)}",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(Modifier.width(8.dp))
                        if (viewModel.isManager()) {
                            // The Box anchors the dropdown to the menu icon; the icon and its
                            // routes are composed only when isManager returns true.
                            Box {
                                IconButton(onClick = { menuOpen = true }) {
                                    Icon(Icons.Filled.Menu, contentDescription = "관리 메뉴")
                                }
                                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                                    // Each item closes the menu before navigating, so the menu is
                                    // not still open when the user returns.
                                    managerRoutes.forEach { (route, label) ->
                                        DropdownMenuItem(
                                            text = { Text(label) },
                                            onClick = {
                                                menuOpen = false
                                                onNavigate(route)
                                            },
                                        )
                                    }
                                }
                            }
                        }
                        TextButton(onClick = {
                            viewModel.logout()
                            onPosLogout()
                        }) { Text("로그아웃") }
                    },
                )
                // The banner sits in the top bar slot under the app bar, so the Scaffold's inner
                // padding moves the body down while it shows; its close button clears it through
                // consumeNotification.
                state.notification?.let { text ->
                    Surface(color = MaterialTheme.colorScheme.secondaryContainer) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(start = 16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(text, modifier = Modifier.weight(1f))
                            IconButton(onClick = viewModel::consumeNotification) {
                                Icon(Icons.Filled.Close, contentDescription = "닫기")
                            }
                        }
                    }
                }
            }
        },
        bottomBar = {
            // Group payment is confirmed here once tables are picked on the canvas.
            if (state.guard == StoreViewModel.Guard.ALLOWED && state.action == ActionMode.GROUP_PAY) {
                BottomAppBar {
                    Text(
                        "${state.selectedTableIds.size}개 테이블 선택",
                        modifier = Modifier.padding(horizontal = 16.dp),
                    )
                    Spacer(Modifier.weight(1f))
                    // The button stays disabled until at least one table is picked, so
                    // openGroupPayDialog is never called from here with an empty selection.
                    Button(
                        onClick = viewModel::openGroupPayDialog,
                        enabled = state.selectedTableIds.isNotEmpty(),
                        modifier = Modifier.padding(end = 16.dp),
                    ) { Text("결제하기") }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        when (state.guard) {
            // While the guard is still being checked, only a spinner is shown, so no table or
            // action is reachable yet.
            StoreViewModel.Guard.CHECKING -> Box(
                Modifier.padding(innerPadding).fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }
            // A blocked store offers two ways on: onGoTablet leaves for the gate, and checkGuard
            // asks again without leaving.
            StoreViewModel.Guard.BLOCKED -> Box(
                Modifier.padding(innerPadding).fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text("영업 중이 아닙니다.", style = MaterialTheme.typography.titleMedium)
                    Text("게이트에서 영업을 시작한 뒤 다시 확인하세요.")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = onGoTablet) { Text("게이트로") }
                        OutlinedButton(onClick = viewModel::checkGuard) { Text("다시 확인") }
                    }
                }
            }
            // StoreScreenBodyContent returns a function of the padding, which is called here at
            // once with innerPadding; the clock and both flows are handed over as State objects
            // rather than their current values.
            StoreViewModel.Guard.ALLOWED -> StoreScreenBodyContent(
                uiState = uiState,
                viewModel = viewModel,
                onOpenOrder = onOpenOrder,
                onTableClick = onOpenTable,
                nowMillis = nowMillis,
                syncState = syncState,
                onNewTakeout = onOpenCounter,
            )(innerPadding)
        }
    }

    // mergeConfirm destructures into target then source. The text says the source table's order
    // joins the target's and the source table is left empty. Both the dismiss request and the
    // cancel button call dismissMerge.
    state.mergeConfirm?.let { (target, source) ->
        AlertDialog(
            onDismissRequest = viewModel::dismissMerge,
            title = { Text("합석") },
            text = { Text("'${source.name}' 주문을 '${target.name}'(으)로 합칩니다. '${source.name}'은(는) 비워집니다.") },
            confirmButton = { TextButton(onClick = viewModel::confirmMerge) { Text("합석") } },
            dismissButton = { TextButton(onClick = viewModel::dismissMerge) { Text("취소") } },
        )
    }

    // The dialog gets the whole order; confirmSplitItems receives only the ids of the items picked
    // in it.
    state.splitOrder?.let { order ->
        SplitItemsDialog(
            order = order,
            onDismiss = viewModel::dismissSplit,
            onConfirm = viewModel::confirmSplitItems,
        )
    }

    // The confirm slot is left empty because each settlement button is itself the confirmation,
    // passing CASH or CARD to confirmGroupPay.
    if (state.groupPayDialog) {
        AlertDialog(
            onDismissRequest = viewModel::dismissGroupPay,
            title = { Text("단체결제") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The total comes from groupPayTotal; e.g. 3 tables adding up to 10500 read 3개
                    // 테이블 · 합계 10,500원.
                    Text("${state.selectedTableIds.size}개 테이블 · 합계 %,d원".format(viewModel.groupPayTotal()))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = { viewModel.confirmGroupPay("CASH") }, modifier = Modifier.weight(1f)) { Text("현금") }
                        Button(onClick = { viewModel.confirmGroupPay("CARD") }, modifier = Modifier.weight(1f)) { Text("카드") }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = viewModel::dismissGroupPay) { Text("취소") } },
        )
    }
}

/** 분리할 ACTIVE 품목을 고르는 다이얼로그. */
@Composable
private fun SplitItemsDialog(
    order: OrderDto,
    onDismiss: () -> Unit,
    onConfirm: (List<String>) -> Unit,
) {
    // Only ACTIVE items can be picked; if none are active, the list is empty and the next button
    // stays disabled.
    val items = order.items.filter { it.status == "ACTIVE" }
    // Keyed on order.id, the picked set starts empty again when the dialog opens for a different
    // order.
    var picked by remember(order.id) { mutableStateOf(setOf<String>()) }
    // The confirm button sends ids in the order of the items list, not the order of tapping,
    // because it filters items by the picked set; picking the third item and then the first sends
    // first, third.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("분리할 품목 선택") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                items.forEach { item ->
                    val checked = item.id in picked
                    // The row click and the checkbox toggle the same id in picked, so tapping
                    // either keeps them in step.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { picked = if (checked) picked - item.id else picked + item.id },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(
                            checked = checked,
                            onCheckedChange = { picked = if (it) picked + item.id else picked - item.id },
                        )
                        Text("${item.menuName} x${item.quantity}", modifier = Modifier.weight(1f))
                        Text("%,d원".format(item.lineTotal))
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(items.filter { it.id in picked }.map { it.id }) },
                enabled = picked.isNotEmpty(),
            ) { Text("다음") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("취소") } },
    )
}

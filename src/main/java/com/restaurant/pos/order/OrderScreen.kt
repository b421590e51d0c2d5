/*
 * Hosts the order screen for one table. It collects OrderViewModel's state and owns the State
 * holders that decide which dialog is open. It passes those holders themselves, not their values,
 * to OrderScreenLambda, so the body can open a dialog by writing to one. Each dialog here calls
 * one view model action and then resets its holder. Messages are shown in a snackbar and then
 * consumed, and a done state sends the user back.
 */
package com.restaurant.pos.order

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.restaurant.core.model.MenuDto
import com.restaurant.core.model.OrderItemDto
import com.restaurant.core.ui.OptionSelectDialog

/** 테이블(또는 포장) 주문 화면. 본문은 OrderScreenLambda가 그리고, 대화상자는 여기서 띄우고 닫는다. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderScreen(onBack: () -> Unit, viewModel: OrderViewModel = hiltViewModel()) {
    // The State object is kept rather than delegated because it is handed whole to
    // OrderScreenLambda.
    val state = viewModel.state.collectAsState()
    // A non-null menu opens the option picker, and its confirm adds the menu with the chosen
    // options to the cart.
    val optionTarget = remember { mutableStateOf<MenuDto?>(null) }
    // A non-null item opens the reason dialog for cancelling that single item.
    val cancelItemTarget = remember { mutableStateOf<OrderItemDto?>(null) }
    val showVoidDialog = remember { mutableStateOf(false) }
    val showPayDialog = remember { mutableStateOf(false) }
    val showMoveDialog = remember { mutableStateOf(false) }
    val showCancelDialog = remember { mutableStateOf(false) }
    // Remembered so the same host, and any snackbar it is showing, survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }

    // The message is consumed only after showSnackbar returns, that is, once the snackbar has
    // closed.
    LaunchedEffect(state.value.message) {
        state.value.message?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            viewModel.consumeMessage()
        }
    }
    // 결제 완료, 주문 취소, 테이블 이동이 끝나면 화면을 닫는다.
    LaunchedEffect(state.value.done) { if (state.value.done) onBack() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(viewModel.tableName) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "뒤로")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        BoxWithConstraints(Modifier.padding(innerPadding).fillMaxSize()) {
            // The returned value is invoked with the BoxWithConstraints scope as its argument.
            OrderScreenLambda(
                viewModel, state, optionTarget, cancelItemTarget,
                showVoidDialog, showPayDialog, showMoveDialog, showCancelDialog,
            )(this)
        }
    }

    // The chosen ids, names and extra amount from the picker are passed to addToCart unchanged.
    optionTarget.value?.let { menu ->
        OptionSelectDialog(
            menu = menu,
            onDismiss = { optionTarget.value = null },
            onConfirm = { ids, names, extra ->
                viewModel.addToCart(menu, ids, names, extra)
                optionTarget.value = null
            },
        )
    }
    if (showPayDialog.value) {
        // The remaining amount is read from the current state on each recomposition while the
        // dialog is open.
        PaymentDialog(
            remaining = state.value.remainingAmount,
            onDismiss = { showPayDialog.value = false },
            onPay = { method, amount ->
                viewModel.pay(method, amount)
                showPayDialog.value = false
            },
        )
    }
    if (showCancelDialog.value) {
        CancelReasonDialog(
            title = "주문 취소",
            onDismiss = { showCancelDialog.value = false },
            onConfirm = { reason ->
                viewModel.cancelOrder(reason)
                showCancelDialog.value = false
            },
        )
    }
    cancelItemTarget.value?.let { item ->
        CancelReasonDialog(
            title = "항목 취소: ${item.menuName}",
            onDismiss = { cancelItemTarget.value = null },
            onConfirm = { reason ->
                viewModel.cancelItem(item.id, reason)
                cancelItemTarget.value = null
            },
        )
    }
    if (showVoidDialog.value) {
        // Closing by tapping outside or pressing the close button only resets the flag. Only the
        // confirm button calls voidPayment.
        AlertDialog(
            onDismissRequest = { showVoidDialog.value = false },
            title = { Text("결제 취소") },
            text = { Text("결제를 취소하고 주문을 다시 여시겠습니까?") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.voidPayment()
                    showVoidDialog.value = false
                }) { Text(OrderStrings.confirm) }
            },
            dismissButton = { TextButton(onClick = { showVoidDialog.value = false }) { Text(OrderStrings.close) } },
        )
    }
    if (showMoveDialog.value) {
        // The dialog is given the current emptyTables list, and the chosen table id goes straight
        // to moveTable.
        MoveTableDialog(
            emptyTables = state.value.emptyTables,
            onDismiss = { showMoveDialog.value = false },
            onMove = { toTableId ->
                viewModel.moveTable(toTableId)
                showMoveDialog.value = false
            },
        )
    }
}

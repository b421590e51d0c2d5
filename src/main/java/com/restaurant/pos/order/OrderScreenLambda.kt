/*
 * Renders a two-pane ordering screen: the left pane shows category selection and a grid of menu
 * cards, and the right pane shows the order sheet with totals and action buttons. Every value
 * shown is read from the `UiState` held in `state`. Direct actions go straight to `OrderViewModel`
 * methods, such as adding to the cart, submitting or loading empty tables. Actions that need
 * confirmation or extra input only set the `MutableState` targets and flags passed in, and
 * whatever reads those flags handles the next step.
 */
package com.restaurant.pos.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.restaurant.core.model.MenuDto
import com.restaurant.core.model.OrderItemDto

/**
 * Holds the view model, the UI state and the dialog flags and targets so the screen body can be
 * invoked as a function; the flags are shared with the caller, which owns them.
 */
class OrderScreenLambda(
    private val model: OrderViewModel,
    private val state: State<OrderViewModel.UiState>,
    private val optionTarget: MutableState<MenuDto?>,
    private val cancelItemTarget: MutableState<OrderItemDto?>,
    private val showVoidDialog: MutableState<Boolean>,
    private val showPayDialog: MutableState<Boolean>,
    private val showMoveDialog: MutableState<Boolean>,
    private val showCancelDialog: MutableState<Boolean>
) {
    /**
     * Must be called from inside a `BoxWithConstraints` content block, because the panel width
     * comes from that scope's `maxWidth`.
     */
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // At 800.dp the order panel is 360.dp, and at 899.dp it is about 404.5.dp; from 900.dp up
        // it stays at 400.dp.
        val maxWidth = scope.maxWidth
        // Order panel takes 45% of narrow screens, a fixed width otherwise
        val rightWidth = if (maxWidth < 900.dp) maxWidth * 0.45f else 400.dp
        Row(Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Receives the categories as id-to-name pairs, the selected id, and
                // `selectCategory` as the callback.
                ScrollableTabRowOrChips(
                    state.value.categories.map { it.id to it.name },
                    state.value.selectedCategoryId,
                    model::selectCategory
                )
                Spacer(Modifier.height(8.dp))
                // Adaptive cells fit as many columns of at least 130.dp as the width allows: about
                // 476.dp of content with 8.dp spacing gives (476+8)/(130+8), which is 3 columns.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(130.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Menu ids serve as item keys, so two menus sharing an id would make the grid
                    // throw. A menu with option groups is placed in `optionTarget` so option
                    // choice can happen first; any other menu goes straight into the cart with
                    // empty selections.
                    items(state.value.menus, key = { it.id }) { menu ->
                        MenuCard(
                            menu = menu,
                            onClick = {
                                if (menu.optionGroups.isNotEmpty()) optionTarget.value = menu else model.addToCart(menu, emptyList(), emptyList(), 0)
                            }
                        )
                    }
                }
            }

            VerticalDivider()

            Column(
                modifier = Modifier
                    .width(rightWidth)
                    .fillMaxHeight()
                    .padding(12.dp)
            ) {
                Text("주문서", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                // The weight makes the list take the height left after the title and the bottom
                // section, which keeps the totals and buttons pinned below it.
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // Read into a local so the null check below smart-casts it.
                    val openOrder = state.value.openOrder
                    if (openOrder != null) {
                        item { Text("기존 주문", style = MaterialTheme.typography.labelLarge) }
                        // Cancelling a sent item only records it in `cancelItemTarget`, leaving
                        // the actual cancel to whoever reads that state.
                        items(openOrder.items, key = { it.id }) { item ->
                            OrderItemRow(item = item, onCancel = { cancelItemTarget.value = item })
                        }
                        item { HorizontalDivider() }
                    }
                    if (state.value.cart.isNotEmpty()) {
                        item { Text("새 주문", style = MaterialTheme.typography.labelLarge) }
                        // Cart lines have no key, so they are identified by position. Removal
                        // passes the negated current quantity as the change, for example -3 for a
                        // line with quantity 3.
                        itemsIndexed(state.value.cart) { index, line ->
                            CartLineRow(line = line, onRemove = { model.changeCartQuantity(index, -line.quantity) })
                        }
                    }
                    // The placeholder appears only when there is neither a sent order nor an
                    // unsent cart line.
                    if (openOrder == null && state.value.cart.isEmpty()) {
                        item { Text("메뉴를 선택하세요.") }
                    }
                }
                HorizontalDivider(Modifier.padding(vertical = 6.dp))
                Row {
                    Text("합계", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.weight(1f))
                    // The `%,d` pattern adds grouping separators for the default locale, so 12500
                    // renders as "12,500" before the currency suffix.
                    Text(
                        "%,d원".format(state.value.grandTotal),
                        style = MaterialTheme.typography.titleLarge
                    )
                }
                // The payment breakdown and remaining amount appear only once something has been
                // paid. If `openOrder` is null here, no payment rows render, but the remaining row
                // still does.
                if (state.value.paidAmount > 0) {
                    val existingPayments = state.value.openOrder?.payments ?: emptyList()
                    existingPayments.forEach { payment ->
                        Row {
                            Text(
                                "결제됨 (${paymentMethodLabel(payment.method)})",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            Spacer(Modifier.weight(1f))
                            Text(
                                "-%,d원".format(payment.amount),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    Row {
                        Text(
                            "남은 금액",
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.error
                        )
                        Spacer(Modifier.weight(1f))
                        Text(
                            "%,d원".format(state.value.remainingAmount),
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
                // A null order compares unequal to "COMPLETED", so a table with no order takes the
                // else branch.
                val isCompleted = state.value.openOrder?.status == "COMPLETED"
                if (isCompleted) {
                    val isManager = model.isManager
                    // Voiding a completed order is enabled only for managers, and non-managers see
                    // the notice below instead.
                    Button(
                        onClick = { showVoidDialog.value = true },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(44.dp),
                        enabled = isManager,
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                    ) {
                        Text("주문 취소")
                    }
                    if (!isManager) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "결제 취소는 매니저 이상만 가능합니다.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                } else {
                    // Sending is possible only while the cart has unsent lines.
                    Button(
                        onClick = { model.submitCart() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(44.dp),
                        enabled = state.value.cart.isNotEmpty()
                    ) {
                        Text("주문 전송")
                    }
                    Spacer(Modifier.height(6.dp))
                    // Payment needs an existing order and an empty cart, so unsent lines must be
                    // submitted before paying.
                    Button(
                        onClick = { showPayDialog.value = true },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(44.dp),
                        enabled = (state.value.openOrder != null) && (state.value.cart.isEmpty()),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
                    ) {
                        Text("결제")
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The move button appears only when the screen is tied to a table. It
                        // starts loading empty tables before raising the dialog flag, so the
                        // dialog can show them once loaded.
                        if (model.tableId != null) {
                            OutlinedButton(
                                onClick = {
                                    model.loadEmptyTables()
                                    showMoveDialog.value = true
                                },
                                modifier = Modifier.weight(1f),
                                enabled = state.value.openOrder != null
                            ) {
                                Text("테이블 이동")
                            }
                        }
                        // Cancelling the whole open order is only flagged here, and the dialog
                        // that reads `showCancelDialog` carries it out.
                        OutlinedButton(
                            onClick = { showCancelDialog.value = true },
                            modifier = Modifier.weight(1f),
                            enabled = state.value.openOrder != null,
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
                        ) {
                            Text("주문 취소")
                        }
                    }
                }
            }
        }
    }
}

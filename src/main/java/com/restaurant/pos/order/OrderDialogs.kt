/*
 * Provides three Compose alert dialogs for an order screen: recording a payment against a
 * remaining amount, entering an optional cancel reason, and picking an empty table to move to.
 * Each dialog keeps only its own local input state and reports the user's choice through its
 * callbacks. None of them closes itself after onPay, onConfirm or onMove, so the caller must stop
 * showing the dialog when it handles those callbacks.
 */
package com.restaurant.pos.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.restaurant.core.model.TableDto

/**
 * Records a payment of a chosen method for a whole-number amount no larger than the remaining
 * balance; onPay gets a method code and the parsed amount.
 */
@Composable
fun PaymentDialog(
    remaining: Int,
    onDismiss: () -> Unit,
    onPay: (method: String, amount: Int) -> Unit,
) {
    // Keyed on remaining, so when the balance changes (for example from 50000 to 20000 after a
    // partial payment) the field resets to show the new full balance.
    var amountText by remember(remaining) { mutableStateOf(remaining.toString()) }
    // Empty text gives 0, which fails validation; the digit-only, nine-character filter keeps any
    // accepted text within Int range, since 999999999 is below Int.MAX_VALUE.
    val amount = amountText.toIntOrNull() ?: 0
    // If remaining is 0 or negative the range is empty, so all three pay buttons stay disabled.
    val valid = amount in 1..remaining
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(OrderStrings.paymentTitle) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row {
                    Text("남은 금액", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.weight(1f))
                    // The format groups thousands using the default locale, so 1234567 is shown as
                    // 1,234,567 before the suffix.
                    Text("%,d원".format(remaining), style = MaterialTheme.typography.titleLarge)
                }
                // When the text is blank the field is not outlined as an error, but the supporting
                // text below still shows the invalid-amount message because blank text parses to
                // 0.
                OutlinedTextField(
                    value = amountText,
                    // Digits only, at most 9 characters.
                    onValueChange = { if (it.all(Char::isDigit) && it.length <= 9) amountText = it },
                    label = { Text(OrderStrings.paymentAmount) },
                    supportingText = {
                        when {
                            // The over-limit check comes first, so an amount above the balance
                            // shows only the exceed message.
                            amount > remaining -> Text(OrderStrings.paymentExceed, color = MaterialTheme.colorScheme.error)
                            amount <= 0 -> Text(OrderStrings.paymentInvalid, color = MaterialTheme.colorScheme.error)
                        }
                    },
                    isError = amountText.isNotBlank() && !valid,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The three buttons have equal weight and share the same validity, and each one
                // sends a fixed method code with the same amount.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = { onPay("CASH", amount) },
                        enabled = valid,
                        modifier = Modifier.weight(1f),
                    ) { Text(OrderStrings.settleCash) }
                    Button(
                        onClick = { onPay("CARD", amount) },
                        enabled = valid,
                        modifier = Modifier.weight(1f),
                    ) { Text(OrderStrings.settleCard) }
                    OutlinedButton(
                        onClick = { onPay("OTHER", amount) },
                        enabled = valid,
                        modifier = Modifier.weight(1f),
                    ) { Text(OrderStrings.settleOther) }
                }
                // This note is only informational; the dialog itself does nothing beyond passing
                // the method and amount to onPay.
                Text("카드사 연동 없이 기록만 됩니다.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(OrderStrings.close) } },
    )
}

/** Reason is optional; a blank reason is passed on as null. */
@Composable
fun CancelReasonDialog(
    title: String,
    onDismiss: () -> Unit,
    onConfirm: (String?) -> Unit,
) {
    // The state is not keyed, so it starts empty each time the dialog enters composition and
    // persists across recompositions.
    var reason by remember { mutableStateOf("") }
    // Confirm is always enabled, and a non-blank reason is trimmed before it is passed on, so "
    // late " becomes "late".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = reason,
                onValueChange = { reason = it },
                label = { Text(OrderStrings.cancelReasonLabel) },
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(reason.trim().ifBlank { null }) }) { Text(OrderStrings.confirm) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(OrderStrings.close) } },
    )
}

/**
 * Lists the given tables and passes the chosen table's id to onMove.
 */
@Composable
fun MoveTableDialog(
    emptyTables: List<TableDto>,
    onDismiss: () -> Unit,
    onMove: (toTableId: String) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(OrderStrings.moveTitle) },
        text = {
            if (emptyTables.isEmpty()) {
                // With no candidates, only this message and the close button remain.
                Text("이동 가능한 빈 테이블이 없습니다.")
            } else {
                // The height cap keeps a long table list scrollable inside the dialog.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 400.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Rows are keyed by table id, so ids must be unique in the list because
                    // LazyColumn rejects duplicate keys.
                    items(emptyTables, key = { it.id }) { t ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Text(t.name, style = MaterialTheme.typography.bodyLarge)
                            // The callback receives the table id, while the row displays the name.
                            TextButton(onClick = { onMove(t.id) }) { Text(OrderStrings.move) }
                        }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(OrderStrings.close) } },
    )
}

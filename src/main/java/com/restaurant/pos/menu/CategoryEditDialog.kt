/*
 * Shows a modal form for a category's name, display order and, when editing, active flag. The form
 * keeps its inputs in local Compose state seeded from existing. It sends the parsed values to
 * onConfirm and does not store or submit anything itself. Closing and removing the dialog is left
 * to the caller through onDismiss and onConfirm.
 */
package com.restaurant.pos.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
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
import androidx.compose.ui.unit.dp
import com.restaurant.core.model.CategoryDto

/**
 * 카테고리 추가(existing == null) 또는 수정 다이얼로그.
 * A blank display order is passed as null. The active checkbox shows only when editing; on create
 * isActive is always true.
 */
@Composable
fun CategoryEditDialog(
    existing: CategoryDto?,
    onDismiss: () -> Unit,
    onConfirm: (name: String, displayOrder: Int?, isActive: Boolean) -> Unit,
) {
    // Seeded when the dialog enters composition; the caller removes it on dismiss and confirm.
    var name by remember { mutableStateOf(existing?.name ?: "") }
    // A null display order becomes an empty field, which stays empty on confirm and is sent as
    // null.
    var orderText by remember { mutableStateOf(existing?.displayOrder?.toString() ?: "") }
    // Defaults to true when there is no existing category, and the checkbox that could change it
    // is hidden in that case.
    var isActive by remember { mutableStateOf(existing?.isActive ?: true) }
    // Save is disabled while the name is blank or whitespace-only, and the name is trimmed on
    // confirm, so "  면 " is sent as "면". The order text is parsed with toIntOrNull, so "" gives
    // null and "007" gives 7.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (existing == null) "카테고리 추가" else "카테고리 수정") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("이름") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // DigitsField rejects any edit that is not all digits or is longer than nine
                // characters, so orderText is always empty or a parseable number.
                DigitsField(orderText, { orderText = it }, "표시 순서")
                if (existing != null) {
                    // Unchecking the box sends isActive = false with the rest of the edit.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = isActive, onCheckedChange = { isActive = it })
                        Text("사용")
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(name.trim(), orderText.toIntOrNull(), isActive) },
                enabled = name.isNotBlank(),
            ) { Text("저장") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("취소") } },
    )
}

/*
 * Shows a modal form for a menu item's fields and its option group links. All inputs live in local
 * Compose state seeded from existing. valid is recomputed on every recomposition and gates the
 * save button. On confirm the dialog builds either a CreateMenuRequest or an UpdateMenuRequest
 * from the trimmed and parsed fields. It passes that request with selectedIds to the caller and
 * performs no saving itself. Option group checkboxes only add or remove ids in selectedIds.
 */
package com.restaurant.pos.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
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
import com.restaurant.core.model.CreateMenuRequest
import com.restaurant.core.model.MenuDto
import com.restaurant.core.model.OptionGroupDto
import com.restaurant.core.model.UpdateMenuRequest

/**
 * 메뉴 등록(existing == null) 또는 수정 다이얼로그. 옵션그룹 연결은 체크박스로 고른다.
 * Confirm calls onCreate when existing is null, otherwise onUpdate with existing.id.
 */
@Composable
fun MenuEditDialog(
    existing: MenuDto?,
    categoryId: String,
    optionGroups: List<OptionGroupDto>,
    onDismiss: () -> Unit,
    onCreate: (request: CreateMenuRequest, optionGroupIds: List<String>) -> Unit,
    onUpdate: (id: String, request: UpdateMenuRequest, optionGroupIds: List<String>) -> Unit,
) {
    // Seeded when the dialog enters composition; the caller removes it on dismiss and confirm.
    var name by remember { mutableStateOf(existing?.name ?: "") }
    // A missing price shows as an empty field, which keeps save disabled until a number is typed.
    var priceText by remember { mutableStateOf(existing?.price?.toString() ?: "") }
    var description by remember { mutableStateOf(existing?.description ?: "") }
    // A blank display order parses to null and is sent as null in both the create and the update
    // request.
    var orderText by remember { mutableStateOf(existing?.displayOrder?.toString() ?: "") }
    // A new menu starts as not recommended, and the checkbox below is shown in both modes.
    var isRecommended by remember { mutableStateOf(existing?.isRecommended ?: false) }
    // A new menu starts as active. CreateMenuRequest takes no isActive, so this value only reaches
    // the caller when editing.
    var isActive by remember { mutableStateOf(existing?.isActive ?: true) }
    // Starts from all linked groups, including ones not in optionGroups (e.g. inactive groups the
    // caller filtered out), so saving keeps those links instead of silently dropping them.
    var selectedIds by remember {
        mutableStateOf<List<String>>(existing?.optionGroups?.map { it.optionGroupId } ?: emptyList())
    }
    // Recomputed on every recomposition. Because DigitsField allows only up to nine digits, this
    // is null only while the field is empty. "0" parses to 0 and passes validation, so a zero
    // price can be saved.
    val price = priceText.toIntOrNull()
    // The save button's price!! depends on this check, because the button cannot be pressed while
    // price is null.
    val valid = name.isNotBlank() && price != null

    // The column scrolls because the fields plus one row per option group can be taller than the
    // dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (existing == null) "메뉴 추가" else "메뉴 수정") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("이름") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                DigitsField(priceText, { priceText = it }, "가격")
                // The description has no singleLine and no length filter, so it can hold several
                // lines.
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text("설명") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Both price and display order go through DigitsField, so neither can hold a sign,
                // a separator or more than nine digits.
                DigitsField(orderText, { orderText = it }, "표시 순서")
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = isRecommended, onCheckedChange = { isRecommended = it })
                    Text("추천")
                }
                // The active checkbox appears only when editing, matching the fact that only
                // UpdateMenuRequest carries isActive.
                if (existing != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = isActive, onCheckedChange = { isActive = it })
                        Text("판매(활성)")
                    }
                }
                Text("옵션 그룹", style = MaterialTheme.typography.titleSmall)
                // Only the hint is shown here. Any ids already in selectedIds still go out on save
                // even though no checkbox shows them.
                if (optionGroups.isEmpty()) {
                    Text(
                        "등록된 옵션 그룹이 없습니다.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Each group's box is checked exactly when its id is in selectedIds, so checked
                // state follows the list rather than a separate flag.
                optionGroups.forEach { group ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Checking a group appends its id to the end of the list. The ids are
                        // therefore sent in existing-link order followed by the order in which
                        // groups were checked.
                        Checkbox(
                            checked = group.id in selectedIds,
                            onCheckedChange = { checked ->
                                selectedIds = if (checked) selectedIds + group.id else selectedIds - group.id
                            },
                        )
                        Text(group.name)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = valid,
                onClick = {
                    val order = orderText.toIntOrNull()
                    if (existing == null) {
                        // On create the trimmed description becomes null when blank, so "  " is
                        // sent as null rather than as an empty string.
                        onCreate(
                            CreateMenuRequest(
                                categoryId = categoryId,
                                name = name.trim(),
                                price = price!!,
                                description = description.trim().ifBlank { null },
                                displayOrder = order,
                                isRecommended = isRecommended,
                            ),
                            selectedIds,
                        )
                    } else {
                        // Null fields leave the value unchanged, so the description is sent as
                        // typed (an empty string clears it).
                        onUpdate(
                            existing.id,
                            UpdateMenuRequest(
                                name = name.trim(),
                                price = price!!,
                                description = description.trim(),
                                displayOrder = order,
                                isRecommended = isRecommended,
                                isActive = isActive,
                            ),
                            selectedIds,
                        )
                    }
                },
            ) { Text("저장") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("취소") } },
    )
}

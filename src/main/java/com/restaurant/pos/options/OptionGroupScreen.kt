/*
 * Shows the option groups from OptionGroupViewModel's state and sends every change through the
 * view model. The screen keeps only four local fields that say which dialog is open and for which
 * group. Each dialog's confirm calls one view model method and then clears its field, which
 * removes the dialog. View model messages appear in the caller's snackbar host and are consumed
 * after the snackbar closes. GroupCard draws one group with its options, and GroupEditDialog and
 * OptionAddDialog collect and check input before handing it back.
 */
package com.restaurant.pos.options

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.restaurant.core.model.CreateOptionGroupRequest
import com.restaurant.core.model.OptionGroupDto
import com.restaurant.core.model.UpdateOptionGroupRequest
import com.restaurant.pos.menu.ConfirmDialog
import com.restaurant.pos.menu.DigitsField

/**
 * 옵션 그룹 관리: 그룹 목록(옵션 포함), 그룹 추가·수정·삭제, 옵션 추가·삭제.
 */
@Composable
fun OptionGroupScreen(
    snackbarHostState: SnackbarHostState,
    viewModel: OptionGroupViewModel = hiltViewModel(),
) {
    // Recomposes whenever the view model publishes a new state.
    val state by viewModel.state.collectAsState()
    // showGroupDialog opens the group dialog, and editingGroup picks its mode: null adds a group,
    // while a group value edits that group.
    var showGroupDialog by remember { mutableStateOf(false) }
    var editingGroup by remember { mutableStateOf<OptionGroupDto?>(null) }
    // A non-null value opens the delete confirmation for that group. Both of its buttons set it
    // back to null.
    var deletingGroup by remember { mutableStateOf<OptionGroupDto?>(null) }
    // A non-null value opens the add-option dialog for that group.
    var addingOptionTo by remember { mutableStateOf<OptionGroupDto?>(null) }

    // Same pattern as MenuManageScreen: the message is consumed after the snackbar closes.
    LaunchedEffect(state.message) {
        // If a new message arrives while one is still showing, the key change cancels this
        // coroutine. The older snackbar is then dropped without reaching consumeMessage, and only
        // the newest message is consumed.
        state.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("옵션 그룹", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.weight(1f))
            IconButton(onClick = viewModel::refresh) {
                Icon(Icons.Default.Refresh, contentDescription = "새로고침")
            }
            // editingGroup is reset first so the dialog opens in add mode even after an earlier
            // edit.
            Button(onClick = { editingGroup = null; showGroupDialog = true }) { Text("그룹 추가") }
        }
        Spacer(Modifier.height(8.dp))

        // The spinner replaces the list only when nothing is loaded yet. During a refresh with
        // groups already present, the list stays on screen.
        if (state.loading && state.groups.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (state.groups.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("등록된 옵션 그룹이 없습니다. [그룹 추가]로 등록하세요.")
            }
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying rows by id keeps each card's identity when a refresh reorders or removes
                // groups. Deleting an option from a card calls the view model straight away, with
                // no confirmation step as there is for groups.
                items(state.groups, key = { it.id }) { group ->
                    GroupCard(
                        group = group,
                        onEdit = { editingGroup = group; showGroupDialog = true },
                        onDelete = { deletingGroup = group },
                        onAddOption = { addingOptionTo = group },
                        onDeleteOption = { optionId -> viewModel.deleteOption(optionId) },
                    )
                }
            }
        }
    }

    if (showGroupDialog) {
        // The delegated editingGroup cannot be smart-cast, so it is copied into a local val that
        // the confirm lambda can null-check and read target.id from.
        val target = editingGroup
        GroupEditDialog(
            existing = target,
            onDismiss = { showGroupDialog = false },
            onConfirm = { name, isRequired, minSelect, maxSelect, isActive ->
                if (target == null) {
                    // The create request has no active flag, so the isActive value from the dialog
                    // is only used on update.
                    viewModel.createGroup(CreateOptionGroupRequest(name, isRequired, minSelect, maxSelect))
                } else {
                    viewModel.updateGroup(
                        target.id,
                        UpdateOptionGroupRequest(name, isRequired, minSelect, maxSelect, isActive),
                    )
                }
                showGroupDialog = false
            },
        )
    }

    // The group id is taken from the captured group, not from a later state value, so the delete
    // targets the group the dialog named.
    deletingGroup?.let { group ->
        ConfirmDialog(
            title = "옵션 그룹 삭제",
            text = "'${group.name}' 옵션 그룹을 삭제할까요?",
            onConfirm = { viewModel.deleteGroup(group.id); deletingGroup = null },
            onDismiss = { deletingGroup = null },
        )
    }

    // After addOption the field is cleared, so the dialog closes without waiting for the view
    // model's result.
    addingOptionTo?.let { group ->
        OptionAddDialog(
            groupName = group.name,
            onDismiss = { addingOptionTo = null },
            onConfirm = { name, extraPrice ->
                viewModel.addOption(group.id, name, extraPrice)
                addingOptionTo = null
            },
        )
    }
}

/**
 * Renders one group and reports taps through its callbacks, keeping no state of its own.
 */
@Composable
private fun GroupCard(
    group: OptionGroupDto,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onAddOption: () -> Unit,
    onDeleteOption: (optionId: String) -> Unit,
) {
    Card {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    // An inactive group's name is struck through, and " · 숨김" is added to the
                    // summary line below it.
                    Text(
                        group.name,
                        style = MaterialTheme.typography.titleMedium,
                        textDecoration = if (group.isActive) null else TextDecoration.LineThrough,
                    )
                    // For example "필수 · 최소 1 · 최대 1 · 숨김".
                    Text(
                        "${if (group.isRequired) "필수" else "선택"} · 최소 ${group.minSelect} · 최대 ${group.maxSelect}" +
                            if (group.isActive) "" else " · 숨김",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "수정") }
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "삭제") }
            }
            // Inactive options stay listed but are struck through.
            group.options.forEach { option ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        option.name,
                        modifier = Modifier.weight(1f),
                        textDecoration = if (option.isActive) null else TextDecoration.LineThrough,
                    )
                    // Formats with the default locale's grouping, so an extra price of 1500 reads
                    // "+1,500원" under a Korean locale.
                    Text("+%,d원".format(option.extraPrice), style = MaterialTheme.typography.bodyMedium)
                    IconButton(onClick = { onDeleteOption(option.id) }) {
                        Icon(Icons.Default.Delete, contentDescription = "옵션 삭제")
                    }
                }
            }
            TextButton(onClick = onAddOption) { Text("옵션 추가") }
        }
    }
}

/** 그룹 추가(existing == null) 또는 수정. The active checkbox shows only when editing. */
@Composable
private fun GroupEditDialog(
    existing: OptionGroupDto?,
    onDismiss: () -> Unit,
    onConfirm: (name: String, isRequired: Boolean, minSelect: Int, maxSelect: Int, isActive: Boolean) -> Unit,
) {
    // The inputs are seeded from existing each time the dialog enters composition. Because the
    // screen closes it between uses, every opening starts from fresh values.
    var name by remember { mutableStateOf(existing?.name ?: "") }
    var isRequired by remember { mutableStateOf(existing?.isRequired ?: false) }
    // A new group starts at minimum 0 and maximum 1.
    var minText by remember { mutableStateOf((existing?.minSelect ?: 0).toString()) }
    var maxText by remember { mutableStateOf((existing?.maxSelect ?: 1).toString()) }
    var isActive by remember { mutableStateOf(existing?.isActive ?: true) }
    // With maxLength 3 each number is between 0 and 999, and it is null only while its field is
    // empty.
    val min = minText.toIntOrNull()
    val max = maxText.toIntOrNull()
    // Max must be at least 1 and not below min.
    val valid = name.isNotBlank() && min != null && max != null && max >= 1 && min <= max
    // For example, min 2 with max 1, or min 0 with max 0, disables save. The min!! and max!! in
    // onClick depend on that check.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (existing == null) "옵션 그룹 추가" else "옵션 그룹 수정") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("이름") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = isRequired, onCheckedChange = { isRequired = it })
                    Text("필수")
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // maxLength 3 overrides DigitsField's default of nine digits, so selection
                    // counts stay at or below 999.
                    DigitsField(minText, { minText = it }, "최소 선택", maxLength = 3, modifier = Modifier.weight(1f))
                    DigitsField(maxText, { maxText = it }, "최대 선택", maxLength = 3, modifier = Modifier.weight(1f))
                }
                if (existing != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = isActive, onCheckedChange = { isActive = it })
                        Text("사용")
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = valid,
                onClick = { onConfirm(name.trim(), isRequired, min!!, max!!, isActive) },
            ) { Text("저장") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("취소") } },
    )
}

/** 옵션 추가. A blank extra price counts as 0. */
@Composable
private fun OptionAddDialog(
    groupName: String,
    onDismiss: () -> Unit,
    onConfirm: (name: String, extraPrice: Int) -> Unit,
) {
    // Both fields start empty every time the dialog opens for a group.
    var name by remember { mutableStateOf("") }
    var priceText by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("'$groupName' 옵션 추가") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("이름") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // DigitsField leaves only digits here, so the extra price is never negative. An
                // empty field becomes 0 on confirm.
                DigitsField(priceText, { priceText = it }, "추가 가격")
            }
        },
        confirmButton = {
            TextButton(
                enabled = name.isNotBlank(),
                onClick = { onConfirm(name.trim(), priceText.toIntOrNull() ?: 0) },
            ) { Text("저장") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("취소") } },
    )
}

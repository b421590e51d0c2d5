/*
 * Shows a menu's option groups in a dialog and returns the chosen options with their summed extra
 * price. The visible groups are derived once per menu, and the user's picks live in one state map
 * keyed by group id. Each recomposition re-checks every group against its limits to decide whether
 * confirm is enabled. Groups allowing at most one pick use radio buttons that replace the group's
 * set, while other groups use checkboxes that refuse to grow past maxSelect. On confirm, picked
 * ids are matched back to option objects, so names and prices come from the menu data.
 */
package com.restaurant.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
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
import com.restaurant.core.model.MenuDto

/**
 * 메뉴에 등록된 옵션 그룹을 모달로 노출하고, 필수/최소/최대 선택 조건을 검증한 뒤 옵션을 확정한다.
 * 라디오(단일 그룹)와 체크박스(다중 그룹) UI를 자동 선택한다.
 */
@Composable
fun OptionSelectDialog(
    menu: MenuDto,
    onDismiss: () -> Unit,
    onConfirm: (optionIds: List<String>, names: List<String>, extra: Int) -> Unit,
) {
    // Groups that are inactive or have no active option are dropped here, so they are never shown
    // and never block confirmation.
    val groups = remember(menu) {
        menu.optionGroups
            .map { it.optionGroup }
            .filter { it.isActive && it.options.any { o -> o.isActive } }
    }
    // Maps group id to the selected option ids, and a group with no entry counts as zero picks.
    // Every update assigns a new map, which makes Compose recompose and recompute allValid.
    var selections by remember { mutableStateOf<Map<String, Set<String>>>(emptyMap()) }

    val allValid = groups.all { group ->
        val count = selections[group.id]?.size ?: 0
        // Only required groups are held to a minimum, and it is never below one. For example, a
        // required group with minSelect 0 still needs one pick, while an optional group with
        // minSelect 2 passes with zero.
        val minRequired = if (group.isRequired) maxOf(group.minSelect, 1) else group.minSelect
        // Example: a required group with minSelect 1 and maxSelect 2 is valid with 1 or 2 picks
        // and invalid with 0.
        !(group.isRequired && count < minRequired) && count <= group.maxSelect
    }

    // The confirm button below gathers ids from all groups and keeps the options in menu order,
    // not tap order. Their extraPrice values are summed, so picks of 500 and 1000 yield an extra
    // of 1500.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = allValid,
                onClick = {
                    val pickedIds = selections.values.flatten()
                    val picked = groups.flatMap { g -> g.options }.filter { it.id in pickedIds }
                    val extra = picked.sumOf { it.extraPrice }
                    onConfirm(
                        picked.map { it.id },
                        picked.map { it.name },
                        extra,
                    )
                },
            ) { Text("확인") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("취소") }
        },
        title = { Text("${menu.name} 옵션 선택") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                groups.forEach { group ->
                    Column {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(group.name, style = MaterialTheme.typography.titleSmall)
                            Spacer(Modifier.width(8.dp))
                            Text(
                                if (group.isRequired) "필수" else "선택",
                                color = if (group.isRequired) MaterialTheme.colorScheme.error
                                else MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        // Inactive options are hidden; the group is listed only with an active one.
                        group.options.filter { it.isActive }.forEach { option ->
                            val selected = selections[group.id]?.contains(option.id) == true
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // With maxSelect of one or less, a radio tap overwrites the
                                // group's set with just that option. A radio option cannot be
                                // cleared again, only swapped for another.
                                if (group.maxSelect <= 1) {
                                    RadioButton(
                                        selected = selected,
                                        onClick = {
                                            selections = selections + (group.id to setOf(option.id))
                                        },
                                    )
                                } else {
                                    // Unchecking always shrinks the set, so it is always stored. A
                                    // check that would exceed maxSelect is dropped, so with
                                    // maxSelect 2 and two boxes ticked, a third tap leaves that
                                    // box unchecked.
                                    Checkbox(
                                        checked = selected,
                                        onCheckedChange = { checked ->
                                            val cur = selections[group.id] ?: emptySet()
                                            val next = if (checked) cur + option.id else cur - option.id
                                            if (next.size <= group.maxSelect) {
                                                selections = selections + (group.id to next)
                                            }
                                        },
                                    )
                                }
                                // The weight pushes the price text to the row's right edge.
                                Text(option.name, modifier = Modifier.weight(1f))
                                // Prices use a grouping separator, so 1500 shows as "+1,500원".
                                // Zero or negative prices show an empty text.
                                Text(
                                    if (option.extraPrice > 0) "+%,d원".format(option.extraPrice) else "",
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
            }
        },
    )
}

/*
 * Draws one row under the table canvas: a button per table action from a fixed list, a cancel
 * button while any action is active, then a sort toggle and an online indicator at the right end.
 * The composable holds no state. The current mode, sort order and connection flag come from the
 * caller, and every tap goes back through the two callbacks, so the caller must feed the new
 * values back in for the row to change.
 */
package com.restaurant.pos.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The order of this list is the order of the buttons on screen; a mode not listed here gets no
 * button.
 */
private val actionButtons = listOf(
    ActionMode.MOVE to "이동",
    ActionMode.MERGE to "합석",
    ActionMode.SPLIT to "분리",
    ActionMode.GROUP_PAY to "단체결제",
)

/** 테이블 캔버스 아래 줄: 테이블 액션, 정렬 전환, 온라인 표시. */
@Composable
internal fun ActionBar(
    action: ActionMode,
    sortAsc: Boolean,
    onlineNow: Boolean,
    onSelectAction: (ActionMode) -> Unit,
    onToggleSort: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        actionButtons.forEach { (mode, label) ->
            // The active mode is drawn filled; the others outlined.
            if (action == mode) {
                Button(onClick = { onSelectAction(mode) }) { Text(label) }
            } else {
                OutlinedButton(onClick = { onSelectAction(mode) }) { Text(label) }
            }
        }
        // NONE means no action is active, so the cancel button, which itself selects NONE, appears
        // only when there is something to cancel.
        if (action != ActionMode.NONE) {
            TextButton(onClick = { onSelectAction(ActionMode.NONE) }) { Text("취소") }
        }
        // The weighted spacer takes all leftover width, pushing the sort toggle, status dot and
        // label to the far right.
        Spacer(Modifier.weight(1f))
        TextButton(onClick = onToggleSort) { Text(if (sortAsc) "오래된 순" else "최신 순") }
        Box(
            Modifier
                .size(10.dp)
                .background(if (onlineNow) Color(0xFF2E7D32) else MaterialTheme.colorScheme.error, CircleShape),
        )
        Text(
            if (onlineNow) "온라인" else "오프라인",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/*
 * Renders the table-layout screen of a point-of-sale app. TableGridScreen reads TablesViewModel
 * state, draws the tables on a TableCanvas and routes taps either to onTableClick or, in edit
 * mode, into one of three dialogs. Which dialog is open is held in local remembered state
 * (showGridSettings, editingTable, emptyCellTarget). Each dialog callback calls one view-model
 * action and then clears that state so the dialog closes. Moving a table takes two steps:
 * TableEditDialog starts the move, and the next empty-cell tap sends the destination to moveTo
 * instead of opening EmptyCellDialog.
 */
package com.restaurant.pos.tables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.ZoomOutMap
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel

import com.restaurant.core.model.GridDto
import com.restaurant.core.model.TableDto
import com.restaurant.pos.store.TableCanvas

import kotlinx.coroutines.delay

/**
 * Screen entry point. The view model defaults to a Hilt-provided instance. View-model messages are
 * shown through the caller's snackbar host, and opening a table outside edit mode is handed to
 * onTableClick with the table's id and name.
 */
@Composable
fun TableGridScreen(
    snackbarHostState: SnackbarHostState,
    onTableClick: (tableId: String, tableName: String) -> Unit,
    viewModel: TablesViewModel = hiltViewModel(),
) {
    // Current view-model state; the screen recomposes whenever the flow emits a new value.
    val state by viewModel.state.collectAsState()
    var showGridSettings by remember { mutableStateOf(false) }
    var editingTable by remember { mutableStateOf<TableDto?>(null) }
    // Zero-based (row, col) of the tapped empty cell; a non-null value is what shows
    // EmptyCellDialog.
    var emptyCellTarget by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Reference time for the canvas and the settings dialog. It starts at composition time and is
    // advanced only by the loop below, so it can lag the real clock by up to a minute.
    var nowMillis by remember { mutableStateOf(System.currentTimeMillis()) }

    // Refresh the clock once a minute so elapsed times on the canvas stay current.
    LaunchedEffect(Unit) {
        // The loop has no exit condition; it stops only when the effect is cancelled as the screen
        // leaves composition, and the Unit key means it starts just once.
        while (true) {
            delay(60_000L)
            nowMillis = System.currentTimeMillis()
        }
    }

    // Keyed on the message text, so a new message launches this block. showSnackbar suspends until
    // the snackbar goes away, so consumeMessage runs only after the user has seen it.
    LaunchedEffect(state.message) {
        state.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }

    // Loads the layout once, when the screen first enters composition; the header refresh button
    // calls the same action.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(modifier = Modifier.fillMaxSize().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("테이블 현황", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.width(12.dp))
            // The hint changes once movingTableId is set, telling the user that the next
            // empty-cell tap picks the destination.
            if (state.editMode) {
                Text(
                    if (state.movingTableId != null) "이동할 빈 칸을 누르세요" else "테이블을 눌러 편집하세요",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Weighted spacer pushes the refresh, settings and edit-mode buttons to the right
            // edge.
            Spacer(Modifier.weight(1f))
            IconButton(onClick = viewModel::refresh) { Icon(Icons.Filled.Refresh, contentDescription = null) }
            TextButton(onClick = { showGridSettings = true }) { Text("배치 설정") }
            FilledTonalButton(onClick = viewModel::toggleEditMode) {
                Text(if (state.editMode) "편집 완료" else "배치 편집")
            }
        }
        Spacer(Modifier.height(8.dp))
        // With no tables, the canvas is replaced by a prompt whose button opens the same grid
        // settings dialog as the header button.
        if (state.overview.tables.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("테이블이 없습니다.")
                    Spacer(Modifier.height(8.dp))
                    Button(onClick = { showGridSettings = true }) { Text("테이블 배치 설정") }
                }
            }
        } else {
            // Positional arguments are the grid, the tables, the reference time and an empty list
            // whose use is defined by TableCanvas; the lambda handles table taps.
            TableCanvas(
                state.overview.grid,
                state.overview.tables,
                nowMillis,
                emptyList(),
                { table ->
                    if (state.editMode) {
                        // In edit mode a table tap opens TableEditDialog for that table instead of
                        // navigating.
                        editingTable = table
                    } else {
                        onTableClick(table.id, table.name)
                    }
                },
                editMode = state.editMode,
                movingTableId = state.movingTableId,
                onEmptyCellClick = { row, col ->
                    if (state.movingTableId != null) {
                        // While a move is pending, an empty-cell tap completes it at (row, col)
                        // rather than opening the add/restore dialog.
                        viewModel.moveTo(row, col)
                    } else {
                        emptyCellTarget = row to col
                    }
                },
            )
        }
    }

    if (showGridSettings) {
        GridSettingsDialog(
            currentGrid = state.overview.grid,
            nowMillis = nowMillis,
            hasTables = state.overview.tables.isNotEmpty(),
            onDismiss = { showGridSettings = false },
            onApply = { rows, cols ->
                viewModel.updateGrid(rows, cols)
                showGridSettings = false
            },
            onRegenerate = { rows, cols ->
                viewModel.setup(rows, cols)
                showGridSettings = false
            },
        )
    }

    // Destructures the stored pair; the dialog's title adds one to each index, so cell (0, 2)
    // reads as row 1, column 3.
    emptyCellTarget?.let { (row, col) ->
        EmptyCellDialog(
            row = row,
            col = col,
            hiddenTables = state.overview.hiddenTables,
            onDismiss = { emptyCellTarget = null },
            onRestore = { tableId ->
                viewModel.restore(tableId, row, col)
                emptyCellTarget = null
            },
            onCreate = { name ->
                viewModel.createTable(name, row, col)
                emptyCellTarget = null
            },
        )
    }

    // Every action closes the dialog right after calling the view model and does not wait for a
    // result.
    editingTable?.let { table ->
        TableEditDialog(
            table = table,
            onDismiss = { editingTable = null },
            onRename = { name ->
                viewModel.rename(table.id, name)
                editingTable = null
            },
            onStartMove = {
                viewModel.startMoving(table.id)
                editingTable = null
            },
            onDeactivate = {
                viewModel.deactivate(table.id)
                editingTable = null
            },
            onResize = { rowSpan, colSpan ->
                viewModel.resize(table.id, rowSpan, colSpan)
                editingTable = null
            },
        )
    }
}

/**
 * Offers two ways to fill an empty cell: tapping a card restores that hidden table at (row, col),
 * or a typed name creates a new table there. The restore list and its divider appear only when
 * hiddenTables is non-empty.
 */
@Composable
private fun EmptyCellDialog(
    row: Int,
    col: Int,
    hiddenTables: List<TableDto>,
    onDismiss: () -> Unit,
    onRestore: (tableId: String) -> Unit,
    onCreate: (name: String) -> Unit,
) {
    // The draft name starts empty each time the dialog opens, because the dialog leaves
    // composition whenever emptyCellTarget is cleared.
    var newName by remember { mutableStateOf("") }
    // confirmButton is left empty because each option carries its own action control.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("빈칸 (${row + 1}행 ${col + 1}열)") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.verticalScroll(rememberScrollState()),
            ) {
                if (hiddenTables.isNotEmpty()) {
                    Text("숨긴 테이블 복구", style = MaterialTheme.typography.titleSmall)
                    hiddenTables.forEach { table ->
                        Card(onClick = { onRestore(table.id) }) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(12.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(table.name)
                                // Shows the table's span as rows x columns, so a table with
                                // rowSpan 2 and colSpan 1 reads 2x1.
                                Text("${table.rowSpan}x${table.colSpan}", style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                    HorizontalDivider()
                }
                Text("새 테이블 추가", style = MaterialTheme.typography.titleSmall)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = newName,
                        onValueChange = { newName = it },
                        label = { Text("테이블 이름") },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    // Disabled for blank input, and the name is trimmed before it is sent, so "
                    // A1 " creates "A1".
                    Button(onClick = { onCreate(newName.trim()) }, enabled = newName.isNotBlank()) { Text("추가") }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("닫기") } },
    )
}

/**
 * Edits one table. The name is saved by the confirm button, a span change by its own apply button,
 * and move and hide act at once through their callbacks. Each action sends only its own change, so
 * an edited name is dropped if the user applies a resize instead.
 */
@Composable
private fun TableEditDialog(
    table: TableDto,
    onDismiss: () -> Unit,
    onRename: (name: String) -> Unit,
    onStartMove: () -> Unit,
    onDeactivate: () -> Unit,
    onResize: (rowSpan: Int, colSpan: Int) -> Unit,
) {
    // Drafts are seeded from table once, when the dialog opens.
    var name by remember { mutableStateOf(table.name) }
    var rowSpan by remember { mutableStateOf(table.rowSpan) }
    var colSpan by remember { mutableStateOf(table.colSpan) }
    // Save trims the name and is enabled only if the trimmed text is non-blank and differs from
    // the current name, so typing " T1 " for a table named T1 keeps it disabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("'${table.name}' 편집") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("테이블 이름") },
                    singleLine = true,
                )
                Text("크기 (칸 병합)", style = MaterialTheme.typography.titleSmall)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("세로", modifier = Modifier.width(40.dp))
                    // Each span is held to 1..4 by these click guards; unlike Stepper, the buttons
                    // stay enabled at the limits and simply do nothing there.
                    OutlinedIconButton(
                        onClick = { if (rowSpan > 1) rowSpan -= 1 },
                        modifier = Modifier.size(32.dp),
                    ) { Icon(Icons.Filled.Remove, null) }
                    Text("$rowSpan", modifier = Modifier.padding(horizontal = 10.dp))
                    OutlinedIconButton(
                        onClick = { if (rowSpan < 4) rowSpan += 1 },
                        modifier = Modifier.size(32.dp),
                    ) { Icon(Icons.Filled.Add, null) }
                    Spacer(Modifier.width(16.dp))
                    Text("가로", modifier = Modifier.width(40.dp))
                    OutlinedIconButton(
                        onClick = { if (colSpan > 1) colSpan -= 1 },
                        modifier = Modifier.size(32.dp),
                    ) { Icon(Icons.Filled.Remove, null) }
                    Text("$colSpan", modifier = Modifier.padding(horizontal = 10.dp))
                    OutlinedIconButton(
                        onClick = { if (colSpan < 4) colSpan += 1 },
                        modifier = Modifier.size(32.dp),
                    ) { Icon(Icons.Filled.Add, null) }
                    Spacer(Modifier.width(8.dp))
                    // Enabled only when at least one span differs from the stored value, for
                    // example 2x1 edited to 2x2.
                    TextButton(
                        onClick = { onResize(rowSpan, colSpan) },
                        enabled = rowSpan != table.rowSpan || colSpan != table.colSpan,
                    ) { Text("적용") }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    FilledTonalButton(onClick = onStartMove, modifier = Modifier.weight(1f)) {
                        Icon(Icons.Filled.ZoomOutMap, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        Text("위치 이동")
                    }
                    // Hiding is disabled while the table has an open order, and the error text
                    // below explains this.
                    OutlinedButton(
                        onClick = onDeactivate,
                        modifier = Modifier.weight(1f),
                        enabled = table.openOrder == null,
                    ) {
                        Icon(Icons.Filled.Delete, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        Text("숨기기")
                    }
                }
                if (table.openOrder != null) {
                    Text(
                        "진행 중 주문이 있는 테이블은 숨길 수 없습니다.",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onRename(name.trim()) },
                enabled = name.isNotBlank() && name.trim() != table.name,
            ) { Text("저장") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("닫기") } },
    )
}

/**
 * Full-window dialog for changing grid dimensions. Apply and regenerate both receive the drafted
 * rows and columns, but regenerate first passes through a confirmation dialog. The drafts are
 * MutableState objects handed to the content so it can change them directly.
 */
@Composable
private fun GridSettingsDialog(
    currentGrid: GridDto,
    nowMillis: Long,
    hasTables: Boolean,
    onDismiss: () -> Unit,
    onApply: (rows: Int, cols: Int) -> Unit,
    onRegenerate: (rows: Int, cols: Int) -> Unit,
) {
    // The stored grid is clamped to the same 1..8 bounds the row stepper enforces, so the dialog
    // never opens on a value the stepper could not produce. A stored 20 opens as 8, and pressing
    // apply then sends 8. Keep these bounds in step with the ranges passed to Stepper in
    // GridSettingsDialogContent.
    val rows = remember { mutableStateOf(currentGrid.rows.coerceIn(1, 8)) }
    // Columns are clamped to 1..12, wider than the 1..8 used for rows, so a stored 15 opens as 12.
    val cols = remember { mutableStateOf(currentGrid.cols.coerceIn(1, 12)) }
    // Set to true to request confirmation; the AlertDialog below is shown while it stays true.
    val confirmRegenerate = remember { mutableStateOf(false) }

    // usePlatformDefaultWidth = false lets the Surface take 92% of the window in both directions
    // instead of the platform's default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(0.92f).fillMaxHeight(0.92f),
            shape = RoundedCornerShape(16.dp),
        ) {
            GridSettingsDialogContent(
                cols = cols,
                rows = rows,
                nowMillis = nowMillis,
                hasTables = hasTables,
                onDismiss = onDismiss,
                onApply = onApply,
                onRegenerate = onRegenerate,
                confirmRegenerate = confirmRegenerate,
            )
        }
    }

    // Shown on top of the settings dialog. Only its confirm button calls onRegenerate, after
    // clearing the flag; cancel or an outside tap just clears it and keeps the drafts, so the user
    // can still apply them.
    if (confirmRegenerate.value) {
        AlertDialog(
            onDismissRequest = { confirmRegenerate.value = false },
            title = { Text("배치 새로 만들기") },
            text = {
                Text(
                    "${cols.value}열 x ${rows.value}행으로 테이블을 전부 새로 만듭니다.\n" +
                        "기존 배치는 대체됩니다 (과거 주문 내역은 유지)."
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    confirmRegenerate.value = false
                    onRegenerate(rows.value, cols.value)
                }) { Text("새로 만들기") }
            },
            dismissButton = {
                TextButton(onClick = { confirmRegenerate.value = false }) { Text("취소") }
            },
        )
    }
}

/**
 * Bounded integer control. The caller owns value, and the Stepper only proposes value minus one or
 * plus one through onChange. Each button is disabled at its end of range. For range 1..8 and value
 * 8, plus is disabled and minus sends 7.
 */
@Composable
internal fun Stepper(label: String, value: Int, range: IntRange, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.width(8.dp))
        // The onClick guard mirrors the enabled condition, so a press at the lower bound never
        // calls onChange.
        OutlinedIconButton(
            onClick = { if (value > range.first) onChange(value - 1) },
            modifier = Modifier.size(36.dp),
            enabled = value > range.first,
        ) { Icon(Icons.Filled.Remove, contentDescription = null) }
        Text(
            "$value",
            modifier = Modifier.padding(horizontal = 12.dp),
            style = MaterialTheme.typography.titleMedium,
        )
        // Same guard at the upper bound: while value is inside range, onChange never receives a
        // value above range.last.
        OutlinedIconButton(
            onClick = { if (value < range.last) onChange(value + 1) },
            modifier = Modifier.size(36.dp),
            enabled = value < range.last,
        ) { Icon(Icons.Filled.Add, contentDescription = null) }
    }
}

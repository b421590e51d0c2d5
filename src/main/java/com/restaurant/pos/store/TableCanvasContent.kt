/*
 * Draws the table floor plan on a fixed grid, placing each table by absolute offset from its grid
 * row and column and sizing it across its spans. In edit mode, free cells also get tappable empty
 * slots that report their row and column. Tables without an open order draw as empty cells, the
 * rest as occupied cells given the current time.
 */
package com.restaurant.pos.store

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.restaurant.core.model.GridDto
import com.restaurant.core.model.TableDto

/**
 * Runs inside BoxWithConstraints because the canvas width comes from maxWidth.
 */
@Composable
internal fun BoxWithConstraintsScope.TableCanvasContent(
    cellHeight: Dp,
    grid: GridDto,
    gap: Dp,
    editMode: Boolean,
    tables: List<TableDto>,
    occupied: Set<Pair<Int, Int>>,
    cellWidth: Dp,
    movingTableId: String?,
    onEmptyCellTap: ((Int, Int) -> Unit)?,
    selectedTableIds: List<String>,
    onTableTap: (TableDto) -> Unit,
    nowMillis: Long,
) {
    // Rows of cells plus one gap fewer, e.g. 3 rows of 80dp with 8dp gaps gives 256dp.
    val canvasHeight = cellHeight * grid.rows + gap * (grid.rows - 1)
    Box(Modifier.width(maxWidth).height(canvasHeight)) {
        // 편집 모드: 빈 슬롯 표시
        if (editMode) {
            for (r in 0 until grid.rows) {
                for (c in 0 until grid.cols) {
                    // Only grid positions missing from occupied get an empty slot.
                    if (!occupied.contains(r to c)) {
                        Box(
                            Modifier
                                .offset(x = (cellWidth + gap) * c, y = (cellHeight + gap) * r)
                                .size(cellWidth, cellHeight),
                        ) {
                            // Slots show a moving state whenever a table is being moved; taps do
                            // nothing if no handler was given.
                            EmptySlotCell(
                                moving = movingTableId != null,
                                textSize = bodyFontSize(cellHeight),
                                onClick = { onEmptyCellTap?.invoke(r, c) },
                            )
                        }
                    }
                }
            }
        }
        // 테이블: 격자 좌표 기반 절대 배치
        tables.forEach { t ->
            val w = cellWidth * t.colSpan + gap * (t.colSpan - 1)
            // Spanned size adds the inner gaps, e.g. colSpan 2 with 100dp cells and 8dp gap gives
            // 208dp.
            val h = cellHeight * t.rowSpan + gap * (t.rowSpan - 1)
            Box(
                Modifier
                    .offset(x = (cellWidth + gap) * t.gridCol, y = (cellHeight + gap) * t.gridRow)
                    .size(w, h),
            ) {
                // The table being moved is highlighted like a selected one.
                val isSelected = t.id in selectedTableIds || t.id == movingTableId
                if (t.openOrder == null) {
                    EmptyTableCell(t, bodyFontSize(h), isSelected) { onTableTap(t) }
                } else {
                    // Occupied cells get the full spanned width and height plus nowMillis.
                    OccupiedTableCell(t, w, h, nowMillis, isSelected) { onTableTap(t) }
                }
            }
        }
    }
}

/*
 * Works out the cell size from the grid and the space on screen, collects every cell a table
 * covers, and hands both to TableCanvasContent. Width is split evenly after 8 dp gaps. Height is
 * split the same way only when it is bounded; otherwise each cell is three quarters of its width.
 */
package com.restaurant.pos.store

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.restaurant.core.model.GridDto
import com.restaurant.core.model.TableDto

/**
 * 격자 위에 테이블을 절대 배치하는 캔버스. 칸 크기는 격자 크기와 사용 가능한 공간에서 정한다.
 * 매장 화면은 선택 표시만, 테이블 배치 화면은 편집 모드(빈 칸 탭, 이동 중 테이블)까지 쓴다.
 */
@Composable
fun TableCanvas(
    grid: GridDto,
    tables: List<TableDto>,
    nowMillis: Long,
    selectedIds: List<String>,
    onTableClick: (TableDto) -> Unit,
    modifier: Modifier = Modifier,
    editMode: Boolean = false,
    movingTableId: String? = null,
    onEmptyCellClick: ((row: Int, col: Int) -> Unit)? = null,
) {
    BoxWithConstraints(modifier) {
        // An empty grid (e.g. before the first load) has nothing to lay out.
        if (grid.rows <= 0 || grid.cols <= 0) return@BoxWithConstraints
        val gap = 8.dp
        // E.g. 800 dp wide with 4 columns: (800 − 3 × 8) / 4 = 194 dp per cell. The clamp keeps a
        // box narrower than its gaps from giving a negative size.
        val cellWidth = ((maxWidth - gap * (grid.cols - 1)) / grid.cols).coerceAtLeast(0.dp)
        val cellHeight = if (constraints.hasBoundedHeight) {
            ((maxHeight - gap * (grid.rows - 1)) / grid.rows).coerceAtLeast(0.dp)
        } else {
            cellWidth * 0.75f
        }
        // Every (row, col) a table covers, spans included.
        val occupied = tables.flatMap { t ->
            (t.gridRow until t.gridRow + t.rowSpan).flatMap { r ->
                (t.gridCol until t.gridCol + t.colSpan).map { c -> r to c }
            }
        }.toSet()
        // occupied holds row-and-column pairs, e.g. a table at row 1, col 2 spanning 2 rows and 1
        // column adds (1, 2) and (2, 2).
        TableCanvasContent(
            cellHeight = cellHeight,
            grid = grid,
            gap = gap,
            editMode = editMode,
            tables = tables,
            occupied = occupied,
            cellWidth = cellWidth,
            movingTableId = movingTableId,
            onEmptyCellTap = onEmptyCellClick,
            selectedTableIds = selectedIds,
            onTableTap = onTableClick,
            nowMillis = nowMillis,
        )
    }
}

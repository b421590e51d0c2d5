/*
 * Edits the table layout on the 테이블 배치 screen and checks each change through the server's table
 * overview. Dialog steppers are found by position, since their buttons have no text. After each
 * change the test waits for the overview to show it before going on.
 */
package com.restaurant.pos

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.restaurant.core.model.SetupTablesRequest
import com.restaurant.core.model.UpdateTableRequest
import com.restaurant.core.network.TableApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The table grid set up and resized; tables added, renamed, moved, resized, hidden and restored. */
class TableLayoutTest : ManagerScreens() {
    /** The n-th icon-only button of the open dialog: (열 −, +, 행 −, +) or (세로 −, +, 가로 −, +). */
    private fun stepper(n: Int) = compose.onAllNodes(
        hasAnyAncestor(isDialog()) and hasClickAction() and !hasSetTextAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text),
    )[n].performClick()

    /**
     * Reads the layout straight from the server, so the checks do not depend on what the canvas
     * has drawn.
     */
    private fun overview(token: String) = runBlocking { StubServer.api(TableApi::class.java, token).overview() }

    @Test fun gridIsSetUpAndTablesAreEdited() {
        val token = openStore().accessToken
        open("매장관리 — 테이블 배치")
        tap("테이블 배치 설정")
        // Two column + presses and one row + press give the grid 총 6칸 before the tables are made.
        repeat(2) { stepper(1) }
        stepper(3)
        see("총 6칸")
        tap("테이블 만들기")
        see("6")
        tap("배치 설정")
        // One more row + makes 3 rows of 3, leaving row 2 empty for new tables.
        stepper(3)
        tap("적용")
        compose.waitUntil(10_000) { overview(token).grid.rows == 3 }

        tap("배치 편집")
        tap("+") // empty cells in row order: (2,0) first
        see("빈칸 (3행 1열)")
        type("테이블 이름", "테라스")
        tap("추가")
        tap("1")
        type("테이블 이름", "창가")
        tap("저장")
        tap("테라스")
        tap("위치 이동")
        tap("여기로") // (2,1)
        see("테이블을 눌러 편집하세요")
        tap("테라스")
        // In the size dialog index 3 is 가로 +, which widens 테라스 to a column span of 2 from (2,1).
        stepper(3)
        tap("적용")
        compose.waitUntil(10_000) { overview(token).tables.any { it.colSpan == 2 } }
        tap("창가")
        tap("숨기기")
        gone("창가") // the canvas is the server's after the hide, so after the resize too: (0,0) and (2,0) are empty
        compose.waitUntil(10_000) { compose.onAllNodesWithText("+").fetchSemanticsNodes().size == 2 }
        tap("+") // (0,0), where 창가 was
        see("숨긴 테이블 복구")
        tap("창가")
        compose.waitUntil(10_000) { overview(token).hiddenTables.isEmpty() }

        val tables = overview(token).also { assertEquals(3 to 3, it.grid.rows to it.grid.cols) }.tables
        // Tables come back in row-major position order: the restored 창가 at (0,0) first and 테라스 on
        // the last row last.
        assertEquals(listOf("창가", "2", "3", "4", "5", "6", "테라스"), tables.map { it.name })
        assertEquals(listOf(0, 0), tables[0].let { listOf(it.gridRow, it.gridCol) })
        assertEquals(listOf(2, 1, 1, 2), tables[6].let { listOf(it.gridRow, it.gridCol, it.rowSpan, it.colSpan) })
    }

    /** An occupied table cannot be hidden; overlapping spans are refused; shrinking reports moved and hidden tables. */
    @Test fun gridRules() {
        val token = openStore().accessToken
        runBlocking {
            val api = StubServer.api(TableApi::class.java, token)
            val grid = api.setup(SetupTablesRequest(2, 3)).tables
            // Hides the first table and opens an order on the second, giving one hidden and one
            // occupied table for the rules below.
            api.update(grid[0].id, UpdateTableRequest(isActive = false))
            order(token, grid[1].id, menus(token, "라면" to 5000)[0])
        }
        open("매장관리 — 테이블 배치")
        tap("배치 편집")
        tap("2")
        see("진행 중 주문이 있는 테이블은 숨길 수 없습니다.")
        compose.onNodeWithText("숨기기").assertIsNotEnabled()
        tap("닫기")

        tap("4")
        stepper(3)
        tap("적용")
        see("크기 변경 실패", substring = true)
        // The refused widening leaves table 4 at a span of 1 on the server.
        assertEquals(1, overview(token).tables.first { it.name == "4" }.colSpan)

        tap("배치 설정")
        // 열 − takes the grid from 3 columns to 2. Of the tables left out of range, one is
        // relocated and one hidden, so 6 joins the earlier hidden 1.
        stepper(0)
        tap("적용")
        see("범위 밖 테이블 자동 조정 — 재배치 1 · 크기 축소 0 · 숨김 1")
        assertEquals(listOf("1", "6"), overview(token).hiddenTables.map { it.name }.sorted())

        tap("배치 설정")
        tap("전체 배치 새로 만들기")
        tap("새로 만들기")
        see("테이블 세팅 실패", substring = true)
    }
}

/*
 * Holds the state of the table-layout screen and sends each layout edit to TableRepository,
 * replacing the shown overview with the one each call returns. Every write copies the current
 * UiState, so fields a call leaves out are kept. The overview reloads on creation and whenever the
 * socket reports "orders.changed" or "tables.changed". Errors are not thrown; they become a
 * message that stays until consumeMessage clears it.
 */
package com.restaurant.pos.tables

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.restaurant.core.data.TableRepository
import com.restaurant.core.model.TableOverviewDto
import com.restaurant.core.network.SocketManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class TablesViewModel @Inject constructor(
    private val repository: TableRepository,
    socketManager: SocketManager
) : ViewModel() {

    data class UiState(
        val loading: Boolean = false,
        val overview: TableOverviewDto = TableOverviewDto(),
        val editMode: Boolean = false,
        val movingTableId: String? = null,
        val message: String? = null
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    init {
        refresh()
        // This collection runs until viewModelScope is cancelled, so socket events trigger
        // refreshes for the ViewModel's whole lifetime.
        viewModelScope.launch {
            socketManager.events.collect { event ->
                if (event.name == "orders.changed" || event.name == "tables.changed") refresh()
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // The loading flag is raised before the call, and both the success and failure
            // branches clear it.
            _state.value = _state.value.copy(loading = true)
            runCatching { repository.overview() }
                .onSuccess { _state.value = _state.value.copy(loading = false, overview = it) }
                .onFailure { _state.value = _state.value.copy(loading = false, message = "불러오기 실패: ${it.message}") }
        }
    }

    /**
     * Switching edit mode on or off drops any pending move.
     */
    fun toggleEditMode() { _state.value = _state.value.copy(editMode = !_state.value.editMode, movingTableId = null) }
    fun startMoving(tableId: String) { _state.value = _state.value.copy(movingTableId = tableId) }
    fun cancelMoving() { _state.value = _state.value.copy(movingTableId = null) }
    fun consumeMessage() { _state.value = _state.value.copy(message = null) }

    /**
     * This is the shared path for edits that return a new overview. On success it ends any move.
     * Unlike refresh, it never touches loading. On failure it keeps the old overview and
     * movingTableId, and it prefixes the message with errorLabel.
     */
    private fun run(errorLabel: String, block: suspend () -> TableOverviewDto) {
        viewModelScope.launch {
            runCatching { block() }
                .onSuccess { _state.value = _state.value.copy(overview = it, movingTableId = null) }
                .onFailure { _state.value = _state.value.copy(message = "$errorLabel 실패: ${it.message}") }
        }
    }

    fun setup(rows: Int, cols: Int) = run("테이블 세팅") { repository.setup(rows, cols) }

    // 배치 변경 후 범위 밖으로 밀려난 테이블이 있으면 요약 메시지를 띄운다
    fun updateGrid(rows: Int, cols: Int) {
        viewModelScope.launch {
            runCatching { repository.updateGrid(rows, cols) }
                .onSuccess {
                    val gc = it.gridChange
                    // For example, moved 2, resized 0 and hidden 1 sum to 3, so the note is shown.
                    // When gridChange is null or all three counts are 0, message becomes null,
                    // which also clears any unread earlier message.
                    val note = if (gc != null && gc.moved + gc.resized + gc.hidden > 0) {
                        "범위 밖 테이블 자동 조정 — 재배치 ${gc.moved} · 크기 축소 ${gc.resized} · 숨김 ${gc.hidden}"
                    } else null
                    _state.value = _state.value.copy(overview = it, movingTableId = null, message = note)
                }
                .onFailure { _state.value = _state.value.copy(message = "배치 변경 실패: ${it.message}") }
        }
    }

    fun rename(tableId: String, name: String) = run("이름 변경") { repository.rename(tableId, name) }

    // 이동 중인 movingTableId를 목적지 좌표와 합쳐 보낸다
    fun moveTo(row: Int, col: Int) {
        // If startMoving has not picked a table, the call does nothing.
        val tableId = _state.value.movingTableId ?: return
        run("위치 이동") { repository.move(tableId, row, col) }
    }

    fun deactivate(tableId: String) = run("테이블 숨김") { repository.deactivate(tableId) }

    fun restore(tableId: String, row: Int, col: Int) = run("테이블 복구") { repository.restore(tableId, row, col) }

    fun createTable(name: String, row: Int, col: Int) = run("테이블 추가") { repository.create(name, row, col) }

    /**
     * Resize goes through run, so a failed resize keeps the current overview.
     */
    fun resize(tableId: String, rowSpan: Int, colSpan: Int) = run("크기 변경") { repository.resize(tableId, rowSpan, colSpan) }
}

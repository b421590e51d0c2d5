/*
 * Loads the order history for a chosen period and status filter, and holds it in one state flow
 * along with the selected order and a one-shot message. Changing the period or status writes it to
 * state and then calls refresh. Refresh snapshots the filters, asks the repository, and applies
 * the result only if the filters still match.
 */
package com.restaurant.pos.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.restaurant.core.data.OrderRepository
import com.restaurant.core.model.OrderDto
import com.restaurant.pos.sales.SalesPeriod
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** 주문내역 — 기간과 상태 필터로 주문 목록을 조회한다. */
@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val repository: OrderRepository,
) : ViewModel() {

    data class UiState(
        val loading: Boolean = false,
        val period: SalesPeriod = SalesPeriod.TODAY,
        val statusFilter: StatusFilter = StatusFilter.ALL,
        val orders: List<OrderDto> = emptyList(),
        val selected: OrderDto? = null,
        val message: String? = null,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    init {
        refresh()
    }

    fun selectPeriod(period: SalesPeriod) {
        _state.value = _state.value.copy(period = period)
        refresh()
    }

    fun selectStatus(filter: StatusFilter) {
        _state.value = _state.value.copy(statusFilter = filter)
        refresh()
    }

    /**
     * Selection only changes state and triggers no query; it survives refreshes, since refresh
     * copies state without touching selected.
     */
    fun select(order: OrderDto?) {
        _state.value = _state.value.copy(selected = order)
    }

    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            // The snapshot is taken after loading is set, so the query uses the filters current at
            // launch and can later be compared with state.
            val asked = _state.value
            val (from, to) = asked.period.isoRange()
            // StatusFilter.ALL passes a null status; the other filters pass their status string,
            // e.g. COMPLETED sends "COMPLETED".
            runCatching { repository.history(from = from, to = to, status = asked.statusFilter.value) }
                .onSuccess { list ->
                    // 조회 도중 기간이나 상태가 바뀌었으면 결과를 버린다: 바뀐 조건의 조회가 목록을 채운다.
                    if (_state.value.period == asked.period && _state.value.statusFilter == asked.statusFilter) {
                        _state.value = _state.value.copy(loading = false, orders = list)
                    }
                }
                .onFailure { e -> _state.value = _state.value.copy(loading = false, message = "내역 조회 실패: ${e.message}") }
        }
    }

    fun consumeMessage() {
        _state.value = _state.value.copy(message = null)
    }
}

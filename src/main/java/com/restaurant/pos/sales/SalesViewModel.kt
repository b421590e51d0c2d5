/*
 * Holds the sales screen state (period tab, loading flag, fetched summary and an error message)
 * and exposes it read-only as a StateFlow. Each refresh asks for the current business date, turns
 * the selected period into a from/to date range and loads a summary for that range from the
 * repository. Creating the view model and changing the period both start a refresh.
 */
package com.restaurant.pos.sales

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.restaurant.core.data.SalesRepository
import com.restaurant.core.model.SalesSummaryDto
import com.restaurant.core.network.BusinessDayApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SalesViewModel @Inject constructor(
    private val repository: SalesRepository,
    private val businessDayApi: BusinessDayApi,
) : ViewModel() {

    data class UiState(
        val loading: Boolean = false,
        val period: SalesPeriod = SalesPeriod.TODAY,
        val summary: SalesSummaryDto = SalesSummaryDto(),
        val message: String? = null,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    /**
     * The first load uses the default period, TODAY.
     */
    init { refresh() }

    fun selectPeriod(period: SalesPeriod) {
        _state.value = _state.value.copy(period = period)
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            // 현재 운영일 기준 from/to 계산 (실패 시 매장 시간대의 오늘)
            val baseDate = runCatching { businessDayApi.current().current?.businessDate }.getOrNull()
            // The period is read after the suspending call, so a selectPeriod made meanwhile is
            // applied. A summary that comes back after the period changed again is dropped.
            val period = _state.value.period
            // A null or unparsable business date falls back to today in STORE_ZONE; WEEK spans the
            // six days before the base date through the base date itself.
            val (from, to) = period.dateRange(baseDate)
            runCatching { repository.summary(from, to) }
                .onSuccess { if (_state.value.period == period) _state.value = _state.value.copy(loading = false, summary = it) }
                .onFailure {
                    // A failure keeps the previous summary and only sets the message.
                    _state.value = _state.value.copy(
                        loading = false,
                        message = "매출 조회 실패: ${it.message}",
                    )
                }
        }
    }

    /**
     * Resets the message to null so no error is pending until the next failure.
     */
    fun consumeMessage() { _state.value = _state.value.copy(message = null) }
}

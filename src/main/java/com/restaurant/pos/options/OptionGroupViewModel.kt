/*
 * Holds the option-group list for a screen as a `StateFlow` of `UiState`, and loads it from the
 * repository as soon as the view model is created. Every create, update or delete goes through
 * `run`. On success, `run` reloads the whole list. On failure, it only sets `message`, and that
 * message stays in the state until `consumeMessage` clears it.
 */
package com.restaurant.pos.options

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.restaurant.core.data.OptionGroupRepository
import com.restaurant.core.model.CreateOptionGroupRequest
import com.restaurant.core.model.CreateOptionRequest
import com.restaurant.core.model.OptionGroupDto
import com.restaurant.core.model.UpdateOptionGroupRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class OptionGroupViewModel @Inject constructor(
    private val repository: OptionGroupRepository,
) : ViewModel() {

    /**
     * `message` holds one pending error text, and a later failure replaces any message not yet
     * consumed.
     */
    data class UiState(
        val loading: Boolean = false,
        val groups: List<OptionGroupDto> = emptyList(),
        val message: String? = null,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            // If loading fails, `groups` keeps its previous list and only `loading` is reset.
            runCatching { repository.list() }
                .onSuccess { _state.value = _state.value.copy(loading = false, groups = it) }
                .onFailure { _state.value = _state.value.copy(loading = false, message = "불러오기 실패: ${it.message}") }
        }
    }

    fun consumeMessage() {
        _state.value = _state.value.copy(message = null)
    }

    // Runs a repository action; reloads the groups on success, reports the error otherwise.
    private fun run(errorLabel: String, block: suspend () -> Unit) {
        // This does not set `loading` itself, because `refresh` launches its own coroutine that
        // sets and clears it.
        viewModelScope.launch {
            runCatching { block() }
                .onSuccess { refresh() }
                .onFailure { _state.value = _state.value.copy(message = "$errorLabel 실패: ${it.message}") }
        }
    }

    fun createGroup(request: CreateOptionGroupRequest) = run("옵션그룹 추가") { repository.create(request) }
    fun updateGroup(id: String, request: UpdateOptionGroupRequest) = run("옵션그룹 수정") { repository.update(id, request) }
    fun deleteGroup(id: String) = run("옵션그룹 삭제") { repository.delete(id) }

    /**
     * `extraPrice` goes into the request unchanged, with no range check here.
     */
    fun addOption(groupId: String, name: String, extraPrice: Int) =
        run("옵션 추가") { repository.addOption(groupId, CreateOptionRequest(name, extraPrice)) }

    fun deleteOption(optionId: String) = run("옵션 삭제") { repository.deleteOption(optionId) }
}

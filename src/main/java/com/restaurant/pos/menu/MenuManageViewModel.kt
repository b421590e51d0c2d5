/*
 * Holds the state and actions of a screen that manages categories, menus and the option groups
 * linked to menus, all in one StateFlow whose value is replaced by copying. refresh loads
 * categories and option groups, settles which category is selected, then loads that category's
 * menus. Every change goes through run, which launches a coroutine and turns a failure into a
 * message. Category changes end in a full refresh, while menu changes reload only the selected
 * category's menus.
 */
package com.restaurant.pos.menu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.restaurant.core.data.CategoryRepository
import com.restaurant.core.data.MenuRepository
import com.restaurant.core.data.OptionGroupRepository
import com.restaurant.core.model.CategoryDto
import com.restaurant.core.model.CreateMenuRequest
import com.restaurant.core.model.MenuDto
import com.restaurant.core.model.OptionGroupDto
import com.restaurant.core.model.UpdateCategoryRequest
import com.restaurant.core.model.UpdateMenuRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 카테고리 관리 + 메뉴 관리(조회·등록·수정·삭제·품절) + 옵션그룹 연결 화면의 상태와 동작.
 */
@HiltViewModel
class MenuManageViewModel @Inject constructor(
    private val categoryRepository: CategoryRepository,
    private val menuRepository: MenuRepository,
    private val optionGroupRepository: OptionGroupRepository,
) : ViewModel() {

    /**
     * Immutable snapshot of the screen; message holds a one-off notice until consumeMessage clears
     * it.
     */
    data class UiState(
        val loading: Boolean = false,
        val categories: List<CategoryDto> = emptyList(),
        val selectedCategoryId: String? = null,
        val menus: List<MenuDto> = emptyList(),
        val optionGroups: List<OptionGroupDto> = emptyList(),
        val message: String? = null,
    ) {
        /** 선택된 카테고리(없으면 null). */
        val selectedCategory: CategoryDto?
            get() = categories.firstOrNull { it.id == selectedCategoryId }
    }

    /**
     * Each update copies the current value, so fields not named in the copy keep their values.
     */
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    init {
        // Runs on creation, so the screen has data without the caller asking for it.
        refresh()
    }

    /** 카테고리·옵션그룹 목록을 새로 불러오고, 선택이 없거나 사라졌으면 첫 활성 카테고리를 선택해 메뉴를 불러온다. */
    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            // Both lists are fetched one after the other inside one runCatching, so if either call
            // fails neither list is applied, the old lists stay and loading is turned off.
            runCatching {
                categoryRepository.list() to optionGroupRepository.list()
            }.onSuccess { (categories, optionGroups) ->
                val selected = _state.value.selectedCategoryId
                    ?.takeIf { id -> categories.any { it.id == id } }
                    ?: categories.firstOrNull { it.isActive }?.id
                // The selection is kept only if its id is still in the new list; otherwise the
                // first active category is used. For example, if "c2" was deleted and the list is
                // [c1 inactive, c3 active], c3 is selected; with no active category it becomes
                // null.
                _state.value = _state.value.copy(
                    loading = false,
                    categories = categories,
                    optionGroups = optionGroups,
                    selectedCategoryId = selected,
                )
                // With nothing selected the menus are cleared, so a removed category's menus do
                // not stay on screen.
                if (selected != null) loadMenus(selected) else _state.value = _state.value.copy(menus = emptyList())
            }.onFailure { e ->
                _state.value = _state.value.copy(loading = false, message = "불러오기 실패: ${e.message}")
            }
        }
    }

    /** 카테고리를 선택하고 해당 카테고리의 메뉴를 불러온다. */
    fun selectCategory(categoryId: String) {
        // The selection is set before loading, so the check in loadMenus drops any result from an
        // earlier, slower load.
        _state.value = _state.value.copy(selectedCategoryId = categoryId)
        loadMenus(categoryId)
    }

    private fun loadMenus(categoryId: String) {
        viewModelScope.launch {
            runCatching { menuRepository.list(categoryId) }
                .onSuccess { menus ->
                    // 로딩 도중 다른 카테고리로 바뀌었으면 결과를 버린다.
                    if (_state.value.selectedCategoryId == categoryId) {
                        // Only a successful result is dropped when the selection has changed; a
                        // failure still sets the message.
                        _state.value = _state.value.copy(menus = menus)
                    }
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(message = "메뉴 불러오기 실패: ${e.message}")
                }
        }
    }

    /** 사용자에게 보여준 일회성 메시지를 소비해 제거한다. */
    fun consumeMessage() {
        _state.value = _state.value.copy(message = null)
    }

    /** 변경 작업을 실행하고, 실패하면 오류 메시지를 상태에 남긴다. */
    private fun run(errorLabel: String, block: suspend () -> Unit) {
        // refresh and loadMenus called inside a block start their own coroutines, so their
        // failures are reported by their own handlers, not under this label.
        viewModelScope.launch {
            runCatching { block() }.onFailure { e ->
                _state.value = _state.value.copy(message = "$errorLabel 실패: ${e.message}")
            }
        }
    }

    fun createCategory(name: String, displayOrder: Int?) = run("카테고리 추가") {
        categoryRepository.create(name, displayOrder)
        // A full refresh is needed because the change can remove or deactivate the selected
        // category, which changes the selection.
        refresh()
    }

    fun updateCategory(id: String, name: String?, displayOrder: Int?, isActive: Boolean?) = run("카테고리 수정") {
        categoryRepository.update(id, UpdateCategoryRequest(name, displayOrder, isActive))
        refresh()
    }

    fun deleteCategory(id: String) = run("카테고리 삭제") {
        categoryRepository.delete(id)
        refresh()
    }

    /** 메뉴를 등록한 뒤 선택된 옵션그룹을 연결하고 목록을 다시 불러온다. */
    fun createMenu(request: CreateMenuRequest, optionGroupIds: List<String>) = run("메뉴 추가") {
        val created = menuRepository.create(request)
        // Linking is skipped when no groups are chosen, since a new menu has no links to replace.
        if (optionGroupIds.isNotEmpty()) menuRepository.setOptionGroups(created.id, optionGroupIds)
        _state.value.selectedCategoryId?.let { loadMenus(it) }
    }

    /** 메뉴를 수정한 뒤 옵션그룹 연결을 새 선택 상태로 교체하고 목록을 다시 불러온다. */
    fun updateMenu(id: String, request: UpdateMenuRequest, optionGroupIds: List<String>) = run("메뉴 수정") {
        menuRepository.update(id, request)
        // Called even with an empty list, so clearing every choice removes all existing links.
        menuRepository.setOptionGroups(id, optionGroupIds)
        _state.value.selectedCategoryId?.let { loadMenus(it) }
    }

    /** 메뉴의 품절 상태를 반전시킨다. */
    fun toggleSoldOut(menu: MenuDto) = run("품절 변경") {
        // The new value is the opposite of the passed menu's isSoldOut, so an out-of-date MenuDto
        // writes the opposite of what it holds.
        menuRepository.setSoldOut(menu.id, !menu.isSoldOut)
        _state.value.selectedCategoryId?.let { loadMenus(it) }
    }

    fun deleteMenu(id: String) = run("메뉴 삭제") {
        menuRepository.delete(id)
        _state.value.selectedCategoryId?.let { loadMenus(it) }
    }
}

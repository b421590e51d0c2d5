/*
 * Click handler that stores its menu in editingMenu, then raises showMenuDialog, so the menu is
 * set before the flag turns true.
 */
package com.restaurant.pos.menu

import androidx.compose.runtime.MutableState

import com.restaurant.core.model.MenuDto

private class EditMenuAction(
    private val menu: MenuDto,
    private val editingMenu: MutableState<MenuDto?>,
    private val showMenuDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editingMenu.value = menu
        showMenuDialog.value = true
    }
}

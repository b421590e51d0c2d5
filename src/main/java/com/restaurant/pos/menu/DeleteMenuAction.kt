/*
 * Click handler that records its menu in deletingMenu when invoked; it removes nothing itself.
 */
package com.restaurant.pos.menu

import androidx.compose.runtime.MutableState

import com.restaurant.core.model.MenuDto

private class DeleteMenuAction(
    private val menu: MenuDto,
    private val deletingMenu: MutableState<MenuDto?>,
) : () -> Unit {
    override fun invoke() {
        deletingMenu.value = menu
    }
}

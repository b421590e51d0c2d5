/*
 * Click handler that hands its whole menu to viewModel.toggleSoldOut each time it is invoked.
 */
package com.restaurant.pos.menu

import com.restaurant.core.model.MenuDto

private class ToggleMenuSoldOutAction(
    private val viewModel: MenuManageViewModel,
    private val menu: MenuDto,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleSoldOut(menu)
    }
}

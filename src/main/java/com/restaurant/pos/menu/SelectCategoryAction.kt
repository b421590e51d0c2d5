/*
 * Click handler that passes its category's id, not the whole category, to
 * viewModel.selectCategory.
 */
package com.restaurant.pos.menu

import com.restaurant.core.model.CategoryDto

private class SelectCategoryAction(
    private val viewModel: MenuManageViewModel,
    private val category: CategoryDto,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectCategory(category.id)
    }
}

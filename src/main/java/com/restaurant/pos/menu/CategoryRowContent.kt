/*
 * Draws one category as a row inside a column: the name, then an edit icon button and a delete
 * icon button. It keeps no state of its own. Its clicks only write into the three MutableState
 * holders passed in, so whatever reads them decides what happens next. Edit stores the category
 * and raises the dialog flag, while delete only stores the category.
 */
package com.restaurant.pos.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.restaurant.core.model.CategoryDto

/**
 * Declared on ColumnScope, so it can only be called from within a Column, where each call adds one
 * row.
 */
@Composable
private fun ColumnScope.CategoryRowContent(
    category: CategoryDto,
    editingCategory: MutableState<CategoryDto?>,
    showCategoryDialog: MutableState<Boolean>,
    deletingCategory: MutableState<CategoryDto?>,
) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) gives the name all the width left after the two 32 dp buttons, which
            // keeps them at the row's end; inactive categories are struck through.
            Text(
                category.name,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                textDecoration = if (!category.isActive) TextDecoration.LineThrough else null,
            )
            // The category is stored before the flag is raised, so editingCategory already holds
            // this row when showCategoryDialog becomes true.
            IconButton(
                onClick = {
                    editingCategory.value = category
                    showCategoryDialog.value = true
                },
                modifier = Modifier.size(32.dp),
            ) {
                Icon(
                    Icons.Default.Edit,
                    contentDescription = "수정",
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            // Only records the category; nothing is deleted here.
            IconButton(
                onClick = { deletingCategory.value = category },
                modifier = Modifier.size(32.dp),
            ) {
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "삭제",
                    tint = MaterialTheme.colorScheme.error,
                )
            }
        }
    }

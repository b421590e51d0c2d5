/*
 * Renders a two-pane admin screen: categories on the left, and on the right the menus of the
 * category picked in the view model's state. All data comes from the collected view-model state,
 * while the dialogs are driven by local remembered flags and target objects. A null edit target
 * means the dialog creates, and a non-null one means it updates. Every change is sent to a
 * view-model method, and any message the view model puts into state is shown once as a snackbar
 * and then consumed.
 */
package com.restaurant.pos.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.restaurant.core.model.CategoryDto
import com.restaurant.core.model.MenuDto

/**
 * 메뉴 + 카테고리 통합 관리.
 * 좌측 카테고리 목록, 우측 선택 카테고리의 메뉴 목록에서 CRUD + 품절 토글.
 */
@Composable
fun MenuManageScreen(
    snackbarHostState: SnackbarHostState,
    viewModel: MenuManageViewModel = hiltViewModel(),
) {
    // Each new value from viewModel.state triggers recomposition, and every pane reads its lists,
    // selection, loading flag and message from this snapshot.
    val state by viewModel.state.collectAsState()
    // These flags and targets use remember rather than rememberSaveable, so an open dialog or
    // pending delete survives recomposition but is lost when the activity is recreated.
    var showCategoryDialog by remember { mutableStateOf(false) }
    var editingCategory by remember { mutableStateOf<CategoryDto?>(null) }
    var showMenuDialog by remember { mutableStateOf(false) }
    var editingMenu by remember { mutableStateOf<MenuDto?>(null) }
    var deletingMenu by remember { mutableStateOf<MenuDto?>(null) }
    var deletingCategory by remember { mutableStateOf<CategoryDto?>(null) }

    // Keying on the message cancels this coroutine and starts a new one whenever the text changes.
    // showSnackbar suspends until the snackbar closes, so consumeMessage clears the message only
    // after it has been displayed.
    LaunchedEffect(state.message) {
        state.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }

    Row(modifier = Modifier.fillMaxSize()) {
        // --- 좌측: 카테고리 목록 ---
        Column(modifier = Modifier.width(260.dp).fillMaxHeight().padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("카테고리", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = viewModel::refresh) {
                    Icon(Icons.Default.Refresh, contentDescription = "새로고침")
                }
                // Resetting editingCategory before opening matters: without it, the dialog would
                // reopen in edit mode for whichever category was last edited.
                IconButton(onClick = { editingCategory = null; showCategoryDialog = true }) {
                    Icon(Icons.Default.Add, contentDescription = "카테고리 추가")
                }
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Keying items by id keeps each card's identity across list updates, and Compose
                // throws if two categories share an id.
                items(state.categories, key = { it.id }) { category ->
                    val selected = category.id == state.selectedCategoryId
                    // Tapping a card only asks the view model to select it. The highlight and the
                    // right pane change once the new selectedCategoryId arrives in state.
                    Card(
                        onClick = { viewModel.selectCategory(category.id) },
                        colors = if (selected) CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.primaryContainer,
                        ) else CardDefaults.cardColors(),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                // Inactive categories stay in the list but are drawn struck
                                // through.
                                Text(
                                    category.name,
                                    style = MaterialTheme.typography.titleSmall.copy(
                                        textDecoration = if (category.isActive) null else TextDecoration.LineThrough,
                                    ),
                                )
                                // A category with displayOrder 3 that is inactive shows "순서 3 ·
                                // 숨김", and an active one shows just "순서 3".
                                Text(
                                    "순서 ${category.displayOrder}${if (category.isActive) "" else " · 숨김"}",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            IconButton(onClick = { editingCategory = category; showCategoryDialog = true }) {
                                Icon(Icons.Default.Edit, contentDescription = "수정")
                            }
                            // This only records the delete target; the actual delete waits for the
                            // confirm dialog further down.
                            IconButton(onClick = { deletingCategory = category }) {
                                Icon(Icons.Default.Delete, contentDescription = "삭제")
                            }
                        }
                    }
                }
            }
        }

        VerticalDivider()

        // --- 우측: 선택 카테고리의 메뉴 목록 ---
        Column(modifier = Modifier.weight(1f).fillMaxHeight().padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // When selectedCategory is null, the header falls back to the plain "메뉴" title.
                Text(
                    state.selectedCategory?.let { "${it.name} 메뉴" } ?: "메뉴",
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.weight(1f))
                // The button is disabled with no selection, because a new menu needs a categoryId
                // and the menu dialog below is not shown without one.
                Button(
                    onClick = { editingMenu = null; showMenuDialog = true },
                    enabled = state.selectedCategoryId != null,
                ) { Text("메뉴 추가") }
            }
            Spacer(Modifier.height(8.dp))

            // Loading is checked first, so an empty menu list during a load shows the spinner
            // rather than the empty-state text.
            if (state.loading) {
                Box(
                    modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }
            } else if (state.menus.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center,
                ) { Text("등록된 메뉴가 없습니다. [메뉴 추가]로 등록하세요.") }
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(state.menus, key = { it.id }) { menu ->
                        MenuRow(
                            menu = menu,
                            onToggleSoldOut = { viewModel.toggleSoldOut(menu) },
                            onEdit = { editingMenu = menu; showMenuDialog = true },
                            onDelete = { deletingMenu = menu },
                        )
                    }
                }
            }
        }
    }

    // --- 다이얼로그들 ---
    if (showCategoryDialog) {
        // onConfirm reads editingCategory when it is clicked. If it is null, createCategory runs
        // and the isActive value is not passed; otherwise updateCategory gets the target id. The
        // dialog closes right away without waiting for the view model's result.
        CategoryEditDialog(
            existing = editingCategory,
            onDismiss = { showCategoryDialog = false },
            onConfirm = { name, displayOrder, isActive ->
                val target = editingCategory
                if (target == null) viewModel.createCategory(name, displayOrder)
                else viewModel.updateCategory(target.id, name, displayOrder, isActive)
                showCategoryDialog = false
            },
        )
    }

    // Requiring selectedCategoryId keeps the !! on the next lines from throwing. Only active
    // option groups are offered, and the dialog is closed right after createMenu or updateMenu is
    // called.
    if (showMenuDialog && state.selectedCategoryId != null) {
        MenuEditDialog(
            existing = editingMenu,
            categoryId = state.selectedCategoryId!!,
            optionGroups = state.optionGroups.filter { it.isActive },
            onDismiss = { showMenuDialog = false },
            onCreate = { request, optionGroupIds ->
                viewModel.createMenu(request, optionGroupIds)
                showMenuDialog = false
            },
            onUpdate = { id, request, optionGroupIds ->
                viewModel.updateMenu(id, request, optionGroupIds)
                showMenuDialog = false
            },
        )
    }

    // A non-null deletingMenu is what shows this dialog. Confirm calls deleteMenu and clears the
    // target, while dismiss only clears it.
    deletingMenu?.let { menu ->
        ConfirmDialog(
            title = "메뉴 삭제",
            text = "'${menu.name}' 메뉴를 삭제(숨김)할까요? 과거 주문 내역은 유지됩니다.",
            onConfirm = { viewModel.deleteMenu(menu.id); deletingMenu = null },
            onDismiss = { deletingMenu = null },
        )
    }
    // This works like the menu delete above, but for categories; the confirm path calls
    // deleteCategory with the stored id.
    deletingCategory?.let { category ->
        ConfirmDialog(
            title = "카테고리 삭제",
            text = "'${category.name}' 카테고리를 삭제(숨김)할까요?",
            onConfirm = { viewModel.deleteCategory(category.id); deletingCategory = null },
            onDismiss = { deletingCategory = null },
        )
    }
}

/**
 * Draws one menu as a stateless card and reports user actions only through the three callbacks, so
 * the caller decides what toggling, editing or deleting does.
 */
@Composable
private fun MenuRow(
    menu: MenuDto,
    onToggleSoldOut: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    Card {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Inactive menus keep their row but have their name struck through.
                    Text(
                        menu.name,
                        style = MaterialTheme.typography.titleMedium,
                        textDecoration = if (menu.isActive) null else TextDecoration.LineThrough,
                    )
                    if (menu.isRecommended) {
                        Spacer(Modifier.width(8.dp))
                        // The empty onClick makes the recommended chip a label only.
                        AssistChip(onClick = {}, label = { Text("추천") })
                    }
                }
                // The format call groups digits, so a price of 12000 shows as "12,000원". The
                // separator comes from the default locale, and %d needs price to be an integer
                // type.
                Text("%,d원".format(menu.price), style = MaterialTheme.typography.bodyMedium)
                if (menu.optionGroups.isNotEmpty()) {
                    // Each linked option group contributes its name, for example two groups give
                    // "옵션: A, B". The line is skipped when the menu has no option groups.
                    Text(
                        "옵션: " + menu.optionGroups.joinToString(", ") { it.optionGroup.name },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("품절", style = MaterialTheme.typography.labelSmall)
                // The Switch ignores the new checked value and just requests a toggle. Its
                // position follows menu.isSoldOut, so it flips only after the view model publishes
                // the updated menu.
                Switch(checked = menu.isSoldOut, onCheckedChange = { onToggleSoldOut() })
            }
            Spacer(Modifier.width(8.dp))
            IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "수정") }
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "삭제") }
        }
    }
}

/**
 * Generic yes/no dialog whose confirm button is always labelled "삭제". Tapping outside, pressing
 * back and pressing "취소" all call onDismiss.
 */
@Composable
fun ConfirmDialog(
    title: String,
    text: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onConfirm) { Text("삭제") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("취소") } },
    )
}

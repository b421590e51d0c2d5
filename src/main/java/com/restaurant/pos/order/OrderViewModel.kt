/*
 * Holds the order-entry screen for one table, a takeout order, or a specific order passed in as an
 * argument. load() fetches the categories and the open order, and the menus follow for the
 * selected category. A local cart is built up and sent with submitCart, and payment, cancel, void
 * and table-move requests go straight to the repositories. Every result lands in one UiState
 * StateFlow. Failures become a message, which the UI clears with consumeMessage, and actions that
 * close out the order set done. Socket events re-run load or loadMenus only when they concern this
 * screen.
 */
package com.restaurant.pos.order

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.restaurant.core.data.CategoryRepository
import com.restaurant.core.data.MenuRepository
import com.restaurant.core.data.OfflineLine
import com.restaurant.core.data.OrderRepository
import com.restaurant.core.data.SessionManager
import com.restaurant.core.data.TableRepository
import com.restaurant.core.model.CategoryDto
import com.restaurant.core.model.CreateOrderItemRequest
import com.restaurant.core.model.MenuDto
import com.restaurant.core.model.OrderDto
import com.restaurant.core.model.OrdersChangedEvent
import com.restaurant.core.model.TableDto
import com.restaurant.core.network.SocketManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

@HiltViewModel
class OrderViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val categoryRepository: CategoryRepository,
    private val menuRepository: MenuRepository,
    private val orderRepository: OrderRepository,
    private val tableRepository: TableRepository,
    session: SessionManager,
    socketManager: SocketManager,
) : ViewModel() {

    /** 로그인 사용자가 OWNER 또는 MANAGER 역할인지 여부. */
    val isManager: Boolean = session.userRole == "OWNER" || session.userRole == "MANAGER"

    /** null이면 포장(테이블 없는) 주문 화면 */
    val tableId: String? = savedStateHandle.get<String>("tableId")?.takeIf { it.isNotBlank() }
    /**
     * A missing or blank name falls back to "포장" when there is no table, otherwise to "테이블".
     */
    val tableName: String = savedStateHandle.get<String>("tableName")?.takeIf { it.isNotBlank() }
        ?: if (tableId == null) "포장" else "테이블"
    /**
     * When present, this id overrides the table lookup in load(), so that exact order is shown.
     */
    private val initialOrderId: String? = savedStateHandle.get<String>("orderId")?.takeIf { it.isNotBlank() }

    /**
     * A single immutable snapshot; every change replaces it via copy on _state, so readers always
     * see one consistent value.
     */
    data class UiState(
        val loading: Boolean = false,
        val categories: List<CategoryDto> = emptyList(),
        val selectedCategoryId: String? = null,
        val menus: List<MenuDto> = emptyList(),
        val openOrder: OrderDto? = null,
        val cart: List<CartLine> = emptyList(),
        val emptyTables: List<TableDto> = emptyList(),
        val message: String? = null,
        val done: Boolean = false,
    ) {
        val existingTotal: Int get() = openOrder?.totalAmount ?: 0
        val cartTotal: Int get() = cart.sumOf { it.lineTotal }
        val grandTotal: Int get() = existingTotal + cartTotal
        val paidAmount: Int get() = openOrder?.payments?.sumOf { it.amount } ?: 0
        /**
         * Example: existing order 10,000, cart 5,000, payments 8,000 gives 7,000. The cart counts
         * toward this even before it is sent.
         */
        val remainingAmount: Int get() = grandTotal - paidAmount
    }

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state

    init {
        load()
        // 소켓 이벤트를 수신해 주문·메뉴 변동을 반영한다.
        // 현재 화면의 테이블 또는 열려 있는 주문에 해당하는 것만 다시 불러온다.
        val eventJson = Json { ignoreUnknownKeys = true }
        // The collector lives as long as viewModelScope, so events keep arriving until the
        // ViewModel is cleared.
        viewModelScope.launch {
            socketManager.events.collect { evt ->
                when (evt.name) {
                    "orders.changed" -> {
                        // A payload that fails to decode is skipped silently, and collection
                        // continues with the next event.
                        val change = runCatching {
                            eventJson.decodeFromString<OrdersChangedEvent>(evt.json)
                        }.getOrNull() ?: return@collect
                        // In takeout mode tableId is null, so only a match on the open order's id
                        // triggers a reload.
                        val same = (tableId != null && change.tableId == tableId) ||
                            change.orderId == _state.value.openOrder?.id
                        if (same) load()
                    }
                    "menu.changed" -> {
                        // 메뉴는 카테고리별로 표시되므로 현재 카테고리만 다시 불러온다.
                        _state.value.selectedCategoryId?.let { loadMenus(it) }
                    }
                }
            }
        }
    }

    /** 카테고리 + 현재 오픈 주문을 로드한다. */
    fun load() {
        viewModelScope.launch {
            // loading is cleared on both the success and the failure path below.
            _state.value = _state.value.copy(loading = true)
            runCatching {
                val cats = categoryRepository.list(false)
                val order = when {
                    // Order source priority: explicit order id first, then the takeout re-read of
                    // the last submitted order, then the table's open order.
                    initialOrderId != null -> orderRepository.get(initialOrderId)
                    // 포장: 새 주문 모드. 보낸 뒤에는 그 주문을 다시 읽는다.
                    tableId == null -> _state.value.openOrder?.let { orderRepository.get(it.id) }
                    else -> orderRepository.openOrderOf(tableId)
                }
                cats to order
            }.onSuccess { (cats, order) ->
                val firstCat = _state.value.selectedCategoryId ?: cats.firstOrNull()?.id
                _state.value = _state.value.copy(
                    loading = false,
                    categories = cats,
                    selectedCategoryId = firstCat,
                    openOrder = order,
                )
                // Menus load in their own coroutine, so categories and order appear before the
                // menu list does.
                firstCat?.let { loadMenus(it) }
            }.onFailure {
                // On failure the previous categories, order and cart are kept; only the message
                // changes.
                _state.value = _state.value.copy(loading = false, message = "불러오기 실패: ${it.message}")
            }
        }
    }

    fun selectCategory(categoryId: String) {
        // The selection is set before loading so the guard in loadMenus accepts this category's
        // result.
        _state.value = _state.value.copy(selectedCategoryId = categoryId)
        loadMenus(categoryId)
    }

    private fun loadMenus(categoryId: String) {
        viewModelScope.launch {
            runCatching { menuRepository.list(categoryId, false) }
                .onSuccess {
                    // 로딩 완료 시점에 여전히 선택된 카테고리일 때만 반영
                    if (_state.value.selectedCategoryId == categoryId) {
                        _state.value = _state.value.copy(menus = it)
                    }
                }
                .onFailure { _state.value = _state.value.copy(message = "메뉴 불러오기 실패: ${it.message}") }
        }
    }

    fun consumeMessage() {
        _state.value = _state.value.copy(message = null)
    }

    /**
     * Lines merge only when the menu id and the option id list are equal in content and order. A
     * merged line keeps its original unit price; unitPrice is used only for a new line.
     */
    fun addToCart(menu: MenuDto, optionIds: List<String>, optionNames: List<String>, extraPrice: Int) {
        val unitPrice = menu.price + extraPrice
        val cart = _state.value.cart.toMutableList()
        val idx = cart.indexOfFirst { it.menuId == menu.id && it.optionIds == optionIds }
        if (idx >= 0) {
            val line = cart[idx]
            cart[idx] = line.copy(quantity = line.quantity + 1)
        } else {
            cart.add(CartLine(menu.id, menu.name, unitPrice, 1, optionIds, optionNames))
        }
        _state.value = _state.value.copy(cart = cart)
    }

    fun changeCartQuantity(index: Int, delta: Int) {
        val cart = _state.value.cart.toMutableList()
        // An out-of-range index does nothing.
        val line = cart.getOrNull(index) ?: return
        val next = line.quantity + delta
        // Example: quantity 1 with delta -1 gives 0, which removes the line instead of keeping a
        // zero row.
        if (next <= 0) cart.removeAt(index) else cart[index] = line.copy(quantity = next)
        _state.value = _state.value.copy(cart = cart)
    }

    fun clearCart() {
        _state.value = _state.value.copy(cart = emptyList())
    }

    /** 블록에서 난 예외를 UI 상태의 메시지로 바꿔 보여준다. */
    private fun run(errorLabel: String, block: suspend () -> Unit) {
        viewModelScope.launch {
            runCatching { block() }
                .onFailure { _state.value = _state.value.copy(message = "$errorLabel 실패: ${it.message}") }
        }
    }

    fun submitCart() {
        // The cart is captured before launching, so what is sent is exactly this snapshot even if
        // the user keeps adding.
        val cart = _state.value.cart
        if (cart.isEmpty()) return
        val items = cart.map { CreateOrderItemRequest(it.menuId, it.quantity, it.optionIds) }
        val offline = cart.map {
            OfflineLine(
                menuName = it.menuName,
                unitPrice = it.unitPrice,
                quantity = it.quantity,
                optionNames = it.optionNames,
            )
        }
        run("주문 접수") {
            val order = _state.value.openOrder
            // The first submit with no open order creates one; a takeout order is tagged TAKEOUT
            // and a table order POS.
            val created = if (order == null) {
                // 포장(테이블 없음) 주문은 orderType=TAKEOUT으로 생성
                orderRepository.create(
                    tableId,
                    items,
                    offlineLines = offline,
                    orderType = if (tableId == null) "TAKEOUT" else "POS",
                )
            } else {
                orderRepository.addItems(order.id, tableId, items, offlineLines = offline, current = order)
            }
            // Storing the returned order means later submits add to it instead of creating
            // another. Only what was sent leaves the cart: menus added meanwhile stay for the next.
            val rest = _state.value.cart.mapNotNull { line ->
                val sent = cart.firstOrNull { it.menuId == line.menuId && it.optionIds == line.optionIds }?.quantity ?: 0
                line.copy(quantity = line.quantity - sent).takeIf { it.quantity > 0 }
            }
            _state.value = _state.value.copy(openOrder = created, cart = rest)
        }
    }

    /**
     * 결제한다. 응답 주문이 완료되지 않았으면(부분 결제) 주문을 열린 채 두고 남은 금액을 안내하며,
     * 그렇지 않으면 화면을 종료 상태로 만든다.
     */
    fun pay(method: String, amount: Int) {
        val s = _state.value
        val order = s.openOrder ?: return
        // Decided from the snapshot at call time, including any unsent cart amount in
        // remainingAmount.
        val isFull = amount >= s.remainingAmount
        run("결제") {
            val res = orderRepository.pay(order.id, method, amount, isFull, tableId)
            // 응답의 결제 합계로 남은 금액을 계산해 안내한다.
            if (res != null && res.status != "COMPLETED") {
                val paid = res.payments.sumOf { it.amount }
                // Example: total 30,000 with payments of 10,000 and 5,000 leaves 15,000 in the
                // message.
                val remaining = res.totalAmount - paid
                _state.value = _state.value.copy(
                    openOrder = res,
                    message = "부분 결제 완료. 남은 금액 %,d원".format(remaining),
                )
            } else {
                _state.value = _state.value.copy(done = true)
            }
        }
    }

    /** 주문 전체를 취소한다. 사유는 null일 수 있다. */
    fun cancelOrder(reason: String?) {
        // Without an open order there is nothing to cancel, so no request is made.
        val order = _state.value.openOrder ?: return
        run("주문 취소") {
            orderRepository.cancel(order.id, reason, tableId)
            _state.value = _state.value.copy(done = true)
        }
    }

    /** 주문의 결제를 취소하고 다시 열린 주문을 반영한다. */
    fun voidPayment() {
        val order = _state.value.openOrder ?: return
        run("결제 취소") {
            // The returned order replaces the current one, so its payments and remainingAmount
            // reflect the void.
            val reopened = orderRepository.voidPayment(order.id)
            _state.value = _state.value.copy(
                openOrder = reopened,
                message = "결제를 취소했습니다. 주문이 다시 열렸습니다.",
            )
        }
    }

    /** 기존 주문의 개별 항목을 취소하고 주문 상태를 갱신한다. */
    fun cancelItem(itemId: String, reason: String?) {
        run("항목 취소") {
            // This needs no open order locally; the server's updated order replaces whatever is
            // shown.
            val updated = orderRepository.cancelItem(itemId, reason)
            _state.value = _state.value.copy(openOrder = updated)
        }
    }

    /** 빈 테이블 목록을 로드한다 (이동 대상 선택용). */
    fun loadEmptyTables() {
        run("테이블 목록") {
            val overview = tableRepository.overview()
            // A table counts as empty when it has no open order; the current table is excluded as
            // a move target.
            val empties = overview.tables.filter { it.openOrder == null && it.id != tableId }
            _state.value = _state.value.copy(emptyTables = empties)
        }
    }

    /** 현재 열린 주문을 targetTableId 테이블로 이동한다. */
    fun moveTable(targetTableId: String) {
        val order = _state.value.openOrder ?: return
        run("테이블 이동") {
            orderRepository.moveTable(order.id, targetTableId)
            // After the move the order belongs to another table, so this screen is finished.
            _state.value = _state.value.copy(done = true)
        }
    }
}

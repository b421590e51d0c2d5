/*
 * Drives the restaurant store screen by holding one UiState in a StateFlow that every method
 * updates by copying the current value. The business-day guard decides whether the screen is
 * usable: only an OPEN day unlocks it, and unlocking triggers the table and order fetches. Socket
 * events from SocketManager re-run those fetches and can set a one-shot banner. Table actions are
 * tap-driven: startAction sets a mode, onTableTap moves it through its selection steps, and act
 * runs the repository call, then resets the mode and refetches on success.
 */
package com.restaurant.pos.store

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.restaurant.core.data.AuthRepository
import com.restaurant.core.data.CategoryRepository
import com.restaurant.core.data.MenuRepository
import com.restaurant.core.data.OrderRepository
import com.restaurant.core.data.SessionManager
import com.restaurant.core.data.TableRepository
import com.restaurant.core.data.local.CacheStore
import com.restaurant.core.data.sync.SyncManager
import com.restaurant.core.data.sync.SyncState
import com.restaurant.core.model.BusinessDayDto
import com.restaurant.core.model.OrderDto
import com.restaurant.core.model.OrdersChangedEvent
import com.restaurant.core.model.StaffCalledEvent
import com.restaurant.core.model.TableDto
import com.restaurant.core.model.TableOverviewDto
import com.restaurant.core.network.BusinessDayApi
import com.restaurant.core.network.SocketManager
import com.restaurant.pos.gate.CACHE_KEY_BUSINESS_DAY

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * 매장(스토어) 화면 상태기.
 *
 * - **영업일 OPEN** 이 아니면 화면을 잠근다 (가드).
 * - 소켓 이벤트 수신 시 테이블/주문을 즉시 다시 불러온다.
 * - **테이블 액션**(이동/합석/분리/단체결제) — 선택 모드 + 확인 다이얼로그 + 분리 모달.
 *   각 액션은 리포지토리 1회 호출 후 테이블/주문 refetch.
 */
@HiltViewModel
class StoreViewModel @Inject constructor(
    private val businessDayApi: BusinessDayApi,
    private val tableRepository: TableRepository,
    private val orderRepository: OrderRepository,
    private val categoryRepository: CategoryRepository,
    private val menuRepository: MenuRepository,
    private val cache: CacheStore,
    private val session: SessionManager,
    private val socketManager: SocketManager,
    private val authRepository: AuthRepository,
    syncManager: SyncManager,
) : ViewModel() {

    /** 전역 동기화 상태. */
    val syncState: StateFlow<SyncState> = syncManager.state

    /**
     * CHECKING holds from construction until the first checkGuard result arrives.
     */
    enum class Guard { CHECKING, ALLOWED, BLOCKED }

    /**
     * Immutable snapshot; all changes go through copy on _state, so fields not named in a copy
     * keep their previous values.
     */
    data class UiState(
        val guard: Guard = Guard.CHECKING,
        val businessDay: BusinessDayDto? = null,
        val channel: StoreChannel = StoreChannel.DINE_IN,
        val overview: TableOverviewDto = TableOverviewDto(),
        val openOrders: List<OrderDto> = emptyList(),
        val completedToday: List<OrderDto> = emptyList(),
        val sortAsc: Boolean = true,
        val action: ActionMode = ActionMode.NONE,
        /** 단계 1(출발/소스)에서 선택된 테이블 id. GROUP_PAY는 N개, 그 외는 1개. */
        val selectedTableIds: List<String> = emptyList(),
        val mergeConfirm: Pair<TableDto, TableDto>? = null,
        val splitOrder: OrderDto? = null,      // 분리 모달 대상 주문
        val splitItemIds: List<String> = emptyList(), // 분리할 품목 (비어있지 않으면 대상 테이블 선택 단계)
        val groupPayDialog: Boolean = false,
        val message: String? = null,           // 1회성 안내/에러
        /** 1회성 상단 알림 배너 (소켓 orders.changed/staff.called 수신 시) — consumeNotification 소비. */
        val notification: String? = null,
    ) {
        /** 액션 안내 배너 문구. */
        val actionBanner: String? get() = when {
            // Before the first selection, and always for GROUP_PAY, the banner is the mode's
            // label. After the first pick it becomes an instruction. For example, MOVE with
            // selectedTableIds [t1] asks for an empty destination table.
            action == ActionMode.NONE -> null
            action == ActionMode.MOVE && selectedTableIds.isNotEmpty() -> "옮겨갈 빈 테이블을 선택하세요"
            action == ActionMode.MERGE && selectedTableIds.isNotEmpty() -> "합칠(비워질) 테이블을 선택하세요"
            action == ActionMode.SPLIT && splitItemIds.isNotEmpty() -> "분리된 항목이 갈 빈 테이블을 선택하세요"
            else -> action.label
        }
    }

    /**
     * Writers re-read _state.value just before copying, so coroutines that finish at different
     * times overwrite only their own fields.
     */
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state
    /**
     * Unknown keys are ignored so that extra fields in event payloads do not make decoding fail.
     */
    private val eventJson = Json { ignoreUnknownKeys = true }

    init {
        // checkGuard only launches a coroutine, so the guard result arrives after init returns.
        checkGuard()
        syncManager.kick()
        // 실시간 소켓 — orders.changed / staff.called / businessday.changed / tables.changed
        // 수신 시 즉시 refetch + 안내 배너.
        socketManager.connect()
        // 카테고리/메뉴 프리로드 (fire-and-forget, 실패 무시).
        viewModelScope.launch {
            // Menus load only after categories succeed, because both run in one block. runCatching
            // swallows any failure from either.
            runCatching {
                categoryRepository.list()
                menuRepository.list(null)
            }
        }
        viewModelScope.launch {
            // Collection lasts as long as viewModelScope. Event names not listed in the when are
            // ignored.
            socketManager.events.collect { ev ->
                when (ev.name) {
                    "orders.changed" -> {
                        // Both refreshes launch before decoding, so an undecodable payload still
                        // refetches. The return@collect below skips only this event's banner;
                        // collection continues.
                        refreshTables(); refreshOrders()
                        val e = runCatching { eventJson.decodeFromString<OrdersChangedEvent>(ev.json) }.getOrNull() ?: return@collect
                        // Only newly created TABLE_ORDER orders raise a banner; other changes just
                        // refresh.
                        if (e.type == "created" && e.orderType == "TABLE_ORDER") {
                            _state.value = _state.value.copy(
                                notification = "🛎 테이블오더 주문: ${e.tableName ?: "테이블"} · %,d원".format(e.totalAmount),
                            )
                        }
                    }
                    "staff.called" -> {
                        // If decoding fails, the event is dropped with no refresh and no banner.
                        val e = runCatching { eventJson.decodeFromString<StaffCalledEvent>(ev.json) }.getOrNull() ?: return@collect
                        _state.value = _state.value.copy(notification = "🔔 직원 호출: ${e.tableName}")
                    }
                    // businessday.changed — 마감/재개 즉시 반영.
                    "businessday.changed" -> checkGuard()
                    "tables.changed" -> refreshTables()
                }
            }
        }
    }

    /**
     * A missing session value becomes an empty string, so isManager is false when no role is
     * stored.
     */
    val userName: String get() = session.userName ?: ""
    val userRole: String get() = session.userRole ?: ""
    fun isManager(): Boolean = userRole == "OWNER" || userRole == "MANAGER"

    // ── 영업일 가드 ──
    fun checkGuard() {
        // The result comes from the network first. The cache is read only when the API call
        // throws; a successful call that returns a null current day blocks without consulting the
        // cache.
        viewModelScope.launch {
            // network-first, 실패 시 캐시 폴백.
            val online = runCatching { businessDayApi.current().current }
            val day = if (online.isSuccess) {
                online.getOrNull()
            } else {
                cache.get<BusinessDayDto>(CACHE_KEY_BUSINESS_DAY)
            }
            // Any status other than exactly "OPEN", or no day at all, blocks. The day, possibly
            // null, is still stored for display.
            if (day == null || day.status != "OPEN") {
                _state.value = _state.value.copy(guard = Guard.BLOCKED, businessDay = day)
            } else {
                // Only an OPEN day is cached, so the offline fallback always holds the last open
                // day this code saw.
                cache.put(CACHE_KEY_BUSINESS_DAY, day)
                _state.value = _state.value.copy(guard = Guard.ALLOWED, businessDay = day)
                // Data is fetched only once the guard allows, which also gives refreshOrders a
                // businessDay id.
                refreshTables(); refreshOrders()
            }
        }
    }

    fun selectChannel(channel: StoreChannel) {
        // Choosing a disabled channel changes nothing and does not refetch.
        if (!channel.enabled) return
        _state.value = _state.value.copy(channel = channel)
        refreshOrders()
    }

    // ── 데이터 갱신 ──
    fun refreshTables() {
        // On failure the previous overview stays and only a message is set.
        viewModelScope.launch {
            // 실패는 메시지로 안내.
            runCatching { tableRepository.overview() }
                .onSuccess { _state.value = _state.value.copy(overview = it) }
                .onFailure { _state.value = _state.value.copy(message = "테이블 불러오기 실패: ${it.message}") }
        }
    }

    fun refreshOrders() {
        viewModelScope.launch {
            // On failure openOrders keeps its previous list and no message is set.
            runCatching { orderRepository.openOrders() }.onSuccess {
                _state.value = _state.value.copy(openOrders = it)
            }
            // 완료 주문은 영업일 기준 — 영업일이 아직 없으면 건너뛴다.
            val dayId = _state.value.businessDay?.id ?: return@launch
            runCatching { orderRepository.completedOrders(dayId) }.onSuccess {
                _state.value = _state.value.copy(completedToday = it)
            }
        }
    }

    /**
     * Only the flag flips; this class does not re-sort any list.
     */
    fun toggleSort() { _state.value = _state.value.copy(sortAsc = !_state.value.sortAsc) }
    fun consumeMessage() { _state.value = _state.value.copy(message = null) }
    fun consumeNotification() { _state.value = _state.value.copy(notification = null) }

    // ── 테이블 액션 ──
    fun startAction(mode: ActionMode) {
        // Clears every selection field together so that no step of a previous mode survives.
        // groupPayDialog is not touched.
        _state.value = _state.value.copy(action = mode, selectedTableIds = emptyList(), mergeConfirm = null, splitOrder = null, splitItemIds = emptyList())
    }

    fun cancelAction() { startAction(ActionMode.NONE) }

    /** 테이블 탭 — action 모드에 따라 선택/확정. true=처리됨(액션 모드). */
    fun onTableTap(table: TableDto): Boolean {
        // Works from one snapshot, so every copy in this method starts from the state as it was at
        // tap time.
        val s = _state.value
        when (s.action) {
            ActionMode.NONE -> return false
            ActionMode.MERGE -> {
                // Empty tables are ignored but the tap still counts as handled. The first occupied
                // tap becomes the target; tapping it again does nothing.
                if (table.openOrder == null) return true // 빈 테이블은 합치기 대상 불가
                if (s.selectedTableIds.isEmpty()) {
                    _state.value = s.copy(selectedTableIds = listOf(table.id))
                } else if (table.id != s.selectedTableIds.first()) {
                    val target = s.overview.tables.first { it.id == s.selectedTableIds.first() }
                    // The pair is ordered (first selection, tapped table), which confirmMerge
                    // reads as (target, source).
                    _state.value = s.copy(mergeConfirm = target to table)
                }
            }
            ActionMode.MOVE -> {
                if (s.selectedTableIds.isEmpty()) {
                    // The first tap must be an occupied table and the second an empty one; other
                    // taps are ignored.
                    if (table.openOrder != null) _state.value = s.copy(selectedTableIds = listOf(table.id))
                } else if (table.openOrder == null) {
                    moveOrder(s.selectedTableIds.first(), table)
                }
            }
            ActionMode.SPLIT -> {
                // The step is chosen by splitItemIds. If confirmSplitItems receives an empty list,
                // the flow stays in step A.
                if (s.splitItemIds.isEmpty()) {
                    // 단계 A: 소스 테이블 → 분리 모달
                    if (table.openOrder != null) loadSplitOrder(table)
                } else if (table.openOrder == null) {
                    // 단계 B: 빈 테이블로 분리
                    executeSplit(table)
                }
            }
            ActionMode.GROUP_PAY -> {
                // GROUP_PAY toggles membership. For example, [a] becomes [] after tapping a, or
                // [a, b] after tapping b.
                if (table.openOrder == null) return true
                val ids = s.selectedTableIds
                _state.value = s.copy(selectedTableIds = if (ids.contains(table.id)) ids - table.id else ids + table.id)
            }
        }
        // Every non-NONE mode consumes the tap, even when it ends up ignored.
        return true
    }

    /** MOVE: 출발 테이블 주문 → 빈 타겟. */
    private fun moveOrder(fromTableId: String, target: TableDto) {
        // The source is re-resolved from the current overview. If the table or its open order is
        // gone, nothing happens and no message is set.
        val source = _state.value.overview.tables.firstOrNull { it.id == fromTableId } ?: return
        val oid = source.openOrder?.id ?: return
        act("이동") {
            orderRepository.moveTable(oid, target.id)
            _state.value = _state.value.copy(message = "'${target.name}' 테이블로 이동했습니다.")
        }
    }

    /** MERGE 확정: source 주문 → target 주문. */
    fun confirmMerge() {
        // If mergeConfirm or either open order is missing, nothing happens.
        val (target, source) = _state.value.mergeConfirm ?: return
        val targetOid = target.openOrder?.id ?: return
        val sourceOid = source.openOrder?.id ?: return
        act("합석") {
            orderRepository.merge(targetOid, sourceOid)
            _state.value = _state.value.copy(message = "'${source.name}' → '${target.name}' 합석 완료")
        }
    }

    /**
     * Clears only the merge selection and keeps the MERGE mode, so the user starts again from the
     * first pick.
     */
    fun dismissMerge() { _state.value = _state.value.copy(selectedTableIds = emptyList(), mergeConfirm = null) }

    private fun loadSplitOrder(table: TableDto) {
        viewModelScope.launch {
            // The non-null assertion relies on onTableTap calling this only for tables with an
            // open order. The source id is stored together with the loaded order.
            runCatching { orderRepository.get(table.openOrder!!.id) }
                .onSuccess { _state.value = _state.value.copy(selectedTableIds = listOf(table.id), splitOrder = it) }
                .onFailure { _state.value = _state.value.copy(message = "주문 조회 실패: ${it.message}") }
        }
    }

    /** 분리 모달 → "빈 테이블 선택" 단계. 선택된 itemIds 캡처. */
    fun confirmSplitItems(itemIds: List<String>) {
        // Clearing splitOrder closes the modal. selectedTableIds keeps the source table that
        // executeSplit needs.
        _state.value = _state.value.copy(splitOrder = null, splitItemIds = itemIds)
    }

    /**
     * Resets the split steps and keeps the SPLIT mode.
     */
    fun dismissSplit() { _state.value = _state.value.copy(selectedTableIds = emptyList(), splitOrder = null, splitItemIds = emptyList()) }

    /** SPLIT 단계 B: source 주문 선택 품목 → 빈 dest. */
    private fun executeSplit(target: TableDto) {
        val s = _state.value
        // The source is the table recorded by loadSplitOrder.
        val source = s.overview.tables.firstOrNull { it.id == s.selectedTableIds.firstOrNull() } ?: return
        val oid = source.openOrder?.id ?: return
        act("분리") {
            // Item ids are read from the tap-time snapshot, not from the state when the call runs.
            orderRepository.split(oid, s.splitItemIds, target.id)
            _state.value = _state.value.copy(message = "'${target.name}' 테이블로 분리했습니다.")
        }
    }

    // ── 그룹 결제 ──
    fun openGroupPayDialog() {
        // The dialog opens only when at least one table is selected.
        if (_state.value.selectedTableIds.isEmpty()) return
        _state.value = _state.value.copy(groupPayDialog = true)
    }
    fun dismissGroupPay() { _state.value = _state.value.copy(groupPayDialog = false) }

    /** 그룹 결제 합계 — 선택 테이블 openOrder.totalAmount 합. */
    fun groupPayTotal(): Int = _state.value.selectedTableIds.sumOf { id ->
        _state.value.overview.tables.firstOrNull { it.id == id }?.openOrder?.totalAmount ?: 0
    }

    fun confirmGroupPay(method: String) {
        val s = _state.value
        // Tables whose open order has since disappeared are dropped, just as groupPayTotal counts
        // them as 0.
        val oids = s.selectedTableIds.mapNotNull { id -> s.overview.tables.firstOrNull { it.id == id }?.openOrder?.id }
        act("단체결제") {
            val res = orderRepository.groupPayment(oids, method)
            // The %,d format adds digit grouping. For example, 12000 is shown as 12,000 in locales
            // that group with commas.
            _state.value = _state.value.copy(groupPayDialog = false, message = "단체결제 완료: ${res.paidCount}건 · %,d원".format(res.totalAmount))
        }
    }

    fun logout() {
        // The socket is disconnected before the auth logout call is made.
        socketManager.disconnect()
        authRepository.logout()
    }

    /** 공통 액션 실행 → 성공 시 테이블/주문 refetch + 모드 리셋. */
    private fun act(label: String, block: suspend () -> Unit) {
        // A message set inside the block survives, because startAction copies the current state.
        viewModelScope.launch {
            // On failure the mode and selections stay unchanged and only a labelled message is
            // set.
            runCatching { block() }
                .onSuccess { startAction(ActionMode.NONE); refreshTables(); refreshOrders() }
                .onFailure { _state.value = _state.value.copy(message = "$label 실패: ${it.message}") }
        }
    }
}

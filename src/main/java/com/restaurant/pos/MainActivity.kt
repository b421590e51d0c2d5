/*
 * Runs the POS app's single activity and its Compose navigation graph. At creation it reads two
 * session flags to choose the first screen. Every screen gets plain callbacks and never touches
 * the controller. The callbacks move between routes by name. Login and logout transitions clear
 * the back stack so Back cannot return past them. The order route takes three optional string
 * query arguments that default to empty.
 */
package com.restaurant.pos

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.restaurant.core.data.SessionManager
import com.restaurant.pos.account.AccountAuthScreen
import com.restaurant.pos.gate.GateScreen
import com.restaurant.pos.history.HistoryScreen
import com.restaurant.pos.login.LoginScreen
import com.restaurant.pos.menu.MenuManageScreen
import com.restaurant.pos.options.OptionGroupScreen
import com.restaurant.pos.order.OrderScreen
import com.restaurant.pos.sales.SalesScreen
import com.restaurant.pos.store.QuickScreen
import com.restaurant.pos.store.SettingsRoute
import com.restaurant.pos.store.StoreScreen
import com.restaurant.pos.tables.TableGridScreen
import com.restaurant.pos.waiting.WaitingScreen
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** 세션 상태에 따라 계정 로그인, 직원 로그인 또는 게이트에서 시작한다. */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Hilt fills this during super.onCreate, so it may only be read after that call.
     */
    @Inject
    lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The flags are read when the content is first composed. Later session changes move
            // the user only through the callbacks below.
            MaterialTheme { PosNavHost(session.isAccountLoggedIn, session.isLoggedIn) }
        }
    }
}

@Composable
private fun PosNavHost(startAccountLoggedIn: Boolean, startLoggedIn: Boolean) {
    val navController = rememberNavController()
    // 계정 미인증 → 계정 로그인, POS 로그인 상태 → 게이트, 그 외 → POS 로그인
    val start = when {
        // The account check comes first: with no account login, the start is accountLogin even if
        // isLoggedIn is true.
        !startAccountLoggedIn -> "accountLogin"
        startLoggedIn -> "gate"
        else -> "login"
    }

    NavHost(navController, startDestination = start) {
        composable("accountLogin") {
            AccountAuthScreen(onLoggedIn = { navController.toLogin() })
        }
        composable("login") {
            LoginScreen(
                onLoggedIn = {
                    navController.navigate("gate") { popUpTo("login") { inclusive = true } }
                },
                onBack = { navController.toAccountLogin() },
            )
        }
        composable("gate") {
            GateScreen(
                onOpenStore = { navController.navigate("store") },
                onPosLogout = { navController.toLogin() },
                onAccountLogout = { navController.toAccountLogin() },
            )
        }
        composable("store") {
            StoreScreen(
                onOpenTable = { id, name ->
                    navController.navigate("order?tableId=$id&tableName=${Uri.encode(name)}")
                },
                onOpenOrder = { orderId, tableId, tableName ->
                    navController.navigate(
                        "order?tableId=${tableId ?: ""}&tableName=${Uri.encode(tableName ?: "")}&orderId=$orderId"
                    )
                },
                onOpenCounter = { navController.navigate("order") },
                onNavigate = { route -> navController.navigate(route) },
                onGoTablet = {
                    // 지금 로그인을 유지한 채 게이트로: 아래의 게이트를 새 게이트로 바꾼다 (pop)
                    navController.navigate("gate") { popUpTo("gate") { inclusive = true } }
                },
                onPosLogout = { navController.toLogin() },
            )
        }
        // The query arguments are optional, so both "order" and the fully filled URL match this
        // one destination.
        composable(
            "order?tableId={tableId}&tableName={tableName}&orderId={orderId}",
            arguments = listOf(
                navArgument("tableId") { type = NavType.StringType; defaultValue = "" },
                navArgument("tableName") { type = NavType.StringType; defaultValue = "" },
                navArgument("orderId") { type = NavType.StringType; defaultValue = "" },
            )
        ) {
            OrderScreen(onBack = { navController.popBackStack() })
        }
        // Each of these routes is reached through onNavigate, so the route strings must match what
        // StoreScreen passes. Back pops to the previous entry.
        composable("menus") { QuickScreen("메뉴 관리", { navController.popBackStack() }) { MenuManageScreen(it) } }
        composable("optionGroups") { QuickScreen("옵션 그룹", { navController.popBackStack() }) { OptionGroupScreen(it) } }
        composable("sales") { QuickScreen("매출·정산", { navController.popBackStack() }) { SalesScreen(it) } }
        composable("history") { QuickScreen("과거 내역", { navController.popBackStack() }) { HistoryScreen(it) } }
        composable("waiting") { QuickScreen("웨이팅", { navController.popBackStack() }) { WaitingScreen(it) } }
        composable("tableManage") { QuickScreen("매장관리 — 테이블 배치", { navController.popBackStack() }) {
            // A table tapped in the layout opens the same order route as a table tapped in the
            // store.
            TableGridScreen(it, { id, name -> navController.navigate("order?tableId=$id&tableName=${Uri.encode(name)}") })
        } }
        composable("settings") {
            SettingsRoute(onBack = { navController.popBackStack() })
        }
    }
}

private fun NavHostController.toLogin() {
    // popUpTo(0) with inclusive clears the whole back stack, so login becomes the only entry.
    navigate("login") { popUpTo(0) { inclusive = true } }
}

private fun NavHostController.toAccountLogin() {
    // Like toLogin, this leaves accountLogin as the only entry, so Back from it exits the app.
    navigate("accountLogin") { popUpTo(0) { inclusive = true } }
}

/*
 * Drives the app's navigation in Compose from inside RootScreen: a back stack of Destination
 * values, a selected MainTab, and toast, alert and consent-dialog state, all held in remembered
 * state. Screens get one TabActionHandler that pushes, pops and resets the stack and raises toasts
 * and alerts. Gated destinations and the Me and Tasks tabs are sent through Login and stored as
 * pending targets. A LaunchedEffect keyed on the login flow rebuilds the stack when login state
 * changes and re-adds the pending target. Saved page state is keyed by stack index, so each pop or
 * rebuild must clear the matching entry.
 */
package unnamed

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.core.view.WindowCompat

@Composable
internal fun RootScreen() {
    // Any change of the login flow restarts the LaunchedEffect below and rebuilds the stack.
    val isLoggedIn by AuthRepository.loggedInFlow.collectAsState()
    val saveableStateHolder = rememberSaveableStateHolder()
    var tab by remember { mutableStateOf(MainTab.Home) }
    // The back stack: the last element is the page on top, and each element's index is also its
    // saveable-state key.
    val page = remember { mutableStateListOf<Destination>() }
    var toast by remember { mutableStateOf<String?>(null) }
    var alert by remember { mutableStateOf<Pair<String, List<DialogOption>>?>(null) }
    var pendingDialog by remember { mutableStateOf<(() -> Unit)?>(null) }
    // Page or tab requested before login, applied once the user is logged in; cleared after every
    // rebuild and when Login is popped.
    var pendingPage by remember { mutableStateOf<Destination?>(null) }
    var pendingTab by remember { mutableStateOf<MainTab?>(null) }

    // Rebuild the back stack whenever the login state changes.
    LaunchedEffect(isLoggedIn) {
        // The rebuilt stack reuses indices from 0, so every old entry's saved state is cleared
        // first, otherwise a new page could restore an old page's state.
        page.indices.forEach { saveableStateHolder.removeState(it) }
        val loginIndex = page.indexOf(Destination.Login)
        // Example: [Tabs, RebateDetail("vip-1"), Login] on login gives loginIndex 2, retained
        // [Tabs, RebateDetail("vip-1")], the vip- detail is dropped, and pendingPage is appended
        // to [Tabs].
        val next = if (isLoggedIn && loginIndex > 0) {
            val retained = page.take(loginIndex).toMutableList()
            if (retained.last() is Destination.RebateDetail && (retained.last() as Destination.RebateDetail).id.startsWith("vip-")) {
                retained.removeAt(retained.lastIndex)
            }
            pendingPage?.let { retained += it }
            pendingTab?.let { tab = it }
            retained
        } else {
            // Covers logged out, and also Login missing or at the bottom, including the first run
            // when page is empty and indexOf gives -1; the stack resets to Tabs on Home.
            tab = MainTab.Home
            mutableListOf(Destination.Tabs)
        }
        page.clear()
        page += next
        pendingPage = null
        pendingTab = null
    }

    val actions = remember {
        object : TabActionHandler {
            override fun onBack() {
                // The root page is never popped.
                if (page.size > 1) {
                    // Leaving Login by back abandons the pending target, so a later login does not
                    // open it.
                    if (page.last() == Destination.Login) {
                        pendingPage = null
                        pendingTab = null
                    }
                    // Drops the popped page's saved state so a page later pushed at the same index
                    // starts fresh.
                    saveableStateHolder.removeState(page.lastIndex)
                    page.removeAt(page.lastIndex)
                }
            }

            override fun onToast(message: String) {
                toast = message
            }

            override fun onAlert(title: String, items: List<DialogOption>) {
                alert = title to items
            }

            override fun onAlertDismiss() {
                alert = null
            }

            override fun onPush(destination: Destination) {
                // Gated destinations go through Login only while isNavigationLocked is false;
                // otherwise they are pushed directly.
                when {
                    (destination is Destination.OfferWeb || destination is Destination.RebateOrders || destination == Destination.Records || destination == Destination.Settings || destination == Destination.BindPhone || destination == Destination.Ledger || destination == Destination.Invite) && !isNavigationLocked -> {
                        // A gated page opens Login first; the page follows once the user is logged in.
                        pendingPage = destination
                        page += Destination.Login
                    }
                    // A second Login on top of Login is ignored.
                    destination == Destination.Login && page.lastOrNull() == Destination.Login -> Unit
                    else -> page += destination
                }
            }

            override fun onReset() {
                // Pops through onBack, so every page's saved state and any pending target are
                // cleared the same way as a manual back.
                while (page.size > 1) onBack()
                tab = MainTab.Home
            }

            override fun onAlertSelect(action: () -> Unit) {
                // Only stores the action; the consent dialog below runs it if the user agrees.
                pendingDialog = action
            }
        }
    }
    BackHandler(enabled = page.size > 1 || pendingDialog != null) {
        // The consent dialog takes back first; the stack pops only when no dialog is waiting.
        if (pendingDialog != null) pendingDialog = null else actions.onBack()
    }

    val current = page.lastOrNull()
    // Example: Storefront(platform = "jd", section = "home") gives "jd" and a red strip; section
    // "search" or "offer-1" gives "" and the white default.
    val canAnim = when {
        current is Destination.Storefront && !current.section.startsWith("offer-") && current.section != "search" -> current.platform
        current == Destination.MeituanOffers -> "meituan"
        current == Destination.FlashOffers -> "flash"
        current == Destination.Tabs && tab == MainTab.Tasks -> "tasks"
        else -> ""
    }
    // Feeds isAppearanceLightStatusBars, where true asks for dark icons: always true for the
    // yellow Meituan header, false for Tasks, otherwise the inverse of the system dark theme.
    val statusDark = when (canAnim) {
        "meituan" -> true
        "tasks" -> false
        else -> !isSystemInDarkTheme()
    }
    val activity = LocalContext.current as? Activity
    // Runs after each successful composition, so the window flag follows the top page; it is
    // skipped when the context is not an Activity.
    SideEffect {
        val window = activity?.window ?: return@SideEffect
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = statusDark
    }
    val themeColor = headerColorFor(canAnim)
    val density = LocalDensity.current
    // Status bar height in pixels. drawBehind paints a strip of this height in the header colour,
    // and safeDrawingPadding then insets the content below it.
    val statusInset = WindowInsets.statusBars.getTop(density).toFloat()

    Box(
        Modifier
            .fillMaxSize()
            .background(ThemeColors.pageBackground())
            .drawBehind {
                drawRect(themeColor, size = Size(size.width, statusInset))
            }
            .safeDrawingPadding()
            .background(AppColors.contentBackground()),
        contentAlignment = Alignment.TopStart,
    ) {
        page.forEachIndexed { index, item ->
            // Persistent pages stay composed below the top page, but only the top page is placed.
            val isTop = index == page.lastIndex
            // Storefront, Meituan, flash and the Home tab stay composed under other pages; any
            // other page below the top leaves composition and keeps only its saved state.
            val visible = isTop ||
                item is Destination.Storefront ||
                item == Destination.MeituanOffers ||
                item == Destination.FlashOffers ||
                (item == Destination.Tabs && tab == MainTab.Home)
            if (visible) {
                // Keying on isLoggedIn recreates every page on a login change, which matches the
                // state cleared in the LaunchedEffect.
                key(isLoggedIn, index) {
                    saveableStateHolder.SaveableStateProvider(index) {
                        Box(
                            Modifier.layout { measurable, constraints ->
                                val placeable = measurable.measure(constraints)
                                // Lower pages are measured but not placed, so they stay composed
                                // without being drawn.
                                layout(placeable.width, placeable.height) {
                                    if (isTop) placeable.place(0, 0)
                                }
                            },
                            contentAlignment = Alignment.TopStart,
                        ) {
                            when (item) {
                                Destination.Login -> LoginScreen(actions)
                                is Destination.PhoneCode -> CodeScreen(actions, item.phone)
                                Destination.Register -> RegisterScreen(actions)
                                Destination.Reset -> ResetScreen(actions)
                                Destination.BindPhone -> BindPhoneScreen(actions)
                                // Me and Tasks are gated like pages: the tab is held in pendingTab
                                // and set by the LaunchedEffect after login.
                                Destination.Tabs -> TabsShell(actions, tab) { next ->
                                    if ((next == MainTab.Me || next == MainTab.Tasks) && !actions.isNavigationLocked) {
                                        pendingTab = next
                                        actions.onPush(Destination.Login)
                                    } else {
                                        tab = next
                                    }
                                }
                                Destination.Ledger -> LedgerScreen(actions)
                                Destination.Rules -> RulesScreen(actions)
                                Destination.Settings -> SettingsScreen(actions)
                                Destination.Records -> recordsScreen(actions)
                                Destination.Invite -> InviteScreen(actions)
                                is Destination.RebateSearch -> RebateSearchScreen(actions, item.query, item.platform, item.city)
                                is Destination.RebateDetail -> RebateDetailScreen(actions, item.id)
                                Destination.RebateDelivery -> RebateDelivery(actions)
                                Destination.FlashOffers -> FlashOffersScreen(actions)
                                Destination.MeituanOffers -> meituanOffers(actions)
                                is Destination.Storefront -> MarketChannelScreen(actions, item.platform, item.section, item.city, item.cityName)
                                is Destination.OfferWeb -> OfferWebContent(actions, item.title, item.activityId)
                                is Destination.RebateOrders -> RebateOrdersScreen(actions, item.status)
                            }
                        }
                    }
                }
            }
        }
        // The callback clears toast when ToastHost reports it is done.
        ToastHost(toast) { toast = null }
    }
    alert?.let { (title, items) ->
        Alert(title, items, actions::onAlertDismiss)
    }
    // The consent dialog appears while an onAlertSelect action waits. Agreeing clears it before
    // running the action, and declining or dismissing drops the action.
    pendingDialog?.let { confirmed ->
        Alert(
            title = "请阅读并同意以下协议",
            items = listOf(
                DialogOption("不同意") { pendingDialog = null },
                DialogOption("同意并继续", true) {
                    pendingDialog = null
                    confirmed()
                },
            ),
            onDismiss = { pendingDialog = null },
            message = "《用户协议》和《隐私政策》",
        )
    }
}

/** The status-bar strip's colour for the page on top: a platform's storefront, Meituan, flash offers or Tasks. */
@Composable
fun headerColorFor(key: String): Color = when (key) {
    "tasks" -> PageBackgroundColor
    "flash" -> flashHeaderColor()
    "meituan" -> Color(0xFFFFD100)
    "taobao" -> Color(0xFFFF5000)
    "jd", "pdd" -> Color(0xFFE1251B)
    "douyin" -> AppColors.text
    "vip" -> Color(0xFFF10180)
    else -> Color.White
}

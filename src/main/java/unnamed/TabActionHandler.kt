package unnamed

/**
 * The one event sink that the root screen hands to every screen. The screens know it under the other names below;
 * the root implements the first eight members and the rest are written in terms of them.
 */
interface TabActionHandler {
    fun onBack()
    fun onToast(message: String)
    fun onAlert(title: String, items: List<DialogOption>)
    fun onAlertDismiss()
    fun onPush(destination: Destination)
    fun onReset()
    fun onAlertSelect(action: () -> Unit)

    /** True while a user is logged in: the gated pages and tabs open only then. */
    val isNavigationLocked: Boolean get() = AuthRepository.loggedInFlow.value

    fun back() = onBack()
    fun toast(message: String) = onToast(message)
    fun showMessage(message: String) = onToast(message)
    fun showError(message: String) = onToast(message)
    fun navigate(destination: Destination) = onPush(destination)
    fun send(destination: Destination) = onPush(destination)
    fun emit(destination: Destination) = onPush(destination)
    fun sendEvent(destination: Destination) = onPush(destination)
    fun showDialog(title: String, items: List<DialogOption>) = onAlert(title, items)
    fun dismissDialog() = onAlertDismiss()
    fun requireAgreement(action: () -> Unit) = onAlertSelect(action)
    fun openHome() = onReset()
    fun isReady(): Boolean = true
    operator fun invoke(action: () -> Unit) = action()

    /** The first-rebate task leads to the storefront on the Home tab. */
    fun sendRebate() = onReset()

    fun send(event: MarketEvent) = onPush(
        when (event) {
            MarketEvent.Records -> Destination.Records
            is MarketEvent.TabSelected -> Destination.RebateOrders(event.tab)
        }
    )

    fun showRegisterPrompt() = onAlert(
        "该手机号还没有注册",
        listOf(
            DialogOption("取消") { onAlertDismiss() },
            DialogOption("去注册", true) {
                onAlertDismiss()
                onPush(Destination.Register)
            },
        ),
    )

    /** Runs the block; an ApiException is shown as a toast. */
    suspend fun runSuspendCatching(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: ApiException) {
            onToast(e.message)
        }
    }
}

typealias EventSink = TabActionHandler
typealias LedgerViewModel = TabActionHandler
typealias Nav = TabActionHandler
typealias MainViewModel = TabActionHandler
typealias Active = TabActionHandler

/** Events of the Me tab's order shortcuts; an empty tab means all orders. */
sealed class MarketEvent {
    object Records : MarketEvent()
    data class TabSelected(val tab: String = "") : MarketEvent()
}

data class DialogOption(val text: String, val isPrimary: Boolean = false, val onClick: () -> Unit)

typealias DialogAction = DialogOption

enum class ButtonStyle { Primary, Secondary, Text }

enum class MainTab { Home, Tasks, Shop, Me }

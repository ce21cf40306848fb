/*
 * Shows an offer web page inside the screen. A coroutine finds a link path, either from presetLink
 * or by matching title against the fetched categories, and asks CpsApi for the final URL.
 * currentUrl is set only when that URL passes isSecureHttpUrl. Once it is set, an embedded WebView
 * loads it, and its client callbacks write the shared isLoading and errorMessage state that the
 * progress bar, placeholder and error panel read. Refresh and retry reload the existing WebView,
 * or bump reloadNonce to rerun the lookup, and a second effect cancels a load that stays pending
 * too long.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.net.toUri
import kotlinx.coroutines.delay

@Composable
fun OfferWebContent(viewModel: LedgerViewModel, title: String, presetLink: String?) {
    // Keyed on title and presetLink, so opening a different offer resets the header to the passed
    // title; a category match can later replace it with the category's full name.
    var currentTitle by remember(title, presetLink) { mutableStateOf(title) }
    // Null until a secure URL is found. The WebView is only composed once this is non-null.
    var currentUrl by remember { mutableStateOf<String?>(null) }
    // Counter used only as a key of both effects; incrementing it reruns the link lookup from
    // scratch.
    var reloadNonce by remember { mutableStateOf(0) }
    // True only when the lookup failed with code "cinema_phone_required"; the error panel then
    // offers navigation to Destination.BindPhone instead of retry.
    var bound by remember { mutableStateOf(false) }
    // Set inside the AndroidView factory so back, refresh, copy and the timeout can reach the live
    // instance; stays null before the page is first composed.
    var webView by remember { mutableStateOf<WebView?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // State is reset first so a stale error or binding flag does not survive a retry that reruns
    // this effect.
    LaunchedEffect(presetLink, title, reloadNonce) {
        isLoading = true
        errorMessage = null
        bound = false
        try {
            // presetLink wins when given. Otherwise the first category, in list order, whose name
            // contains title is used; for example, title "Tickets" matches a category "Movie
            // Tickets", and the header then shows that longer name.
            val linkPath = presetLink ?: CpsApi.fetchCategories()
                .firstOrNull { it.name.contains(title) }
                ?.also { currentTitle = it.name }
                ?.link
            // No preset and no matching category ends the lookup here with an error and no URL.
            if (linkPath == null) {
                errorMessage = "该活动暂不可用"
                isLoading = false
                return@LaunchedEffect
            }
            // On success isLoading stays true on purpose; the WebView callbacks clear it once the
            // page shows.
            val link = CpsApi.fetchLocalLink(linkPath)
            // A URL that fails the check (plain http, no host, or with user info) is never handed
            // to the WebView.
            if (link.url.toUri().isSecureHttpUrl()) {
                currentUrl = link.url
            } else {
                errorMessage = "链接暂不可用"
                isLoading = false
            }
        } catch (exception: ApiException) {
            errorMessage = exception.message
            bound = exception.code == "cinema_phone_required"
            isLoading = false
        }
    }

    // Because isLoading is a key, every new load restarts the timer, and a change of isLoading to
    // false cancels the pending delay, since the effect is restarted and returns at once.
    LaunchedEffect(currentUrl, isLoading, reloadNonce) {
        if (currentUrl == null || !isLoading) return@LaunchedEffect
        // Give up when the page is still loading after 25 seconds.
        delay(25_000)
        if (isLoading) {
            webView?.stopLoading()
            isLoading = false
            // A non-null errorMessage also hides the WebView through the AndroidView update block.
            errorMessage = "\u7f51\u9875\u52a0\u8f7d\u8d85\u65f6"
        }
    }

    // System back uses the same rule as the toolbar back button: walk WebView history first,
    // clearing any error so the earlier page shows, and leave the screen only when no history
    // remains.
    BackHandler(onBack = {
        val activeWebView = webView
        if (activeWebView?.canGoBack() == true) {
            errorMessage = null
            activeWebView.goBack()
        } else {
            viewModel.back()
        }
    })

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.Background),
        verticalArrangement = Arrangement.Top,
    ) {
        var menuVisible by remember { mutableStateOf(false) }
        val context = LocalContext.current
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(49.dp)
                .padding(start = 1.dp, end = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clickable {
                        val activeWebView = webView
                        if (activeWebView?.canGoBack() == true) {
                            errorMessage = null
                            activeWebView.goBack()
                        } else {
                            viewModel.back()
                        }
                    }
                    .semantics { contentDescription = "返回" },
                contentAlignment = Alignment.Center,
            ) {
                NamedIcon("back", 22, AppColors.Primary)
            }
            Text(
                currentTitle,
                modifier = Modifier.weight(1f),
                color = AppColors.Primary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            Row(
                modifier = Modifier
                    .height(32.dp)
                    .border(1.dp, AppColors.Border, RoundedCornerShape(24.dp)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box {
                    Box(
                        modifier = Modifier
                            .size(width = 43.dp, height = 32.dp)
                            .clickable { menuVisible = true }
                            .semantics { contentDescription = "更多" },
                        contentAlignment = Alignment.Center,
                    ) {
                        NamedIcon("more", 20, AppColors.Primary)
                    }
                    // Anchored to the surrounding Box so the menu opens under the more icon.
                    DropdownMenu(expanded = menuVisible, onDismissRequest = { menuVisible = false }) {
                        DropdownMenuItem(
                            text = { Text("刷新") },
                            onClick = {
                                menuVisible = false
                                errorMessage = null
                                isLoading = true
                                val activeWebView = webView
                                if (activeWebView != null && currentUrl != null) {
                                    // Reloads the page the WebView is on now when that address
                                    // still passes the HTTPS check, else falls back to currentUrl.
                                    // With no WebView yet, the lookup itself is rerun through
                                    // reloadNonce.
                                    val activeUrl = activeWebView.url
                                    val reloadUrl = activeUrl?.takeIf { it.toUri().isSecureHttpUrl() }
                                        ?: currentUrl!!
                                    activeWebView.loadUrl(reloadUrl)
                                } else {
                                    reloadNonce += 1
                                }
                            },
                        )
                        // Copying is only offered after a secure URL has been found.
                        if (currentUrl != null) {
                            DropdownMenuItem(
                                text = { Text("复制链接") },
                                onClick = {
                                    menuVisible = false
                                    val clipboard = context.getSystemService(ClipboardManager::class.java)
                                    clipboard?.setPrimaryClip(
                                        ClipData.newPlainText(
                                            title,
                                            webView?.url ?: currentUrl,
                                        )
                                    )
                                },
                            )
                        }
                    }
                }
                Spacer(Modifier.size(width = 1.dp, height = 15.dp).background(AppColors.Border))
                // Close leaves the screen at once without walking WebView history.
                Box(
                    modifier = Modifier
                        .size(width = 43.dp, height = 32.dp)
                        .clickable { viewModel.back() }
                        .semantics { contentDescription = "关闭" },
                    contentAlignment = Alignment.Center,
                ) {
                    NamedIcon("closecircle", 20, AppColors.Primary)
                }
            }
        }

        // weight(1f) gives the page all height left under the 49dp toolbar.
        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val url = currentUrl
            if (url != null) {
                // The factory builds the WebView once and starts the load. The update block
                // toggles visibility on errorMessage, and onRelease stops and destroys the view
                // when it leaves composition.
                AndroidView(
                    factory = { context ->
                        WebView(context).apply {
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            // File and content access are off, and mixed content is refused, so an
                            // HTTPS page cannot pull plain http subresources.
                            settings.allowFileAccess = false
                            settings.allowContentAccess = false
                            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
                            webViewClient = object : WebViewClient() {
                                // Returning true cancels the navigation, so links that fail
                                // isSecureHttpUrl simply do nothing inside this WebView.
                                override fun shouldOverrideUrlLoading(
                                    view: WebView,
                                    request: WebResourceRequest,
                                ): Boolean = !request.url.isSecureHttpUrl()

                                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                                    // While an error is shown, isLoading is left alone so the
                                    // timeout effect is not restarted behind the error panel.
                                    if (errorMessage == null) {
                                        isLoading = true
                                    }
                                }

                                // Whichever of commit-visible or finished arrives first clears the
                                // loading state; the second call changes nothing.
                                override fun onPageCommitVisible(view: WebView, url: String) {
                                    isLoading = false
                                }

                                override fun onPageFinished(view: WebView, url: String) {
                                    isLoading = false
                                }

                                override fun onReceivedError(
                                    view: WebView,
                                    request: WebResourceRequest,
                                    error: WebResourceError,
                                ) {
                                    // Failures of images, scripts and other subresources are
                                    // ignored; only the main document shows the error panel.
                                    if (request.isForMainFrame) {
                                        errorMessage = "网页暂时无法打开"
                                        isLoading = false
                                    }
                                }

                                override fun onReceivedHttpError(
                                    view: WebView,
                                    request: WebResourceRequest,
                                    errorResponse: WebResourceResponse,
                                ) {
                                    if (request.isForMainFrame) {
                                        // The status code is appended, for example a 404 response
                                        // shows "(HTTP 404)" at the end of the message.
                                        errorMessage = "网页暂时无法打开（HTTP ${errorResponse.statusCode}）"
                                        isLoading = false
                                    }
                                }
                            }
                            // Published before loadUrl so callers can reach the instance while the
                            // first load is still running.
                            webView = this
                            loadUrl(url)
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    update = { it.visibility = if (errorMessage == null) View.VISIBLE else View.INVISIBLE },
                    onRelease = {
                        it.stopLoading()
                        it.destroy()
                    },
                )
            }
            // Shown both while the link is being looked up and while the page itself loads.
            if (isLoading) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = Palette.Progress,
                )
            }
            // Placeholder text only during the lookup, before any WebView exists.
            if (isLoading && url == null) {
                Text(
                    "正在打开$currentTitle",
                    color = AppColors.Secondary,
                    fontSize = 14.sp,
                    modifier = Modifier.align(Alignment.Center),
                )
            }
            // Drawn last with an opaque background over the full area, so it covers both the
            // WebView and the progress bar.
            errorMessage?.let {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AppColors.Background)
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(it, color = Palette.Error)
                    if (bound) {
                        Btn("去绑定", { viewModel.navigate(Destination.BindPhone) })
                    } else {
                        // Same reload logic as the refresh menu item: reload in place when
                        // possible, otherwise rerun the lookup.
                        Btn("重试", {
                            errorMessage = null
                            isLoading = true
                            val activeWebView = webView
                            if (activeWebView != null && currentUrl != null) {
                                val activeUrl = activeWebView.url
                                val reloadUrl = activeUrl?.takeIf { it.toUri().isSecureHttpUrl() }
                                    ?: currentUrl!!
                                activeWebView.loadUrl(reloadUrl)
                            } else {
                                reloadNonce += 1
                            }
                        })
                        // Leaves the screen directly, like the close button.
                        TextButton({ viewModel.back() }) { Text("返回") }
                    }
                }
            }
        }
    }
}

fun Uri.isSecureHttpUrl(): Boolean =
    scheme == "https" && !host.isNullOrEmpty() && userInfo == null

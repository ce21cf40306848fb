package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each icon string is SVG path data.
 */
internal val homeIcon = createIcon("M3 10l9-7 9 7M5 9v11h5v-6h4v6h5V9")

internal val ListIcon = createIcon("M9 6h11M9 12h11M9 18h11M4 6l1 1 2-2M4 12l1 1 2-2M4 18l1 1 2-2")

internal val ArchiveIcon = createIcon("M4 9h16v11H4zM3 5h18v4H3zM12 5v15")

internal val personIcon = createIcon("M12 12a4 4 0 1 0 0-8a4 4 0 0 0 0 8zM4 20c1.5-4 4.5-6 8-6s6.5 2 8 6")

internal val ChevronRightIcon = createIcon("M9 5l7 7-7 7")

internal val ChevronLeftIcon = createIcon("M15 5l-7 7 7 7")

internal val ClockIcon = createIcon("M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18zM12 7v5l3 2")

internal val RefundIcon = createIcon("M6 6l12 12M18 6L6 18")

internal val CheckIcon = createIcon("M5 12l4 4 10-10")

internal val playIcon = createIcon("M8 5.5v13l10.5-6.5z")

internal val peopleIcon = createIcon("M9 11.5a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7zM2.5 20c.8-3.6 3.3-5.5 6.5-5.5s5.7 1.9 6.5 5.5M16 4.8a3.5 3.5 0 0 1 0 6.4M18 14.8c1.9.7 3.1 2.4 3.5 5.2")

/**
 * The value is ARGB, so the leading FF makes the background fully opaque.
 */
internal val PageBackgroundColor = Color(0xFFD9283E)

/**
 * Each pair is a heading followed by its body text.
 */
internal val pointRuleItems = listOf(
    "怎么得积分" to "每日签到、完成新手任务可以得积分。",
    "有效期" to "积分自获得起 12 个月内有效，先到期的先用。",
    "不能做的事" to "积分不能购买、提现或转赠。用分身空间、模拟器等方式刷任务的，积分不发放。"
)

/**
 * Reading value during composition makes the caller recompose whenever this state changes.
 */
internal fun readFlag(state: MutableState<Boolean>) = state.value

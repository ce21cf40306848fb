package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Shared pieces of the rebate (CPS), flash-offer and redeem screens.

/** A remote image; a plain surface stands in until it has loaded or when it can't be had. */
@Composable
fun rebatePhoto(url: String, modifier: Modifier = Modifier, fit: Boolean = false) {
    val bitmap by produceState<Bitmap?>(BitmapCache.instance.get(url), url) {
        if (value == null) value = withContext(Dispatchers.IO) { loadBitmapCoroutine(url) }
    }
    Box(modifier.background(AppColors.surface())) {
        bitmap?.let {
            Image(it.asImageBitmap(), null, Modifier.matchParentSize(), contentScale = if (fit) ContentScale.Fit else ContentScale.Crop)
        }
    }
}

/** A list's message line (loading, empty, error) with an optional button. */
@Composable
fun RebateMessage(title: String, buttonLabel: String? = null, onClick: (() -> Unit)? = null) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = AppColors.textSecondary(), fontSize = 14.sp)
        if (buttonLabel != null && onClick != null) Btn(buttonLabel, onClick, style = ButtonStyle.Secondary, height = 34.dp)
    }
}

/** Price in cents shown in yuan, e.g. 1990 as ¥19.9. */
@Composable
fun MarketPrice(price: Int, size: Int) {
    Text("¥${formatPrice(price)}", color = ThemeColors.accentColor(), fontSize = size.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun MarketReward(text: String) {
    Text(
        text,
        Modifier.clip(RoundedCornerShape(4.dp)).background(ThemeColors.pointsBadgeColor()).padding(horizontal = 5.dp, vertical = 2.dp),
        color = ThemeColors.pointsTextColor(),
        fontSize = 12.sp,
    )
}

/** The platform's short name for a badge. */
fun platformBadge(platform: String): String = when (platform) {
    "taobao" -> "淘宝"
    "jd" -> "京东"
    "pdd" -> "拼多多"
    "douyin" -> "抖音"
    "vip" -> "唯品会"
    "meituan" -> "美团"
    "eleme" -> "饿了么"
    else -> platform
}

@Composable
fun RebateHeader(badge: String) {
    Text(
        badge,
        Modifier.clip(RoundedCornerShape(6.dp)).background(ThemeColors.accentColor()).padding(horizontal = 6.dp, vertical = 3.dp),
        color = AppColors.surface(),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
}

/** A brand's icon, or a tile with the first letter of its name. */
@Composable
fun BrandIcon(icon: String, name: String, size: Int, corner: Int) {
    val modifier = Modifier.size(size.dp).clip(RoundedCornerShape(corner.dp))
    if (icon.isNotEmpty()) return rebatePhoto(icon, modifier, true)
    Box(modifier.background(ThemeColors.accentColor()), contentAlignment = Alignment.Center) {
        Text(name.take(1), color = AppColors.surface(), fontSize = (size / 2).sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun BrandIcon(name: String, size: Int) = BrandIcon("", name, size, size / 4)

/** A store coupon card: 满 threshold 减 discount, until its end. */
@Composable
fun renderContent(coupon: CpsApi.Coupon, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(AppColors.surface()).clickable(onClick = onClick).padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        rebatePhoto(coupon.image, Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)))
        Column(Modifier.weight(1f)) {
            Text(coupon.name, color = AppColors.textPrimary(), fontSize = 14.sp, maxLines = 1)
            Text("满${formatPrice(coupon.threshold)}减${formatPrice(coupon.discount)}", color = ThemeColors.accentColor(), fontSize = 13.sp)
            if (coupon.end > 0) Text("${formatDate(coupon.end)} 到期", color = AppColors.textSecondary(), fontSize = 12.sp)
        }
        Text("领取", color = ThemeColors.accentColor(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

fun formatPrice(cents: Int): String = BigDecimal(cents).movePointLeft(2).stripTrailingZeros().toPlainString()

fun formatDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date(millis))

fun Int.formatPoints(): String = "%,d".format(this)

fun List<RedeemItem>.minPoints(): Int = minOf { it.now }

fun String.isBlankText(): Boolean = isBlank()

/**
 * Opens a link: the app URL where an app on the device handles it, else the web link.
 */
fun openDeepLink(context: Context, sink: EventSink, link: AppLink) {
    val app = link.appURL.takeIf { it.isNotEmpty() }?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
    val intent = app?.takeIf { it.resolveActivity(context.packageManager) != null }
        ?: link.url.takeIf { it.isNotEmpty() }?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
        ?: return sink.showMessage("链接暂不可用")
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        sink.showMessage("没有可以打开该链接的应用")
    }
}

fun openAppLink(context: Context, sink: EventSink, link: AppLink) = openDeepLink(context, sink, link)

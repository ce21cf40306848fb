package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val accentColor: Color = Color(4293418240L)
@Composable
fun FlashOfferItem(
    viewModel: LedgerViewModel,
    coroutineScope: ol0,
    context: Context,
    offer: CpsApi.FlashActivity,
    loading: MutableState<Boolean>,
    scope: LazyItemScope
) {
    // Clip comes before background and clickable so the fill and the click ripple both follow the
    // 16.dp rounded corners.
    Box(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(AppColors2.cardBackground()).clickable(onClick = { onOfferClick(offer, viewModel, coroutineScope, loading, context) }),
        contentAlignment = Alignment.TopStart
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // An empty picture means no image, and the card starts directly with the title.
            if (offer.picture.length > 0) {
                rebatePhoto(offer.picture, Modifier.fillMaxWidth().height(190.dp))
            }
            // The 120.dp end padding keeps the title and description from running under the
            // overlaid pill button.
            Column(
                modifier = Modifier.padding(start = 14.dp, top = 11.dp, end = 120.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The lazy ".*?" removes each full-width pair on its own, so text between two
                // notes is kept.
                Text(
                    // Drop full-width parenthesized notes from the title
                    text = ParenthesisStripper("\uff08.*?\uff09").strip(offer.title, ""),
                    color = AppColors2.titleColor(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                if (offer.description.length > 0) {
                    Text(
                        text = offer.description,
                        color = AppColors2.subtitleColor(),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
        // This pill overlays the bottom-right of the card. The outer 12.dp padding comes before
        // the background, so it acts as a margin. The inner 14.dp comes after, so it sits inside
        // the pill. A radius of 19.dp is half the 38.dp height, which gives fully round ends.
        Row(
            modifier = Modifier.align(Alignment.BottomEnd).padding(12.dp)
                .height(38.dp)
                .clip(RoundedCornerShape(19.dp))
                .background(accentColor)
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "领红包", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            MarketIconContent("right", 14, Color.White)
        }
    }
}

@Composable
fun FlashOfferLabel(text: String) { sectionTitle(text) }

fun getItems(state: MutableState<List<Any?>>): List<Any?> { return state.value }
fun setItems(state: MutableState<List<Any?>>, value: List<Any?>) { state.value = value }

fun onOfferClick(offer: CpsApi.FlashActivity, viewModel: LedgerViewModel, coroutineScope: ol0, loading: MutableState<Boolean>, context: Context) {
    runWithLoadingFlag(viewModel, coroutineScope, loading, context, PointsSyncJob(offer))
}

@Composable
fun flashHeaderColor(): Color {
    // Only dark theme takes the header color from AppColors2. Light theme always uses the fixed
    // literal.
    return if (isSystemInDarkTheme()) {
        AppColors2.headerColor()
    } else {
        Color(4294959814L)
    }
}

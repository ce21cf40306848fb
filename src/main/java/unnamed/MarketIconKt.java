/*
 * A Compose icon that maps a name to a drawable and draws it with MarketIconsKt.TintedPainterIcon
 * at the given size and tint. MarketIconContent is the composable body: it works out which of its
 * three arguments changed, skips the body when none did and the composer allows it, and registers
 * a restart lambda that comes back in through MarketIcon.
 */
package unnamed;

import com.alvalio.wuliao.R;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.res.PainterResources_androidKt;
import kotlin.Unit;

public abstract class MarketIconKt {
    /**
     * This is the restart entry point. changed | 1 sets bit 0, the force flag that the skip check
     * reads, so the restarted call recomposes even when its arguments are unchanged.
     */
    public static Unit MarketIcon(final String name, final int size, final long tint, int changed, Composer composer, int ignored) {
        MarketIconContent(name, size, tint, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    public static final void MarketIconContent(final String name, final int size, final long tint, Composer composer, final int changed) {
        // The group key marks this call site; endRestartGroup below must close the same group.
        Composer restarted = composer.startRestartGroup(-1233362181);
        int dirty;
        // Each argument owns a pair of flag bits: 6 for name, 48 for size and 384 for tint. When
        // the caller left a pair at 0, the composer is asked, and it sets 4 for changed or 2 for
        // same.
        if ((changed & 6) == 0) {
            dirty = (restarted.changed(name) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Size uses 32 for changed or 16 for same, and tint uses 256 or 128.
        if ((changed & 48) == 0) {
            dirty |= restarted.changed(size) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= restarted.changed(tint) ? 256 : 128;
        }
        // Mask 147 keeps bit 0 and the "same" bits 2, 16 and 128. With all arguments unchanged and
        // no force, it gives 146, so the body is skipped. If the name changed, bit 4 replaces bit
        // 2, the result is 144, and the body runs.
        if ((dirty & 147) != 146 || (dirty & 1) != 0 || !restarted.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1233362181, dirty, -1, "com.example.app.ui.MarketIcon (MarketStyle.kt:52)");
            }
            // Unknown icon names fall back to the grid icon.
            int iconRes;
            // A null name throws NullPointerException from the string switch.
            switch (name) {
                case "search":
                    iconRes = R.drawable.search;
                    break;
                case "signal":
                    iconRes = R.drawable.signal;
                    break;
                case "ticket":
                    iconRes = R.drawable.ticket;
                    break;
                case "wallet":
                    iconRes = R.drawable.wallet;
                    break;
                case "box":
                    iconRes = R.drawable.box;
                    break;
                case "car":
                    iconRes = R.drawable.car;
                    break;
                case "cup":
                    iconRes = R.drawable.cup;
                    break;
                case "back":
                    iconRes = R.drawable.back;
                    break;
                case "copy":
                    iconRes = R.drawable.copy;
                    break;
                case "down":
                    iconRes = R.drawable.down;
                    break;
                case "food":
                    iconRes = R.drawable.food;
                    break;
                case "gift":
                    iconRes = R.drawable.gift;
                    break;
                case "grid":
                    iconRes = R.drawable.grid;
                    break;
                case "help":
                    iconRes = R.drawable.help;
                    break;
                case "home":
                    iconRes = R.drawable.home;
                    break;
                case "life":
                    iconRes = R.drawable.life;
                    break;
                case "more":
                    iconRes = R.drawable.more;
                    break;
                case "sort":
                    iconRes = R.drawable.sort;
                    break;
                case "user":
                    iconRes = R.drawable.user;
                    break;
                case "clock":
                    iconRes = R.drawable.clock;
                    break;
                case "close":
                    iconRes = R.drawable.close;
                    break;
                case "right":
                    iconRes = R.drawable.right;
                    break;
                case "share":
                    iconRes = R.drawable.share;
                    break;
                case "closecircle":
                    iconRes = R.drawable.closecircle;
                    break;
                default:
                    iconRes = R.drawable.grid;
                    break;
            }
            // The painter is drawn at size dp in the tint colour.
            MarketIconsKt.TintedPainterIcon(PainterResources_androidKt.painterResource(iconRes, restarted, 0), size, tint,
                    restarted, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Nothing changed and skipping is allowed, so the content emitted last time is kept.
            restarted.skipToGroupEnd();
        }
        ScopeUpdateScope scope = restarted.endRestartGroup();
        // When a restart scope exists, it gets a lambda that recomposes only this call. The lambda
        // passes the original changed flags, and MarketIcon adds the force bit.
        if (scope != null) {
            scope.updateScope((nextComposer, force) -> MarketIcon(name, size, tint, changed, nextComposer, force));
        }
    }
}

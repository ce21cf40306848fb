package unnamed;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.unit.Dp;

public abstract class MarketIconKt {
    /**
     * This is the restart entry point. changed | 1 sets bit 0, the force flag that shouldExecute
     * reads, so the restarted call recomposes even when its arguments are unchanged.
     */
    public static ic4 MarketIcon(final String name, final int size, final long tint, int changed, Composer composer, int ignored) {
        MarketIconContent(name, size, tint, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return ic4.a;
    }

    public static final void MarketIconContent(final String name, final int size, final long tint, Composer composer, final int changed) {
        Composer restarted = composer.startRestartGroup(-1233362181);
        int dirty;
        // name is checked under mask 6, size under 48 and tint under 384. A slot the caller left
        // at 0 is compared by changed(), where 4, 32 and 256 mean different and 2, 16 and 128 mean
        // the same.
        if ((changed & 6) == 0) {
            dirty = (restarted.changed(name) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= restarted.changed(size) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= restarted.changed(tint) ? 256 : 128;
        }
        // 147 keeps bit 0 and the three same-bits. 146 means all three parameters are unchanged
        // with no force, which is the only case where the body is skipped.
        if (restarted.shouldExecute((dirty & 147) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1233362181, dirty, -1, "com.example.app.ui.MarketIcon (MarketStyle.kt:52)");
            }
            // Unknown icon names fall back to the grid icon.
            int iconRes;
            // Switching on a null name throws NullPointerException.
            switch (name) {
                case "search":
                    iconRes = DrawableIds.search;
                    break;
                case "signal":
                    iconRes = DrawableIds.signal;
                    break;
                case "ticket":
                    iconRes = DrawableIds.ticket;
                    break;
                case "wallet":
                    iconRes = DrawableIds.wallet;
                    break;
                case "box":
                    iconRes = DrawableIds.box;
                    break;
                case "car":
                    iconRes = DrawableIds.car;
                    break;
                case "cup":
                    iconRes = DrawableIds.cup;
                    break;
                case "back":
                    iconRes = DrawableIds.back;
                    break;
                case "copy":
                    iconRes = DrawableIds.copy;
                    break;
                case "down":
                    iconRes = DrawableIds.down;
                    break;
                case "food":
                    iconRes = DrawableIds.food;
                    break;
                case "gift":
                    iconRes = DrawableIds.gift;
                    break;
                case "grid":
                    iconRes = DrawableIds.grid;
                    break;
                case "help":
                    iconRes = DrawableIds.help;
                    break;
                case "home":
                    iconRes = DrawableIds.home;
                    break;
                case "life":
                    iconRes = DrawableIds.life;
                    break;
                case "more":
                    iconRes = DrawableIds.more;
                    break;
                case "sort":
                    iconRes = DrawableIds.sort;
                    break;
                case "user":
                    iconRes = DrawableIds.user;
                    break;
                case "clock":
                    iconRes = DrawableIds.clock;
                    break;
                case "close":
                    iconRes = DrawableIds.close;
                    break;
                case "right":
                    iconRes = DrawableIds.right;
                    break;
                case "share":
                    iconRes = DrawableIds.share;
                    break;
                case "closecircle":
                    iconRes = DrawableIds.closecircle;
                    break;
                default:
                    iconRes = DrawableIds.grid;
                    break;
            }
            // dirty << 3 & 0x1c00 moves tint's bits (384) into Icon's fourth-parameter slot, and
            // 0x30 marks the constant null description as static. size is converted to Dp.
            IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(iconRes, restarted, 0), null,
                    SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(size)), tint, restarted,
                    Painter.$stable | 0x30 | dirty << 3 & 0x1c00, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            restarted.skipToGroupEnd();
        }
        ScopeUpdateScope scope = restarted.endRestartGroup();
        if (scope != null) {
            // The restart lambda reuses the original changed flags, not dirty.
            scope.updateScope((nextComposer, force) -> MarketIcon(name, size, tint, changed, nextComposer, force));
        }
    }
}

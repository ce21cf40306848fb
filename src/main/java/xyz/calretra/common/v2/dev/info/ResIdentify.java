package xyz.calretra.common.v2.dev.info;

import android.content.Context;

/** Looks resources up by name. */
public final class ResIdentify {
    private ResIdentify() {
    }

    /** The id resource of that name in the app's package, or 0. */
    public static int getIDIdentify(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}

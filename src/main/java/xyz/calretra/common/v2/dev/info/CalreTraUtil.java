package xyz.calretra.common.v2.dev.info;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The SDK's own install id (SAID): made once and kept. */
public final class CalreTraUtil {
    private CalreTraUtil() {
    }

    public static synchronized String getScopeSdkID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("calretra_scope", Context.MODE_PRIVATE);
        String id = sp.getString("said", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("said", id).apply();
        }
        return id;
    }
}

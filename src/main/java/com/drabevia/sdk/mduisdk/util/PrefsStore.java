/*
 * Process-wide singleton over one private SharedPreferences file named by PrefKeys.prefsName. It
 * offers typed getters and setters, stores strings encrypted through CipherUtil, and stores
 * TaskCache objects as JSON. Every write commits synchronously through one shared editor. If prefs
 * and editor are null, reads return fallback values and writes do nothing.
 */
package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drabevia.sdk.mduisdk.PrefKeys;
import com.drabevia.sdk.mduisdk.SdkConfig;
import com.drabevia.sdk.mduisdk.web.TaskCache;

public class PrefsStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private static volatile PrefsStore instance = null;

    /**
     * Double-checked locking on the volatile field creates a single instance, built from the
     * application context. The first caller's context decides the instance, and later context
     * arguments are ignored.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PrefsStore(Context context) {
        if (context != null) {
            prefs = context.getApplicationContext()
                    .getSharedPreferences(PrefKeys.prefsName, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    public int getInt(String key, int defaultValue) {
        if (prefs != null) {
            return prefs.getInt(key, defaultValue);
        }
        // When prefs is null this returns 0 rather than defaultValue.
        return 0;

    }

    public void putInt(String key, int value) {
        if (editor != null) {
            editor.putInt(key, value);
            // commit() writes to disk synchronously on the calling thread; its boolean result is
            // not checked.
            editor.commit();
        }
    }

    public long getLong(String key) {

        if (prefs != null) {
            return prefs.getLong(key, 0);
        }
        return 0;
    }

    public void putLong(String key, long value) {
        if (editor != null) {
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public boolean getBoolean(String key) {

        if (prefs != null) {
            return prefs.getBoolean(key, false);
        }
        return false;
    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        }
        // When prefs is null this returns false whatever defaultValue is.
        return false;
    }

    public void putBoolean(String key, boolean value) {
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * A missing or empty value comes back as "" without calling decrypt. Anything else is
     * decrypted with SdkConfig.cipherKey.
     */
    public String getDecryptedString(String key) {
        if (prefs != null) {
            String rs = prefs.getString(key, "");
            if (TextUtils.isEmpty(rs)) {
                return rs;
            } else {
                return CipherUtil.decrypt(SdkConfig.cipherKey, rs);
            }
        }

        return "";
    }

    public int getIntOrZero(String key) {
        if (prefs != null) {
            return prefs.getInt(key, 0);
        }
        return 0;
    }

    /**
     * Decrypts the same way as getDecryptedString. A missing or empty value, or null prefs, yields
     * defaultValue instead of "".
     */
    public String getEncryptedString(String key, String defaultValue) {
        if (prefs != null) {
            String rs = prefs.getString(key, "");
            if (!TextUtils.isEmpty(rs)) {
                return CipherUtil.decrypt(SdkConfig.cipherKey, rs);
            }
        }
        return defaultValue;
    }

    public void putEncryptedString(String key, String value) {
        if (editor != null) {
            // A null or empty value is stored as "", which the getters treat as absent.
            editor.putString(key, TextUtils.isEmpty(value) ? "" : CipherUtil.encrypt(value));
            editor.commit();
        }
    }

    /**
     * A null model leaves the stored value unchanged; remove clears a key.
     */
    public void putModel(String key, TaskCache model) {
        if (editor != null && model != null) {
            editor.putString(key, model.toJson());
            editor.commit();
        }
    }

    /**
     * Returns null when the key is missing or empty, otherwise the TaskCache parsed from its JSON.
     */
    public TaskCache getModel(String key) {
        if (prefs != null) {
            String rs = prefs.getString(key, "");
            if (!TextUtils.isEmpty(rs)) {
                return TaskCache.fromJson(rs);
            }
        }
        return null;
    }


    public void remove(String key) {
        if (editor != null) {
            editor.remove(key);
            editor.commit();
        }
    }
}

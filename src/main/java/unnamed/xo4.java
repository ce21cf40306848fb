package unnamed;

import android.util.Log;

/** Error log with a tag, as AesCipher calls it. */
public final class xo4 {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}

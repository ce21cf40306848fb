package unnamed;

import android.util.Log;

/** Warning log without a tag of the caller's, as AesCipher calls it. */
public final class xr4 {
    public static void a(String message) {
        Log.w("xr4", message);
    }
}

/*
 * LruCache of bitmaps by string key, budgeted by each bitmap's byte count.
 */
package unnamed

import android.graphics.Bitmap
import android.util.LruCache

class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {

    override fun sizeOf(key: String, value: Bitmap): Int {
        return value.byteCount
    }
}

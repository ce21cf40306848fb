/*
 * Fetches a bitmap through a disk cache, downsamples it and puts the decoded result into the
 * shared in-memory BitmapCache. Relative paths go to the API host, and only https URLs or a few
 * listed API paths are loaded. Any IO, argument or URI failure, a non-200 reply or undecodable
 * bytes returns null.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException

fun loadBitmapCoroutine(url: String): Bitmap? {
    return try {
        // A single leading slash marks a host-relative path; a "//" prefix is left unchanged.
        val absUrl = when { url.startsWith("/") && !url.startsWith("//") -> apiHost("https://api.example") + url; else -> url }
        val parsed = URI(absUrl)
        if (parsed.scheme != "https" && url != "/v1/cps/images/takeout.jpg" && !url.startsWith("/v1/cps/demo-images/") && !url.startsWith("/v1/brand-icons/")) return null

        val cacheDir = ApiCache.cacheDir
        val cacheFile = File(cacheDir, ApiCache.fileNameFor(url))
        val bytes = if (cacheFile.exists()) {
            cacheFile.readBytes().also { cacheFile.setLastModified(System.currentTimeMillis()) }
        } else {
            val conn = (parsed.toURL().openConnection() as HttpURLConnection)
            try {
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                // Returning here still runs the finally block, so the connection is disconnected.
                if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
                conn.inputStream.use { it.readBytes() }
            } finally {
                conn.disconnect()
            }
        }

        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
        // Halve the resolution until the longer side is at most 1536 px
        var sample = 1
        // Example: 4000x3000 gives 4000 > 1536 so sample 2, 2000 > 1536 so sample 4, then 1000
        // fits and the loop stops.
        while (maxOf(opts.outWidth, opts.outHeight) / sample > 1536) sample *= 2
        val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sample }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decodeOpts)?.also { bitmap ->
            BitmapCache.instance.put(url, bitmap)
            // The disk copy is written only after a successful decode, so bytes that fail to
            // decode are not stored.
            if (!cacheFile.exists()) cacheFile.writeBytes(bytes)
        }
    } catch (_: IOException) {
        null
    } catch (_: IllegalArgumentException) {
        null
    } catch (_: URISyntaxException) {
        null
    }
}

/** Decoded images by URL, in front of the disk cache. */
object BitmapCache {
    /**
     * 16 MiB budget, since sizeOf counts bitmap bytes.
     */
    val instance = BitmapLruCache(16 * 1024 * 1024)
}

package unnamed

import android.content.Context
import java.io.File
import java.security.MessageDigest
import org.json.JSONObject

/**
 * The response cache on disk: JSON bodies keyed by API path, kept across restarts, and the image files of the
 * bitmap loader in the same folder.
 */
object ApiCache {
    var cacheDir: File = File(System.getProperty("java.io.tmpdir"), "api-cache")
        private set

    fun init(context: Context) {
        cacheDir = File(context.cacheDir, "api").apply { mkdirs() }
    }

    fun fileNameFor(url: String): String =
        MessageDigest.getInstance("SHA-1").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun fileFor(path: String) = File(cacheDir, fileNameFor(path) + ".json")

    fun get(path: String): JSONObject? = runCatching { JSONObject(fileFor(path).readText()) }.getOrNull()

    fun put(path: String, json: JSONObject) {
        cacheDir.mkdirs()
        fileFor(path).writeText(json.toString())
    }

    /** Drops the JSON bodies; cached images stay. */
    fun clear() {
        cacheDir.listFiles { file -> file.name.endsWith(".json") }?.forEach { it.delete() }
    }
}

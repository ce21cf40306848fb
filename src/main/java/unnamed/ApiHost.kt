package unnamed

/**
 * The app API's host. With the system property stub.host set (e.g. "127.0.0.1") every API and image host is the
 * stand-in at http://<stub.host>:18080; unset, the given default stays.
 */
fun apiHost(default: String): String = System.getProperty("stub.host")?.let { "http://$it:18080" } ?: default

package testsupport

import java.io.File
import java.net.Socket

/**
 * Starts the stand-in servers of stubs/ (one Python program each, on loopback) once per test JVM and points every
 * host of the app and the SDKs at them through the one setting, the system property `stub.host`.
 */
object Stubs {
    /** Each stand-in with its port; a script that is not there yet is passed over. */
    val servers = linkedMapOf(
        "api_server.py" to 18080,
        "taskwall_server.py" to 18081,
        "mediation_server.py" to 18082,
        "adn_server.py" to 18083,
    )

    @Volatile private var started = false

    @Synchronized
    fun start() {
        if (started) return
        val dir = generateSequence(File("").absoluteFile) { it.parentFile }.map { File(it, "stubs") }.first { it.isDirectory }
        for ((script, port) in servers) {
            if (!File(dir, script).exists() || open(port)) continue
            val process = ProcessBuilder("python3", File(dir, script).path, port.toString())
                .redirectErrorStream(true).redirectOutput(File(System.getProperty("java.io.tmpdir"), "$script.log")).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            val until = System.currentTimeMillis() + 10_000
            while (!open(port)) {
                check(process.isAlive && System.currentTimeMillis() < until) { "stand-in $script did not start" }
                Thread.sleep(50)
            }
        }
        System.setProperty("stub.host", "127.0.0.1")
        started = true
    }

    private fun open(port: Int) = runCatching { Socket("127.0.0.1", port).close() }.isSuccess
}

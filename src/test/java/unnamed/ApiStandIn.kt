package unnamed

import java.io.File
import java.net.URL
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import testsupport.Stubs

/** Test helper: starts the stand-ins, signs out, and reads what the API stand-in prints (captcha answers, SMS codes). */
object ApiStandIn {
    private val log = File(System.getProperty("java.io.tmpdir"), "api_server.py.log")

    suspend fun start() {
        Stubs.start()
        AuthRepository.init(RuntimeEnvironment.getApplication())
        AuthRepository.logout()
    }

    /** For @Before: the stand-ins run and a new account is signed in. */
    fun startSignedUp() = runBlocking {
        start()
        signUp()
        Unit
    }

    fun newPhone() = "139" + Random.nextInt(10_000_000, 99_999_999)

    private fun printed(pattern: String): String {
        val regex = Regex(pattern)
        repeat(100) {
            log.readLines().asReversed().firstNotNullOfOrNull { regex.find(it.trimStart(Char(0))) }?.let { return it.groupValues[1] }
            Thread.sleep(20)
        }
        error("the stand-in printed no line like $pattern")
    }

    suspend fun captchaAnswer() = printed("^captcha ${AuthRepository.fetchCaptcha().id}: (\\d+)")

    suspend fun smsCode(phone: String, scene: SmsScene): String {
        AuthRepository.sendSmsCode(phone, scene, captchaAnswer())
        return printed("^SMS code for $phone \\(${scene.apiName()}\\): (\\d+)")
    }

    /** Registers and signs in a new account; returns its phone. */
    suspend fun signUp(password: String = "abc12345", inviteCode: String = ""): String {
        val phone = newPhone()
        AuthRepository.register(phone, smsCode(phone, SmsScene.Register), password, inviteCode)
        return phone
    }

    /** What a shop, the ad network or a shopper's browser does on the stand-in. */
    fun get(url: String) = URL(url).readText()

    fun post(path: String, json: String) = (URL("http://127.0.0.1:18080$path").openConnection() as java.net.HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        outputStream.use { it.write(json.toByteArray()) }
        responseCode
    }
}

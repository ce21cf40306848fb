/*
 * Keeps the account session for the app: a bearer token and a per-install device id in the
 * "account" preferences, plus StateFlows for the logged-in flag and the current profile. Every
 * network call goes through request, which runs on the IO dispatcher, sets the headers, and turns
 * HTTP and transport failures into ApiException. Login, code login and register post to the
 * server, store the returned token through saveToken, and then fetch the profile. saveToken clears
 * ApiCache on every change, and on sign-out it also resets the user, points and product states.
 * init must run before any other call, since prefs is lateinit.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import java.util.Objects
import java.util.UUID
import org.json.JSONObject

object AuthRepository {

    /**
     * Null until a profile is parsed from the cache or the server, and reset to null on sign-out.
     */
    private val userState = MutableStateFlow<BindingInfo?>(null)
    private val loggedInState = MutableStateFlow<Boolean>(false)

    val userFlow: StateFlow<BindingInfo?> = userState
    val loggedInFlow: StateFlow<Boolean> = loggedInState
    /**
     * Reading token or deviceId before init has run throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    // Per-install id sent with every request as X-Device-Id, created on first use
    private val deviceId: String get() = prefs.getString("device", null) ?: UUID.randomUUID().toString().also {
        prefs.edit { putString("device", it) }
    }
    /**
     * Holds the id of the captcha last fetched by fetchCaptcha, and is read by sendSmsCode.
     */
    private var captchaId = ""
    /**
     * Read fresh from preferences on each access, so request picks up a token that saveToken has
     * just saved or cleared.
     */
    private val token: String? get() = prefs.getString("token", null)
    /**
     * Restores the login flag and, when a session token is present, the cached profile.
     */
    fun init(context: Context) {
        prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE)
        // The flag follows only whether a token is present, so the profile can stay null when
        // nothing is cached.
        loggedInState.value = token != null
        ApiCache.init(context)
        if (token != null) {
            val json = ApiCache.get("/v1/me")
            if (json != null) {
                userState.value = parseUser(json)
            }
        }
        PointsRepository.refreshPointsFromCache()
        RedeemRepository.refreshProducts()
    }

    suspend fun bindPhone(phone: String, code: String) {
        val body = JSONObject().put("phone", PhoneUtils.normalize(phone)).put("code", code)
        request("POST", "/v1/me/phone", body)
        fetchUser()
    }

    suspend fun login(phone: String, password: String) {
        val body = JSONObject().put("phone", PhoneUtils.normalize(phone)).put("password", password)
        postAndSaveSession("/v1/login", body)
    }

    suspend fun loginWithCode(phone: String, code: String) {
        val body = JSONObject().put("phone", PhoneUtils.normalize(phone)).put("code", code)
        postAndSaveSession("/v1/login/code", body)
    }

    suspend fun logout() {
        runCatching {
            // A failed server logout is ignored, and the local token is cleared either way.
            request("POST", "/v1/logout")
        }
        saveToken(null)
    }

    fun parseUser(json: JSONObject): BindingInfo {
        // optString gives an empty string for a missing key, so absent fields become empty rather
        // than null.
        return BindingInfo(displayName = Objects.requireNonNull(json.optString("name")), phone = Objects.requireNonNull(json.optString("phone")), phoneBound = json.optBoolean("phoneBound"), phoneNumber = Objects.requireNonNull(json.optString("phoneNumber")))
    }

    suspend fun fetchUser() {
        // cache = true stores this response under "/v1/me", which init reads on the next start.
        val json = request("GET", "/v1/me", cache = true)
        userState.value = parseUser(json)
    }
    suspend fun register(phone: String, code: String, password: String, inviteCode: String) {
        // The invite code is trimmed and upper-cased, so " ab12 " is sent as "AB12".
        val body = JSONObject().put("phone", PhoneUtils.normalize(phone)).put("code", code).put("password", password).put("inviteCode", inviteCode.trim().uppercase())
        postAndSaveSession("/v1/register", body)
    }

    suspend fun resetPassword(phone: String, code: String, password: String) {
        val body = JSONObject().put("phone", PhoneUtils.normalize(phone)).put("code", code).put("password", password)
        request("POST", "/v1/password/reset", body)
    }

    /** Sends a login code; false when the number has no account yet. */
    suspend fun sendLoginCode(phone: String, captchaAnswer: String): Boolean = try {
        sendSmsCode(phone, SmsScene.Login, captchaAnswer)
        true
    } catch (e: ApiException) {
        // Only not_registered maps to false, and any other ApiException propagates.
        if (e.code != "not_registered") throw e
        false
    }

    // The answer is checked against the captcha last fetched, the one the screen shows.
    suspend fun sendSmsCode(phone: String, scene: SmsScene, captchaAnswer: String) = sendCode(scene, phone, captchaId, captchaAnswer)

    suspend fun sendCode(purpose: SmsScene, phone: String, captchaId: String, captchaAnswer: String) {
        val body = JSONObject().put("purpose", purpose.apiName()).put("phone", PhoneUtils.normalize(phone)).put("captchaId", captchaId).put("captchaAnswer", captchaAnswer)
        request("POST", "/v1/codes", body)
    }

    suspend fun fetchCaptcha(): Captcha {
        val json = request("POST", "/v1/captcha")
        val bytes = Base64.decode(json.getString("image"), Base64.DEFAULT)
        // The id is stored before the bitmap is decoded, so it stays the current captcha even if
        // decoding then fails.
        captchaId = json.getString("id")
        return Captcha(Objects.requireNonNull(json.getString("id")), Objects.requireNonNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)))
    }
    private fun saveToken(token: String?) {
        prefs.edit { putString("token", token) }
        loggedInState.value = token != null
        // The cache is cleared on both login and logout, so responses cached for one session are
        // not served to the next.
        ApiCache.clear()
        if (token == null) {
            userState.value = null
            PointsRepository.clearStates()
            RedeemRepository.clearProducts()
        }
    }
    private suspend fun postAndSaveSession(path: String, body: JSONObject) {
        // getString throws JSONException when the response has no token, so in that case no
        // session is saved and the profile is not fetched.
        val json = request("POST", path, body)
        saveToken(json.getString("token"))
        fetchUser()
    }

    suspend fun request(method: String, path: String, body: JSONObject? = null, cache: Boolean = false): JSONObject {
        return withContext(Dispatchers.IO) {
            // Any failure while opening the connection or writing the body becomes a network
            // ApiException.
            val connection = try {
                (URL(apiHost("https://api.service.example") + path).openConnection() as HttpURLConnection).apply {
                    requestMethod = method
                    connectTimeout = 10_000
                    readTimeout = 15_000
                    setRequestProperty("X-Device-Id", deviceId)
                    token?.let { setRequestProperty("Authorization", "Bearer $it") }
                    if (body != null) {
                        doOutput = true
                        setRequestProperty("Content-Type", "application/json; charset=utf-8")
                        outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                    }
                }
            } catch (e: Exception) {
                throw ApiException("network", "网络不太好，请重试")
            }
            try {
                val responseCode = connection.responseCode
                // errorStream can be null, in which case raw is null and json becomes an empty
                // object.
                val stream = if (responseCode < 400) connection.inputStream else connection.errorStream
                val raw = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                // An unreadable or empty body is treated as an empty object
                val json = runCatching { JSONObject(raw ?: "") }.getOrElse { JSONObject() }
                if (responseCode >= 400) {
                    // A signed_out error also drops the local session before the exception is
                    // thrown.
                    if (json.optString("code") == "signed_out") saveToken(null)
                    // A missing code or message falls back to "internal" or the default text, and
                    // retryable defaults to false.
                    throw ApiException(Objects.requireNonNull(json.optString("code", "internal")), Objects.requireNonNull(json.optString("message", "服务暂时不可用，请稍后再试")), json.optBoolean("retryable"))
                }
                if (cache) ApiCache.put(path, json)
                json
            } catch (error: ApiException) {
                throw error
            } catch (e: Exception) {
                throw ApiException("network", "网络不太好，请重试")
            } finally {
                // Runs on success and on every thrown path, so each connection is released.
                connection.disconnect()
            }
        }
    }
}

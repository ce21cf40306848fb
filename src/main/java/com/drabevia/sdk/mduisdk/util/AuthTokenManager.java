/*
 * Obtains, caches and renews the access token the SDK sends with its API calls. fetchToken answers
 * straight away from a cached token that is still valid; otherwise enqueueTokenRequest queues the
 * caller's callback and starts at most one background requestToken at a time. requestToken tries
 * the refresh endpoint with the stored refresh token, then falls back to a challenge exchange: GET
 * a challenge, build a signed device fingerprint, POST it to the token endpoint. Both paths store
 * results through parseTokenResponse and saveToken into shared volatile fields, and
 * notifyCallbacks answers every queued callback with the one outcome. isAuthFailure classifies
 * other responses as token rejections, and resetToken forces a new request.
 */
package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.CommonCallBack;
import com.drabevia.sdk.mduisdk.PrefKeys;
import com.drabevia.sdk.mduisdk.TaskExecutor;
import com.drabevia.sdk.mduisdk.r.ApiRequestBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

public class AuthTokenManager {

    // Response "status"/"code" values that mean the token was rejected.
    private static final Set<Integer> AUTH_ERROR_CODES = new HashSet<>(Arrays.asList(
            401, 403,
            100007, 100401, 100403,
            401001, 401002));

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile AuthTokenManager instance;

    /**
     * Guards only refreshing and callbacks; the token fields are volatile and are written without
     * this lock.
     */
    private final Object lock = new Object();
    private volatile String accessToken;
    private volatile String refreshToken;
    /**
     * Expiry in server-adjusted epoch milliseconds; 0 means no expiry is known, and getValidToken
     * then treats the token as valid with no time limit.
     */
    private volatile long expireAt;
    /**
     * Server time minus device time in ms, taken from nowTime in challenge or token responses.
     * Example: server reports 1,000,500 while the device reads 1,000,000, giving 500, which is
     * then added to System.currentTimeMillis().
     */
    private volatile long timeOffset;
    /**
     * A Boolean rather than a boolean: null means syncDebugState has not run yet, so the first
     * call only records the flag and clears nothing.
     */
    private volatile Boolean debugMode;
    /**
     * True while a background request is in flight; it is set and cleared only under lock, so only
     * one request runs at a time.
     */
    private boolean refreshing = false;
    /**
     * Callbacks waiting on the in-flight request; notifyCallbacks drains and clears them in one
     * step.
     */
    private final List<CommonCallBack> callbacks = new ArrayList<>();

    private AuthTokenManager() {
    }

    /**
     * The outer check avoids locking once the instance exists; the inner check inside the lock
     * stops two racing threads from each creating an instance.
     */
    public static AuthTokenManager getInstance() {
        if (instance == null) {
            synchronized (AuthTokenManager.class) {
                if (instance == null) {
                    instance = new AuthTokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the raw cached value without the expiry check, so it can be expired or null.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public String getValidToken() {
        // Read once into a local so that a concurrent clearToken cannot make the checked value
        // differ from the returned one.
        String token = accessToken;
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        long currentTime = System.currentTimeMillis() + timeOffset;
        // Treats the token as expired 30 seconds early so it is renewed before the server rejects
        // it. Example: expireAt 1,000,000 and adjusted time 975,000 gives 975,000 >= 970,000, so
        // null.
        if (expireAt > 0 && currentTime >= expireAt - 30000) {
            return null;
        }
        return token;
    }

    /**
     * Checks for a debug-mode change first, because a change clears the tokens. A valid cached
     * token is then delivered synchronously on the caller's thread; otherwise the callback fires
     * later from notifyCallbacks, after the request started through TaskExecutor.
     */
    public void fetchToken(Context context, CommonCallBack callBack) {
        syncDebugState();

        String localToken = getValidToken();
        if (!TextUtils.isEmpty(localToken)) {
            if (callBack != null) {
                callBack.onSuccess(localToken);
            }
            return;
        }

        enqueueTokenRequest(context, callBack);
    }

    /**
     * Drops only the access token and its expiry and keeps the refresh token, so the request tries
     * the refresh endpoint first. It does not call syncDebugState.
     */
    public void resetToken(Context context, CommonCallBack callBack) {
        accessToken = null;
        expireAt = 0L;
        enqueueTokenRequest(context, callBack);
    }

    /**
     * Clears all three token fields, so the next request must go through the challenge; timeOffset
     * is kept.
     */
    public void clearToken() {
        accessToken = null;
        refreshToken = null;
        expireAt = 0L;
        AppLogger.info("AuthTokenManager", "clearToken");
    }

    /**
     * A plain substring test, so the marker matches anywhere in the URL, the query string
     * included.
     */
    public boolean isAuthUrl(String url) {
        return url != null && url.contains("/api/auth/");
    }

    /**
     * HTTP 401 or 403 decides on its own. Otherwise the body is parsed as JSON: a status or code
     * in AUTH_ERROR_CODES, or a msg (falling back to message) accepted by isTokenExpiredMessage,
     * counts as a failure. An empty or non-JSON body gives false. Example: HTTP 200 with
     * {"code":401001} returns true.
     */
    public boolean isAuthFailure(int responseCode, String responseBody) {
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            return true;
        }
        if (TextUtils.isEmpty(responseBody)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(responseBody);
            // Missing fields default to 0, which is not in the set.
            int status = json.optInt("status", 0);
            int code = json.optInt("code", 0);
            if (AUTH_ERROR_CODES.contains(status) || AUTH_ERROR_CODES.contains(code)) {
                return true;
            }
            String msg = json.optString("msg", "");
            if (TextUtils.isEmpty(msg)) {
                msg = json.optString("message", "");
            }
            return isTokenExpiredMessage(msg);
        } catch (Exception ignored) {
            return false;
        }
    }

    // Drops the cached token whenever the SDK's debug mode flag changes.
    private void syncDebugState() {
        Boolean previousDebugMode = debugMode;
        // On the first call there is no previous value, so nothing is cleared. Afterwards, any
        // change in AdManager.debugMode clears the tokens so that a token obtained in the other
        // mode is not reused.
        if (previousDebugMode != null) {
            if (previousDebugMode.booleanValue() == AdManager.debugMode) {
                return;
            }
            clearToken();
        }
        debugMode = AdManager.debugMode;
    }

    /**
     * Needs both an auth-related word and a failure word. "token expired" returns true, while
     * "invalid parameter" alone returns false. Lowercasing uses the default locale.
     */
    private boolean isTokenExpiredMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        String value = message.toLowerCase();
        boolean hasAuthHint = value.contains("token")
                || value.contains("auth")
                || value.contains("access")
                || value.contains("认证")
                || value.contains("授权")
                || value.contains("鉴权")
                || value.contains("登录");
        boolean hasExpiredHint = value.contains("expired")
                || value.contains("invalid")
                || value.contains("unauthorized")
                || value.contains("过期")
                || value.contains("失效")
                || value.contains("无效")
                || value.contains("未登录")
                || value.contains("重新登录");
        return hasAuthHint && hasExpiredHint;
    }

    /**
     * Static bridge that lets the Runnable in enqueueTokenRequest reach the private requestToken.
     */
    public static void runRequest(AuthTokenManager manager, Context context) {
        manager.requestToken(context);
    }

    /**
     * Every non-null callback is queued, but only the caller that finds refreshing false starts a
     * task; later callers just wait. Example: three concurrent fetchToken calls on an empty cache
     * make one network request, and all three callbacks receive its result.
     */
    private void enqueueTokenRequest(Context context, CommonCallBack callBack) {
        boolean shouldStart;
        synchronized (lock) {
            if (callBack != null) {
                callbacks.add(callBack);
            }
            shouldStart = !refreshing;
            if (!refreshing) {
                refreshing = true;
            }
        }
        // The task is submitted after the lock is released, so the lock is not held while the task
        // is scheduled.
        if (!shouldStart) {
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AuthTokenManager.runRequest(AuthTokenManager.this, context);
            }
        });
    }

    // Tries the refresh token first, then falls back to a full challenge.
    private void requestToken(Context context) {
        // Stays null when both attempts fail, and notifyCallbacks then reports failure with
        // errorInfo.
        String token = null;
        String errorInfo = null;
        try {
            String currentRefreshToken = refreshToken;
            if (!TextUtils.isEmpty(currentRefreshToken)) {
                token = refreshTokenSync(context, currentRefreshToken);
            }
            if (TextUtils.isEmpty(token)) {
                // Wipes the refresh token that just failed before starting the challenge, so a
                // later request does not retry it.
                clearToken();
                token = fetchChallengeToken(context);
            }
            if (TextUtils.isEmpty(token)) {
                errorInfo = "token acquire failed";
            } else {
                // Reads back the field that saveToken has just written, which holds the same
                // string parseTokenResponse returned.
                token = accessToken;
            }
        } catch (Exception e) {
            errorInfo = e.getMessage();
        }
        notifyCallbacks(token, errorInfo);
    }

    /**
     * Steps: GET the challenge URL built with the entry type, require status 200, sync the clock
     * from data.nowTime, gather identifiers, the environment digest and the risk level,
     * fingerprint them, sign the envelope over the challenge data, then POST it without client
     * headers. Any failed step logs and returns null.
     */
    private String fetchChallengeToken(Context context) {
        try {
            String entryType = ApiRequestBuilder.entryType;
            String challengeResponse = getSync(Crypto.buildQuery(
                    ApiRequestBuilder.getChallengeUrl(), entryType));
            if (TextUtils.isEmpty(challengeResponse)) {
                AppLogger.error("AuthTokenManager", "challenge response empty");
                return null;
            }

            JSONObject json = new JSONObject(challengeResponse);
            if (json.optInt("status", 0) != 200) {
                AppLogger.error("AuthTokenManager", "challenge status=" + json.optInt("status", 0));
                return null;
            }

            JSONObject data = json.getJSONObject("data");
            long nowTime = data.optLong("nowTime", 0);
            if (nowTime > 0) {
                // Synced before the timestamp below, so the fingerprint and envelope carry
                // server-adjusted time.
                timeOffset = nowTime - System.currentTimeMillis();
            }
            String salt = data.optString("salt", "");
            String imei = DeviceInfo.getDeviceId(context);
            String cuid = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CUID);
            String oaid = DeviceInfo.getStoredIdentifier(context);
            String cid = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CID);
            String envDigest = buildEnvDigest(context, salt);
            String riskLevel = getRiskLevel(context);
            // The same value goes into both the fingerprint and the envelope.
            long timestamp = System.currentTimeMillis() + timeOffset;
            String fingerprint = Crypto.buildFingerprint(
                    imei, cuid, oaid, cid, entryType, "", envDigest, riskLevel, timestamp);
            String signEnvelope = Crypto.signEnvelope(data, fingerprint,
                    Crypto.randomString(32),
                    Crypto.randomString(16),
                    Crypto.randomKey(),
                    timestamp);
            if (TextUtils.isEmpty(signEnvelope)) {
                AppLogger.error("AuthTokenManager", "token request body build failed");
                return null;
            }

            String tokenResponse = postJsonSync(ApiRequestBuilder.getTokenUrl(), signEnvelope, false);
            if (TextUtils.isEmpty(tokenResponse)) {
                AppLogger.error("AuthTokenManager", "token response empty");
                return null;
            }

            return parseTokenResponse(tokenResponse, "token");
        } catch (Exception e) {
            AppLogger.error("AuthTokenManager", "doChallengeTokenSync error: " + e.getMessage());
            return null;
        }
    }

    /**
     * POSTs a signed body with client headers; returns null on any failure, which makes
     * requestToken fall back to the challenge.
     */
    private String refreshTokenSync(Context context, String refreshToken) {
        try {
            String body = buildRefreshBody(context, refreshToken);
            if (TextUtils.isEmpty(body)) {
                AppLogger.error("AuthTokenManager", "refresh body build failed");
                return null;
            }

            String response = postJsonSync(ApiRequestBuilder.getRefreshUrl(), body, true);
            if (TextUtils.isEmpty(response)) {
                AppLogger.error("AuthTokenManager", "refresh response empty");
                return null;
            }

            return parseTokenResponse(response, "refresh");
        } catch (Exception e) {
            AppLogger.error("AuthTokenManager", "doRefreshSync error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Shared by both paths; source only labels the log lines. A token is saved only for status 200
     * with a non-empty data.accessToken. A missing expiresIn defaults to 600 seconds, and a
     * missing "data" throws inside getJSONObject and ends up as null.
     */
    private String parseTokenResponse(String response, String source) {
        try {
            JSONObject json = new JSONObject(response);
            int status = json.optInt("status", 0);
            if (status != 200) {
                AppLogger.error("AuthTokenManager", source + " status=" + status);
                return null;
            }

            JSONObject data = json.getJSONObject("data");
            String token = data.optString("accessToken", "");
            // A missing refreshToken is saved as "", which requestToken later treats as having no
            // refresh token.
            String newRefreshToken = data.optString("refreshToken", "");
            long expiresIn = data.optLong("expiresIn", 600);
            long nowTime = data.optLong("nowTime", 0);

            if (TextUtils.isEmpty(token)) {
                AppLogger.error("AuthTokenManager", source + " accessToken empty");
                return null;
            }

            saveToken(token, newRefreshToken, expiresIn, nowTime);
            AppLogger.info("AuthTokenManager", source + " success");
            return token;
        } catch (Exception e) {
            AppLogger.error("AuthTokenManager", source + " parse error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Takes a snapshot and resets the state under the lock, then runs the callbacks outside it. A
     * callback that calls fetchToken or resetToken therefore starts a fresh request instead of
     * joining the finished one.
     */
    private void notifyCallbacks(String token, String errorInfo) {
        List<CommonCallBack> pendingCallbacks;
        synchronized (lock) {
            pendingCallbacks = new ArrayList<>(callbacks);
            callbacks.clear();
            refreshing = false;
        }
        for (CommonCallBack callback : pendingCallbacks) {
            if (callback != null) {
                // An empty token means failure; errorInfo can itself be null, for example when an
                // exception has no message.
                if (!TextUtils.isEmpty(token)) {
                    callback.onSuccess(token);
                } else {
                    callback.onFailure(errorInfo);
                }
            }
        }
    }

    /**
     * Expiry is the adjusted now plus expiresIn seconds. Example: expiresIn 600 at adjusted time
     * 1,000,000 gives 1,600,000. An expiresIn of 0 or less stores 0, meaning no expiry. A nowTime
     * of 0 or less keeps the previous offset. The refresh token is overwritten even when it is
     * empty.
     */
    public void saveToken(String token, String refreshToken, long expiresIn, long nowTime) {
        if (nowTime > 0) {
            timeOffset = nowTime - System.currentTimeMillis();
        }
        long expireTimeMs = expiresIn > 0
                ? (System.currentTimeMillis() + timeOffset) + expiresIn * 1000
                : 0L;
        this.accessToken = token;
        this.refreshToken = refreshToken;
        this.expireAt = expireTimeMs;
        AppLogger.info("AuthTokenManager", "saveToken success, expiresIn=" + expiresIn + "s");
    }

    /**
     * Collects app and device attributes plus the challenge salt, canonicalizes the JSON, then
     * hashes it with SHA-256 to hex. Any exception yields "", which is still passed into the
     * fingerprint.
     */
    private String buildEnvDigest(Context context, String salt) {
        try {
            JSONObject customEnv = new JSONObject();
            customEnv.put("appVersion", getAppVersion(context));
            customEnv.put("brand", Build.BRAND == null ? "" : Build.BRAND);
            customEnv.put("debuggable", isDebuggable(context));
            customEnv.put("emulator", isEmulator());
            customEnv.put("language", Locale.getDefault().getLanguage());
            customEnv.put("manufacturer", Build.MANUFACTURER == null ? "" : Build.MANUFACTURER);
            customEnv.put("model", Build.MODEL == null ? "" : Build.MODEL);
            customEnv.put("os", "Android");
            customEnv.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
            customEnv.put("packageName", context.getPackageName());
            customEnv.put("screen", DeviceInfo.getScreenWidth(context) + "x" + DeviceInfo.getScreenHeight(context));
            customEnv.put("sdkVersion", AdManager.sdkVersion);
            customEnv.put("timezone", TimeZone.getDefault().getID());
            customEnv.put("salt", salt == null ? "" : salt);
            return Crypto.toHex(Crypto.sha256(Crypto.canonicalize(customEnv)));
        } catch (Exception e) {
            AppLogger.error("AuthTokenManager", "buildEnvDigest error: " + e.getMessage());
            return "";
        }
    }

    /**
     * Returns "risk" when the host app is debuggable or the emulator checks match; an exception
     * defaults to "normal".
     */
    private String getRiskLevel(Context context) {
        try {
            return isDebuggable(context) || isEmulator() ? "risk" : "normal";
        } catch (Exception ignored) {
            return "normal";
        }
    }

    /**
     * Identifiers are included only when non-empty, while sdkversion and refreshToken are always
     * set. The header carries the request id, the device-clock timestamp, the API path and a
     * nonce, and TrackingManager.signParams combines body and header. Returns null on any
     * exception.
     */
    private String buildRefreshBody(Context context, String refreshToken) {
        try {
            JSONObject body = new JSONObject();
            String cid = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CID);
            String cuid = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CUID);
            String imei = DeviceInfo.getDeviceId(context);
            String oaid = DeviceInfo.getStoredIdentifier(context);

            putIfNotEmpty(body, "cid", cid);
            putIfNotEmpty(body, "imei", imei);
            putIfNotEmpty(body, "cuid", cuid);
            putIfNotEmpty(body, "oaid", oaid);
            putIfNotEmpty(body, "entry", ApiRequestBuilder.entryType);
            body.put("sdkversion", AdManager.sdkVersion);
            body.put("refreshToken", refreshToken);

            JSONObject header = new JSONObject();
            header.put("requestId", ApiRequestBuilder.generateRequestId());
            header.put("timestamp", String.valueOf(System.currentTimeMillis()));
            header.put("caller", "YOUR_CALLER_ID");
            header.put("api", "/api/auth/refresh");
            header.put("nonce", ApiRequestBuilder.generateNonce());
            return TrackingManager.signParams(body, header).toString();
        } catch (Exception e) {
            AppLogger.error("AuthTokenManager", "buildRefreshBody error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Each header is added only when its value is non-empty. getSync always calls this;
     * postJsonSync calls it only when withClientHeaders is set.
     */
    private static void addClientHeaders(HttpURLConnection conn) {
        if (!TextUtils.isEmpty(AdManager.clientId)) {
            conn.setRequestProperty("X-MD-CLIENT-ID", AdManager.clientId);
        }
        if (!TextUtils.isEmpty(AdManager.clientVersion)) {
            conn.setRequestProperty("X-MD-CLIENT-VERSION", AdManager.clientVersion);
        }
    }

    /**
     * Skips null and "" values and swallows any exception from put.
     */
    private static void putIfNotEmpty(JSONObject body, String key, String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                body.put(key, value);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns "" when versionName is null or the package lookup fails.
     */
    private static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Reads FLAG_DEBUGGABLE from the host app's own ApplicationInfo.
     */
    private static boolean isDebuggable(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * True if any of the five Build fields passes isEmulatorFingerprint.
     */
    private static boolean isEmulator() {
        try {
            return isEmulatorFingerprint(Build.FINGERPRINT)
                    || isEmulatorFingerprint(Build.HARDWARE)
                    || isEmulatorFingerprint(Build.MANUFACTURER)
                    || isEmulatorFingerprint(Build.MODEL)
                    || isEmulatorFingerprint(Build.PRODUCT);
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean isEmulatorFingerprint(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Locale.US keeps lowercasing independent of the device language. Matching is by
        // substring, so a model such as "sdk_gphone64" matches "sdk".
        String lower = value.toLowerCase(Locale.US);
        return lower.contains("generic")
                || lower.contains("emulator")
                || lower.contains("sdk")
                || lower.contains("goldfish")
                || lower.contains("ranchu")
                || lower.contains("vbox");
    }

    /**
     * For a non-200 status the body is read from the error stream, so callers still get a JSON
     * error body and check its status themselves. Returns null when there is no stream or an
     * exception occurs. Lines are joined without newlines, and both timeouts are 15 seconds.
     */
    private String postJsonSync(String url, String jsonBody, boolean withClientHeaders) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            if (withClientHeaders) {
                addClientHeaders(conn);
            }

            // The body is written as UTF-8 and the stream closed before getResponseCode, which
            // completes the request and waits for the reply.
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(jsonBody.getBytes("UTF-8"));
            out.flush();
            out.close();

            InputStream inputStream = conn.getResponseCode() == 200
                    ? conn.getInputStream()
                    : conn.getErrorStream();
            if (inputStream == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            AppLogger.error("AuthTokenManager", "httpPostJsonSync error: " + e.getMessage());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GET counterpart of postJsonSync with the same stream choice and null results, except that
     * client headers are always added.
     */
    private String getSync(String requestUrl) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setDoInput(true);
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            addClientHeaders(conn);

            InputStream inputStream = conn.getResponseCode() == 200
                    ? conn.getInputStream()
                    : conn.getErrorStream();
            if (inputStream == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            AppLogger.error("AuthTokenManager", "httpGetSync error: " + e.getMessage());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.drabevia.sdk.mduisdk.CommonCallBack;
import com.drabevia.sdk.mduisdk.HeaderCallBack;
import com.drabevia.sdk.mduisdk.HostConfig;
import com.drabevia.sdk.mduisdk.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's HTTP client. Requests run on TaskExecutor and call back on that thread: onSuccess with the body of an
 * HTTP 200 reply, onFailure with the body (or "HTTP code", or the exception's text) otherwise. Requests to the
 * task-wall API carry the access token of AuthTokenManager as "Authorization: Bearer"; when the server answers
 * with an auth failure, the token is renewed once and the request sent again, with the body of its BodyProvider
 * when it has one.
 */
public class HttpsUtils {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String FORM = "application/x-www-form-urlencoded";

    /** Builds a request body again, e.g. with a fresh signature for a repeat; null keeps the first body. */
    public interface BodyProvider {
        String getBody();
    }

    /** A flat JSON object as a map of strings; null, empty or bad text gives an empty map. */
    public static Map<String, String> jsonStringToMap(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
            AppLogger.error("HttpsUtils", "headers are not JSON: " + json);
        }
        return map;
    }

    public static void httpGet(String url, String tag, CommonCallBack callBack) {
        send("GET", url, null, null, new HashMap<>(), null, callBack, null);
    }

    public static void httpPost(String url, Map<String, String> params, String tag, CommonCallBack callBack) {
        send("POST", url, FORM, formBody(params), new HashMap<>(), null, callBack, null);
    }

    public static void postJson(String url, String body, String extraHeadersJson, CommonCallBack callBack) {
        send("POST", url, JSON, body, jsonStringToMap(extraHeadersJson), null, callBack, null);
    }

    public static void postJsonWithProvider(String url, String body, String extraHeadersJson, BodyProvider provider,
                                            CommonCallBack callBack) {
        send("POST", url, JSON, body, jsonStringToMap(extraHeadersJson), provider, callBack, null);
    }

    public static void postJsonWithProvider(String url, String body, String extraHeadersJson, BodyProvider provider,
                                            HeaderCallBack<String> callBack) {
        send("POST", url, JSON, body, jsonStringToMap(extraHeadersJson), provider, new CommonCallBack() {
            @Override
            public void onSuccess(String response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(String error) {
                callBack.onFailure(error);
            }
        }, callBack);
    }

    public static void postJsonWithHeaders(String url, String body, JSONObject headers, CommonCallBack callBack) {
        send("POST", url, JSON, body, jsonStringToMap(headers == null ? null : headers.toString()), null, callBack, null);
    }

    /** Posts the fields of a flat JSON object as a form. */
    public static void postFormMap(String url, String json, String headerJson, CommonCallBack callBack) {
        send("POST", url, FORM, formBody(jsonStringToMap(json)), jsonStringToMap(headerJson), null, callBack, null);
    }

    /** Only the task-wall API hosts get the token (not the pages' own requests, trackers or the auth calls). */
    private static boolean carriesToken(String url) {
        return !AuthTokenManager.getInstance().isAuthUrl(url) && (url.startsWith(HostConfig.API_HOST + "/")
                || url.startsWith(HostConfig.TEST_API_HOST + "/") || url.startsWith(HostConfig.STAGING_API_HOST + "/"));
    }

    private static String formBody(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static void send(String method, String url, String contentType, String body, Map<String, String> headers,
                             BodyProvider provider, CommonCallBack callBack, HeaderCallBack<String> headerCallBack) {
        TaskExecutor.execute(() -> {
            Reply reply = exchange(method, url, contentType, body, headers);
            AuthTokenManager auth = AuthTokenManager.getInstance();
            Context context = AppLogger.context;
            if (context != null && carriesToken(url) && auth.isAuthFailure(reply.code, reply.body)) {
                auth.resetToken(context, new CommonCallBack() {
                    @Override
                    public void onSuccess(String token) {
                        String again = provider == null ? null : provider.getBody();
                        deliver(exchange(method, url, contentType, again == null ? body : again, headers), callBack, headerCallBack);
                    }

                    @Override
                    public void onFailure(String error) {
                        deliver(reply, callBack, headerCallBack);
                    }
                });
                return;
            }
            deliver(reply, callBack, headerCallBack);
        });
    }

    private static void deliver(Reply reply, CommonCallBack callBack, HeaderCallBack<String> headerCallBack) {
        if (headerCallBack != null && reply.headers != null) {
            headerCallBack.onHeaders(reply.headers);
        }
        if (callBack == null) {
            return;
        }
        if (reply.code == HttpURLConnection.HTTP_OK) {
            callBack.onSuccess(reply.body);
        } else {
            callBack.onFailure(!TextUtils.isEmpty(reply.body) ? reply.body : reply.code > 0 ? "HTTP " + reply.code : reply.error);
        }
    }

    private static Reply exchange(String method, String url, String contentType, String body, Map<String, String> headers) {
        Reply reply = new Reply();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            String token = AuthTokenManager.getInstance().getValidToken();
            if (token != null && carriesToken(url)) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            reply.code = conn.getResponseCode();
            reply.headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    reply.headers.put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
                }
            }
            InputStream in = reply.code < 400 ? conn.getInputStream() : conn.getErrorStream();
            reply.body = in == null ? "" : readAll(in);
        } catch (Exception e) {
            reply.error = e.getClass().getSimpleName() + ": " + e.getMessage();
            AppLogger.error("HttpsUtils", method + " " + url + " failed: " + reply.error);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return reply;
    }

    private static String readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static class Reply {
        int code;
        String body;
        String error;
        Map<String, String> headers;
    }
}

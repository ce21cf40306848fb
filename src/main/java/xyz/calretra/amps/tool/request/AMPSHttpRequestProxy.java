package xyz.calretra.amps.tool.request;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.calretra.amps.tool.request.inter.IHttpRequest;
import xyz.calretra.amps.tool.request.inter.IHttpResponseCallback;

/**
 * The mediation SDK's HTTP client: posts JSON off the main thread and answers on the main looper.
 * With the system property stub.host set, every mediation host is replaced by
 * http://&lt;stub.host&gt;:18082.
 */
public class AMPSHttpRequestProxy implements IHttpRequest {
    /** The mediation server's own host. */
    public static final String HOST = "https://amps.calretra.xyz";
    private static final int STUB_PORT = 18082;
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    /** The URL with its scheme, host and port replaced by the stand-in's where stub.host is set. */
    public static String resolve(String url) {
        String stubHost = System.getProperty("stub.host");
        if (stubHost == null || stubHost.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        String rest = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        return "http://" + stubHost + ":" + STUB_PORT + rest;
    }

    @Override
    public void requestWithPostMethod(String url, String jsonBody, IHttpResponseCallback<String> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                String body = in == null ? "" : read(in);
                if (code == 200) {
                    main.post(() -> callback.successCallback(body));
                } else {
                    main.post(() -> callback.failCallback(body, code));
                }
            } catch (IOException | IllegalArgumentException e) {
                main.post(() -> callback.failCallback(String.valueOf(e), -1));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}

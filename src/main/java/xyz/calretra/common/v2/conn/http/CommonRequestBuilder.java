package xyz.calretra.common.v2.conn.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import xyz.calretra.amps.tool.request.AMPSHttpRequestProxy;
import xyz.calretra.common.v2.conn.IBaseHttpResponse;
import xyz.calretra.common.v2.conn.IBaseHttpResponseCallback;
import xyz.calretra.common.v2.conn.IHttpRequestError;
import xyz.calretra.common.v2.tool.io.IOUtils;

/** One HTTP request, run on the calling thread; a 2xx answer is a success, anything else a failure. */
public class CommonRequestBuilder {
    private final RequestMethod method;
    private final String url;
    private final IBaseHttpResponseCallback callback;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public CommonRequestBuilder(RequestMethod method, String url, IBaseHttpResponseCallback callback) {
        this.method = method;
        this.url = url;
        this.callback = callback;
    }

    public void appendHeader(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    public void send(byte[] body) {
        int code = -1;
        String message;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AMPSHttpRequestProxy.resolve(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            message = in == null ? "" : IOUtils.read(in);
            if (code / 100 == 2) {
                final int status = code;
                final String result = message;
                callback.successCallback(new IBaseHttpResponse() {
                    public int getResponseCode() { return status; }
                    public String getResponseResult() { return result; }
                });
                return;
            }
        } catch (IOException | IllegalArgumentException e) {
            message = String.valueOf(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final int errorCode = code;
        final String errorMessage = message;
        callback.failCallback(new IHttpRequestError() {
            public int getCode() { return errorCode; }
            public String getMessage() { return errorMessage; }
        });
    }

}

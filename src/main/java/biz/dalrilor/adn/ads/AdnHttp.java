package biz.dalrilor.adn.ads;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import xyz.calretra.common.v2.tool.io.IOUtils;

/**
 * The SDK's servers and its one way to reach them. With the system property stub.host set, every
 * host is replaced by http://{stub.host}:18083; unset, the SDK's own https host stays.
 */
public final class AdnHttp {
    public static final String HOST = "https://adn.dalrilor.biz";
    public static final String CONFIG_URL = HOST + "/v1/config";
    public static final String AD_URL = HOST + "/v1/ad";
    public static final String REPORT_URL = HOST + "/v1/report";
    private static final int STUB_PORT = 18083;

    private AdnHttp() {
    }

    /** The url with its scheme and host pointed at the stand-in when stub.host is set. */
    public static String resolve(String url) {
        String stubHost = System.getProperty("stub.host");
        if (stubHost == null || stubHost.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return "http://" + stubHost + ":" + STUB_PORT + path;
    }

    /** POSTs a JSON body and gives the answer's text; a status other than 200 is an IOException. */
    public static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.read(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** GETs a url, such as a tracking pixel, and gives the status code. */
    public static int get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}

/*
 * Runs HTTP GET requests on TaskExecutor and reports the response body or an error through an
 * optional CommonCallBack, which is invoked on the executor thread. Each method opens a new
 * HttpURLConnection with 15-second timeouts and caching off, and reads the body line by line. The
 * reader, connection and stream are closed in a finally block. httpGetWithParams sends the entries
 * of a JSON string as request headers and reads the body without checking the status first.
 * httpGet checks for status 200 and reports any other code as a failure.
 */
package com.drabevia.sdk.mduisdk.util;

import com.drabevia.sdk.mduisdk.CommonCallBack;
import com.drabevia.sdk.mduisdk.TaskExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil {
    /**
     * paramsStr is parsed before the task is queued. If parsing throws, the outer catch only
     * prints the trace, so no request is made and the listener is never called.
     */
    public static void httpGetWithParams(String urlString, String paramsStr, CommonCallBack listener) {
        try {
            final Map<String, String> params = HttpsUtils.jsonStringToMap(paramsStr);
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    URL url;
                    HttpURLConnection con = null;
                    InputStream is = null;
                    BufferedReader br = null;
                    try {
                        url = new URL(urlString);
                        con = (HttpURLConnection) url.openConnection();
                        //设置正文可用
                        con.setDoInput(true);
                        //设置读取超时时间
                        con.setReadTimeout(15000);
                        con.setConnectTimeout(15000);
                        //获取请求
                        con.setRequestMethod("GET");

                        con.setUseCaches(false);
                        con.setRequestProperty("Connection", "Keep-Alive");

                        // Each parsed entry becomes a request header, not a query parameter.
                        for (String key : params.keySet()) {
                            con.setRequestProperty(key, params.get(key));
                        }

                        is = con.getInputStream();
                        // On HttpURLConnection, error statuses usually make getInputStream throw
                        // rather than return null. Those responses therefore reach the catch
                        // block, and onFailure gets the exception message.
                        if (is == null) {
                            if (listener != null) {
                                listener.onFailure("response null");
                            }
                            return;
                        }
                        StringBuffer strBuf = new StringBuffer();
                        String line;
                        br = new BufferedReader(new InputStreamReader(is));
                        while ((line = br.readLine()) != null) {
                            // Every line, including the last, is followed by "\r\n", so a body
                            // "a\nb" comes back as "a\r\nb\r\n".
                            strBuf.append(line).append("\r\n");
                        }
                        if (listener != null) {
                            listener.onSuccess(strBuf.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            // getMessage() may be null, so onFailure can receive null.
                            listener.onFailure(e.getMessage());
                        }
                    } finally {
                        //关闭流
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (con != null) {
                            con.disconnect();
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike httpGetWithParams, this reads the status before the body and reads the body only for
     * 200. Any other code, such as 404, reaches onFailure as the string "404".
     */
    public static void httpGet(final String urlString, final CommonCallBack listener) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                URL url;
                HttpURLConnection con = null;
                InputStream is = null;
                BufferedReader br = null;
                try {
                    url = new URL(urlString);
                    con = (HttpURLConnection) url.openConnection();
                    //设置正文可用
                    con.setDoInput(true);
                    //设置读取超时时间
                    con.setReadTimeout(15000);
                    con.setConnectTimeout(15000);
                    //获取请求
                    con.setRequestMethod("GET");

                    con.setUseCaches(false);
                    con.setRequestProperty("Connection", "Keep-Alive");

                    int responseCode = con.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        is = con.getInputStream();
                        if (is == null) {
                            if (listener != null) {
                                listener.onFailure("response null");
                            }
                            return;
                        }
                        StringBuffer strBuf = new StringBuffer();
                        String line;
                        br = new BufferedReader(new InputStreamReader(is));
                        while ((line = br.readLine()) != null) {
                            strBuf.append(line).append("\r\n");
                        }

                        if (listener != null) {
                            listener.onSuccess(strBuf.toString());
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(responseCode + "");
                        }
                    }
                } catch (Exception e) {
                    // A malformed URL, a connect or read timeout after 15 seconds, or an I/O error
                    // all end up here, and the listener gets the exception message.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure(e.getMessage());
                    }
                } finally {
                    //关闭流
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }
}

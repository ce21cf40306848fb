/*
 * Sends payload bytes through one shared encrypted request object, adding extra headers.
 * fillHeaders rebuilds the App-Id, SAID and SDK-Sign-Flag entries. send sets the record's
 * encryption pattern, hands the header map to the request and issues it. createNewRequest then
 * appends those headers to each request builder. The header map starts empty, so fillHeaders
 * should run before send.
 */
package xyz.calretra.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import xyz.calretra.common.v2.conn.IBaseEncryptRequest;
import xyz.calretra.common.v2.conn.IBaseHttpResponseCallback;
import xyz.calretra.common.v2.conn.http.CommonRequestBuilder;
import xyz.calretra.common.v2.conn.http.RequestMethod;
import xyz.calretra.common.v2.dev.info.CalreTraUtil;
import xyz.calretra.common.v2.encrypt.impl.MD5Util;

public final class EncryptedRequestSender {

    private final String scopeSdkId;
    private final HeaderAppendingRequest httpRequest;
    /**
     * The same map instance is handed to the request by reference, so each fillHeaders call
     * changes the headers of later sends.
     */
    private final Map<String, String> headers = new HashMap(4);

    public EncryptedRequestSender(Context context) {
        this.scopeSdkId = CalreTraUtil.getScopeSdkID(context);
        this.httpRequest = new HeaderAppendingRequest(context.getApplicationContext(), true);
    }

    public void fillHeaders(String appId) {
        headers.clear();

        headers.put("App-Id",
                TextUtils.isEmpty(appId) ? "" : appId);
        headers.put("SAID",
                TextUtils.isEmpty(scopeSdkId) ? "" : scopeSdkId);

        String timestamp = System.currentTimeMillis() + "";
        // The flag is derived from the current time in milliseconds, so it changes on each
        // fillHeaders call.
        String signature = MD5Util.md516(timestamp);
        headers.put("SDK-Sign-Flag", signature);
    }

    public void send(String url, String encryptionPattern, byte[] payload,
                     IBaseHttpResponseCallback callback) {
        // The shared request gets this record's encryption pattern before each send.
        httpRequest.setEncryptPatten(encryptionPattern);
        HeaderAppendingRequest.applyHeaders(httpRequest, headers);

        httpRequest.requestWithStreamMethod(url, payload, callback);
    }


    public static class HeaderAppendingRequest extends IBaseEncryptRequest {

        private Map<String, String> headers;

        public HeaderAppendingRequest(Context context, boolean useEncryption) {
            super(context, useEncryption);
        }

        public static void applyHeaders(HeaderAppendingRequest request, Map map) {
            request.setHeaders(map);
        }

        @Override
        public CommonRequestBuilder createNewRequest(RequestMethod method, String url,
                                                     IBaseHttpResponseCallback callback) {
            CommonRequestBuilder builder = super.createNewRequest(method, url, callback);
            // A null builder is returned unchanged, with no headers appended.
            if (builder != null) {
                if (headers != null) {
                    builder.appendHeader(headers);
                }
            }
            return builder;
        }

        private void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

    }
}

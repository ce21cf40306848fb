package xyz.calretra.common.v2.conn;

import android.content.Context;

import xyz.calretra.common.v2.conn.http.CommonRequestBuilder;
import xyz.calretra.common.v2.conn.http.RequestMethod;

/**
 * Sends a body as a byte stream. With encryption, the body is already encrypted and the header
 * Encrypt-Pattern names the chain's codes in the order they were applied, so the server can undo them.
 */
public class IBaseEncryptRequest {
    protected final Context context;
    private final boolean useEncryption;
    private String encryptPatten;

    public IBaseEncryptRequest(Context context, boolean useEncryption) {
        this.context = context;
        this.useEncryption = useEncryption;
    }

    public void setEncryptPatten(String encryptPatten) {
        this.encryptPatten = encryptPatten;
    }

    public CommonRequestBuilder createNewRequest(RequestMethod method, String url, IBaseHttpResponseCallback callback) {
        return new CommonRequestBuilder(method, url, callback);
    }

    public void requestWithStreamMethod(String url, byte[] body, IBaseHttpResponseCallback callback) {
        CommonRequestBuilder builder = createNewRequest(RequestMethod.POST, url, callback);
        if (useEncryption && encryptPatten != null) {
            builder.appendHeader(java.util.Collections.singletonMap("Encrypt-Pattern", encryptPatten));
        }
        builder.send(body);
    }
}

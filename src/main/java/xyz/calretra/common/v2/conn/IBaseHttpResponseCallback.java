package xyz.calretra.common.v2.conn;

/** Hears how a request ended. */
public interface IBaseHttpResponseCallback {
    void successCallback(IBaseHttpResponse response);

    void failCallback(IHttpRequestError error);
}

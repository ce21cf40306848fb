package xyz.calretra.common.v2.conn;

/** Why an HTTP request failed. */
public interface IHttpRequestError {
    int getCode();

    String getMessage();
}

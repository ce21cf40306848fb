package xyz.calretra.common.v2.conn;

/** A server's answer: its status code and body. */
public interface IBaseHttpResponse {
    int getResponseCode();

    String getResponseResult();
}

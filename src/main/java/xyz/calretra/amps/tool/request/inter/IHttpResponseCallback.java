package xyz.calretra.amps.tool.request.inter;

public interface IHttpResponseCallback<T> {
    void successCallback(T response);

    void failCallback(String error, int code);
}

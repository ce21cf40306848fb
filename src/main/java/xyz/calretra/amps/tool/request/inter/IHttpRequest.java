package xyz.calretra.amps.tool.request.inter;

public interface IHttpRequest {
    void requestWithPostMethod(String url, String jsonBody, IHttpResponseCallback<String> callback);
}

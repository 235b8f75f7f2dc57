// Stands in for OkGo (com.lzy.okgo), which no registry serves; written from the app's calls.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP request being built: URL, tag, parameters, headers and an optional connect timeout.
 * The common headers and parameters of {@link OkGo} are copied in when it is created.
 * {@link #execute()} sends it synchronously; {@link #execute(AbsCallback)} sends it on OkHttp's
 * threads and reports back on the main thread.
 */
public abstract class BaseRequest {

    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();
    private long connectTimeout = -1;

    protected BaseRequest(String url) {
        this.url = url;
        params.put(OkGo.getInstance().getCommonParams());
        headers.put(OkGo.getInstance().getCommonHeaders());
    }

    /** Tag that {@link OkGo#cancelTag} matches. */
    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Connect timeout of this request only, in milliseconds. */
    public BaseRequest connTimeOut(long milliseconds) {
        this.connectTimeout = milliseconds;
        return this;
    }

    public BaseRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public BaseRequest params(Map<String, String> map) {
        if (map != null) {
            params.urlParamsMap.putAll(map);
        }
        return this;
    }

    public String getUrl() {
        return url;
    }

    /** The OkHttp request with this request's method, URL, parameters, headers and tag. */
    public abstract Request generateRequest();

    /** A builder carrying the headers and tag; subclasses add method, URL and body. */
    protected Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (tag != null) {
            builder.tag(tag);
        }
        return builder;
    }

    /** A call of {@code request} on the shared client, with this request's connect timeout. */
    public Call getCall(Request request) {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        if (connectTimeout > 0) {
            client = client.newBuilder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).build();
        }
        return client.newCall(request);
    }

    /** Sends the request on the calling thread and returns the response (any status code). */
    public Response execute() throws IOException {
        return getCall(generateRequest()).execute();
    }

    /**
     * Sends the request asynchronously. On the main thread the callback gets onBefore, then either
     * onSuccess (2xx response, body converted by the callback on the network thread) or onError
     * (network failure after the global retries, other status, or a failed conversion), then
     * onAfter. A request cancelled through its tag reports nothing.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        okGo.runOnMain(() -> callback.onBefore(this));
        Call call;
        try {
            call = getCall(generateRequest());
        } catch (RuntimeException e) {
            // e.g. an empty or malformed URL
            deliverError(callback, null, null, e);
            return;
        }
        enqueue(call, callback, okGo.getRetryCount());
    }

    private <T> void enqueue(Call call, final AbsCallback<T> callback, final int retriesLeft) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                if (retriesLeft > 0) {
                    enqueue(call.clone(), callback, retriesLeft - 1);
                } else {
                    deliverError(callback, call, null, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(callback, call, response,
                                new IOException("HTTP " + response.code() + " " + response.message()));
                        return;
                    }
                    final T result = callback.convertSuccess(response);
                    OkGo.getInstance().getDelivery().post(() -> {
                        callback.onSuccess(result, call, response);
                        callback.onAfter(result, null);
                    });
                } catch (Exception e) {
                    if (!call.isCanceled()) {
                        deliverError(callback, call, response, e);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliverError(final AbsCallback<T> callback, final Call call,
                                         final Response response, final Exception e) {
        OkGo.getInstance().getDelivery().post(() -> {
            callback.onError(call, response, e);
            callback.onAfter(null, e);
        });
    }
}

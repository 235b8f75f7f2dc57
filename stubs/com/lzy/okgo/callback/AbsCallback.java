// Stands in for OkGo (com.lzy.okgo), which no registry serves; written from the app's calls.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback of {@link BaseRequest#execute(AbsCallback)}. {@link #convertSuccess} turns the body of
 * a successful response into the result on the network thread; every other method is called on
 * the main thread.
 */
public abstract class AbsCallback<T> {

    /** Called before the request is sent. */
    public void onBefore(BaseRequest request) {
    }

    /** Reads the result out of a 2xx response (network thread). */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /**
     * The request failed: {@code call} is null when it could not be built, {@code response} is
     * null when no response arrived.
     */
    public void onError(Call call, Response response, Exception e) {
    }

    /** Called last, after onSuccess ({@code e} null) or onError ({@code t} null). */
    public void onAfter(T t, Exception e) {
    }
}

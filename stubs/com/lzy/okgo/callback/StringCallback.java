// Stands in for OkGo (com.lzy.okgo), which no registry serves; written from the app's calls.
package com.lzy.okgo.callback;

import okhttp3.Response;

/** Delivers the response body as a string. */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertSuccess(Response response) throws Exception {
        return response.body().string();
    }
}

// Stands in for OkGo (com.lzy.okgo), which no registry serves; written from the app's calls.
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/** A POST request; the parameters go into a form-encoded body. */
public class PostRequest extends BaseRequest {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public Request generateRequest() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
            body.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        return newRequestBuilder().url(url).post(body.build()).build();
    }
}

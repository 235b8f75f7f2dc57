// Stands in for OkGo (com.lzy.okgo), which no registry serves; written from the app's calls.
package com.lzy.okgo.request;

import okhttp3.Request;

/** An HTTP DELETE request; the parameters go into the query string. */
public class DeleteRequest extends BaseRequest {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    public Request generateRequest() {
        return newRequestBuilder().url(GetRequest.urlWithParams(url, params.urlParamsMap)).delete().build();
    }
}

// Stands in for OkGo (com.lzy.okgo), which no registry serves; written from the app's calls.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

/**
 * Request headers by name, in insertion order. Given to
 * {@link com.lzy.okgo.OkGo#addCommonHeaders} they are sent with every request.
 */
public class HttpHeaders {

    /** Header values by header name. */
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    /** Adds (or replaces) every header of {@code headers}. */
    public void put(HttpHeaders headers) {
        if (headers != null) {
            headersMap.putAll(headers.headersMap);
        }
    }
}

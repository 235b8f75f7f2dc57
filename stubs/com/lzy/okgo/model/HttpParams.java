// Stands in for OkGo (com.lzy.okgo), which no registry serves; written from the app's calls.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

/**
 * Request parameters by name, in insertion order. A GET request sends them in the query string,
 * a POST request as form fields. Given to {@link com.lzy.okgo.OkGo#addCommonParams} they are sent
 * with every request.
 */
public class HttpParams {

    /** Parameter values by parameter name. */
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    /** Adds (or replaces) one parameter. */
    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }

    /** Adds (or replaces) every parameter of {@code params}. */
    public void put(HttpParams params) {
        if (params != null) {
            urlParamsMap.putAll(params.urlParamsMap);
        }
    }
}

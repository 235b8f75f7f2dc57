// Stands in for OkGo (com.lzy.okgo), which no registry serves; written from the app's calls.
package com.lzy.okgo.cookie.store;

import okhttp3.CookieJar;

/**
 * Where the shared OkHttp client keeps the cookies servers set; given to
 * {@link com.lzy.okgo.OkGo#setCookieStore}.
 */
public interface CookieStore extends CookieJar {
}

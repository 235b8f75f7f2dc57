// Stands in for OkGo (com.lzy.okgo), which no registry serves; written from the app's calls.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies like {@link MemoryCookieStore} and also writes them to SharedPreferences (one
 * entry per host, each cookie in Set-Cookie form), so they survive a restart until they expire.
 * Needs {@link OkGo#init} to have been called first.
 */
public class PersistentCookieStore extends MemoryCookieStore {

    private final SharedPreferences prefs;

    public PersistentCookieStore() {
        prefs = OkGo.getContext().getSharedPreferences("okgo_cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!(entry.getValue() instanceof Set)) {
                continue;
            }
            HttpUrl hostUrl = HttpUrl.parse("http://" + entry.getKey() + "/");
            if (hostUrl == null) {
                continue;
            }
            List<Cookie> hostCookies = new ArrayList<>();
            for (Object header : (Set<?>) entry.getValue()) {
                Cookie cookie = Cookie.parse(hostUrl, String.valueOf(header));
                if (cookie != null && cookie.expiresAt() >= System.currentTimeMillis()) {
                    addCookie(hostCookies, cookie);
                }
            }
            cookies.put(entry.getKey(), hostCookies);
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
        super.saveFromResponse(url, newCookies);
        Set<String> headers = new HashSet<>();
        for (Cookie cookie : cookies.get(url.host())) {
            headers.add(cookie.toString());
        }
        prefs.edit().putStringSet(url.host(), headers).apply();
    }
}

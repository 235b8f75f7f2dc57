// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One request to the server stand-in: its endpoint, its form values, its uploaded files (part
 * name to bytes, uploads only) and the user whose username and token it carries (null when it
 * carries none or they don't match).
 */
final class Request {

    final String endpoint;
    final Map<String, String> params;
    final Map<String, byte[]> files;
    final JsonObject user;

    Request(String endpoint, Map<String, String> params, Map<String, byte[]> files,
            JsonObject user) {
        this.endpoint = endpoint;
        this.params = params;
        this.files = files;
        this.user = user;
    }

    /** The value of {@code key}, or null when it was not sent. */
    String get(String key) {
        return params.get(key);
    }

    /** True when {@code key} was sent with a non-empty value. */
    boolean has(String key) {
        String value = params.get(key);
        return value != null && !value.trim().isEmpty();
    }

    /** The trimmed value of {@code key}; refuses with {@code msg} when it is missing or empty. */
    String need(String key, String msg) {
        if (!has(key)) {
            throw Refusal.err(msg);
        }
        return params.get(key).trim();
    }

    /** {@code key} as an int, or {@code def} when it is missing or not a number. */
    int getInt(String key, int def) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** {@code key} as a number, or {@code def} when it is missing or not a number. */
    double getDouble(String key, double def) {
        try {
            return Double.parseDouble(params.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The logged-in user; refuses with the "not logged in" state when there is none. */
    JsonObject requireUser() {
        if (user == null) {
            throw new Refusal(Refusal.NO_LOGIN, "请先登录");
        }
        return user;
    }
}

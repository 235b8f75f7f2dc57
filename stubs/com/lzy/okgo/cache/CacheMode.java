// Stands in for OkGo (com.lzy.okgo), which no registry serves; written from the app's calls.
package com.lzy.okgo.cache;

/**
 * Cache policy given to {@link com.lzy.okgo.OkGo#setCacheMode}. The app only asks for
 * {@link #NO_CACHE}: every request goes to the network and no response is stored.
 */
public enum CacheMode {
    NO_CACHE
}

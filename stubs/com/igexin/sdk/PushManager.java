/*
 * Stands in for Getui's PushManager (com.igexin.sdk), a push service that can't be had here.
 * Written from the app's calls: starts the app's push service.
 * No push server is reached, so no client id or message ever arrives.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Push entry point (one per process).
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the app's push service {@code serviceClass}. */
    public void initialize(Context context, Class<? extends Service> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    /**
     * Names the service that would receive client ids and messages. Without a push server none
     * arrive, so there is nothing to send it.
     */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
    }
}

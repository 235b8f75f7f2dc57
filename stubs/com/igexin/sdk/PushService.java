/*
 * Stands in for Getui's PushService (com.igexin.sdk), a push service that can't be had here.
 * The app's push service (push.DemoPushService) extends it. With no push server there is no
 * connection to keep: the service only runs.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push connection service; it binds to nothing.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Stands in for Getui's GTIntentService (com.igexin.sdk), a push service that can't be had here.
 * The app's message service (push.PushIntentService) extends it. It takes the same extras as the
 * app's GetuiPushReceiver reads: "action" 10002 with "clientid", or 10001 with "taskid",
 * "messageid" and "payload".
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Receives push events as intents and hands each to the matching callback.
 */
public abstract class GTIntentService extends IntentService {

    /** "action" of a pass-through message. */
    public static final int ACTION_MESSAGE_DATA = 10001;
    /** "action" of a client id. */
    public static final int ACTION_CLIENT_ID = 10002;

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            return;
        }
        switch (extras.getInt("action")) {
            case ACTION_CLIENT_ID:
                onReceiveClientId(this, extras.getString("clientid"));
                break;
            case ACTION_MESSAGE_DATA:
                onReceiveMessageData(this, new GTTransmitMessage(extras.getString("taskid"),
                        extras.getString("messageid"), extras.getByteArray("payload")));
                break;
            default:
                break;
        }
    }

    /** Called with the id the push service gave this device. */
    public abstract void onReceiveClientId(Context context, String clientId);

    /** Called with a pass-through message. */
    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);
}

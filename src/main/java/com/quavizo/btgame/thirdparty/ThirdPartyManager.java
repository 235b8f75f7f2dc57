package com.quavizo.btgame.thirdparty;

import android.app.Application;
import android.content.Context;

import com.igexin.sdk.PushManager;
import com.quavizo.btgame.push.DemoPushService;
import com.quavizo.btgame.push.PushIntentService;

/**
 * Starts the third-party services that must run from process start rather than from a screen.
 * The analytics and share keys are set by SampleApplicationLike itself; this starts the Getui push
 * service and registers the app's push message service.
 */
public final class ThirdPartyManager {

    private static final ThirdPartyManager INSTANCE = new ThirdPartyManager();

    private ThirdPartyManager() {
    }

    public static ThirdPartyManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the push service with the context and registers the message service with the
     * application. SampleApplicationLike passes its Application as both.
     */
    public void init(Context context, Application application) {
        PushManager.getInstance().initialize(context, DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(application, PushIntentService.class);
    }
}

package com.quavizo.btgame.push;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.quavizo.btgame.utils.common.SettingsStore;
import com.quavizo.btgame.utils.log.AppLogger;

/**
 * Receives Getui's client id and pass-through messages, registered by MainActivity through
 * {@code PushManager.registerPushIntentService}. Handles them like {@link GetuiPushReceiver}: the
 * client id is stored as "client_id" in the general settings, a message is logged.
 */
public class PushIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        AppLogger.log("cid:" + clientId);
        new SettingsStore(context, "BTGame_GeneralSettings").putString("client_id", clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        AppLogger.log("透传消息taskid：" + message.getTaskId());
        AppLogger.log("透传消息messageid：" + message.getMessageId());
        byte[] payload = message.getPayload();
        if (payload != null) {
            AppLogger.log("透传消息payload：" + "data=" + new String(payload));
        }
    }
}

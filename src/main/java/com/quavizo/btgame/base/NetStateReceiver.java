/*
 * Turns system connectivity-change broadcasts into NetWorkEvent posts on the default EventBus. It
 * posts 1 when NetworkUtil reports a usable network and -1 otherwise, and logs each case through
 * AppLogger. Broadcasts with any other action post nothing.
 */
package com.quavizo.btgame.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quavizo.btgame.event.NetWorkEvent;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.common.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化接收器
 */
public class NetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                EventBus.getDefault().post(new NetWorkEvent(1));
                AppLogger.error("NetWorkEvent.AVAILABLE");
            } else {
                EventBus.getDefault().post(new NetWorkEvent(-1));
                AppLogger.error("NetWorkEvent.UNAVAILABLE");
            }
        }
    }
}

package com.quavizo.btgame.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/**
 * Hands an Alipay order (the signed order string from the app's server) to Alipay. Alipay's answer
 * text reaches the caller's Handler as a message with what {@link #SDK_PAY_FLAG} and obj the text,
 * which the caller parses with {@link PayResult}.
 */
public class AlipayManager {

    /** The what of the answer message. */
    public static final int SDK_PAY_FLAG = 1;

    private static AlipayManager instance;

    private AlipayManager() {
    }

    public static synchronized AlipayManager getInstance() {
        if (instance == null) {
            instance = new AlipayManager();
        }
        return instance;
    }

    /**
     * Pays {@code orderInfo} on a worker thread (Alipay's call blocks) and sends the answer to
     * {@code handler}.
     */
    public void pay(final Activity activity, final String orderInfo, final Handler handler) {
        new Thread(() -> {
            String result = new PayTask(activity).pay(orderInfo, true);
            handler.sendMessage(handler.obtainMessage(SDK_PAY_FLAG, result));
        }).start();
    }
}

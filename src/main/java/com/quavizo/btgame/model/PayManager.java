package com.quavizo.btgame.model;

import com.quavizo.btgame.pay.wechat.WxPayResult;
import com.quavizo.btgame.ui.JavaScriptInterface;
import com.quavizo.btgame.ui.fragment.PayBaseFragment;

/**
 * Keeps the screen that started a WeChat payment (a PayBaseFragment or the H5 page's
 * JavaScriptInterface), so that the payment result broadcast can be handed back to it.
 */
public class PayManager {

    private static PayManager instance;

    private PayBaseFragment payFragment;
    private JavaScriptInterface jsInterface;
    private WxPayResult wxPayResult;

    private PayManager() {
    }

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public PayBaseFragment getPayFragment() {
        return payFragment;
    }

    public void setPayFragment(PayBaseFragment payFragment) {
        this.payFragment = payFragment;
    }

    public JavaScriptInterface getJsInterface() {
        return jsInterface;
    }

    public void setJsInterface(JavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    public void setWxPayResult(WxPayResult wxPayResult) {
        this.wxPayResult = wxPayResult;
    }

    /**
     * Forgets the waiting pay screens after a failed or cancelled payment. The last result stays.
     */
    public void clearPayState() {
        payFragment = null;
        jsInterface = null;
    }
}

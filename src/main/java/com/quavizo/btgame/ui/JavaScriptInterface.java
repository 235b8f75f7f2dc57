package com.quavizo.btgame.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quavizo.btgame.model.PayManager;
import com.quavizo.btgame.pay.alipay.AlipayManager;
import com.quavizo.btgame.pay.alipay.PayResult;
import com.quavizo.btgame.pay.wechat.WechatPayManager;

import org.json.JSONObject;

/**
 * The bridge a page in BrowserActivity calls (registered as {@link #NAME}): an H5 page pays through
 * Alipay ({@code alipay(payStr)}) or WeChat ({@code wxpay(outTradeNo, wxUrl)}), and the result goes
 * back to the page through {@link #payBackToH5}, which calls the page's
 * {@code payBack(status, msg, payType)}.
 */
public class JavaScriptInterface {

    /** The name the page reaches the bridge under (window.android). */
    public static final String NAME = "android";

    /** payBackToH5 status: paid. */
    public static final int PAY_SUCCESS = 1;
    /** payBackToH5 status: failed. */
    public static final int PAY_FAIL = 2;
    /** payBackToH5 status: cancelled by the user. */
    public static final int PAY_CANCEL = 3;

    /** payBackToH5 payType: Alipay. */
    public static final int PAY_TYPE_ALIPAY = 1;
    /** payBackToH5 payType: WeChat. */
    public static final int PAY_TYPE_WECHAT = 2;

    private final Activity activity;
    private final WebView webView;

    /** Receives Alipay's answer and reports it to the page. */
    private final Handler alipayHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == AlipayManager.SDK_PAY_FLAG) {
            PayResult payResult = new PayResult((String) msg.obj);
            if (TextUtils.equals(payResult.resultStatus, "9000")) {
                payBackToH5(PAY_SUCCESS, "支付宝支付成功", PAY_TYPE_ALIPAY);
            } else if (TextUtils.equals(payResult.resultStatus, "6001")) {
                payBackToH5(PAY_CANCEL, "支付宝支付取消", PAY_TYPE_ALIPAY);
            } else if (TextUtils.equals(payResult.resultStatus, "8000")) {
                payBackToH5(PAY_FAIL, "支付结果确认中", PAY_TYPE_ALIPAY);
            } else {
                payBackToH5(PAY_FAIL, "支付宝支付失败", PAY_TYPE_ALIPAY);
            }
        }
        return true;
    });

    public JavaScriptInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Called by the page: pays the signed Alipay order string. */
    @JavascriptInterface
    public void alipay(String payStr) {
        AlipayManager.getInstance().pay(activity, payStr, alipayHandler);
    }

    /**
     * Called by the page: pays a WeChat order. The result comes back as a broadcast to
     * AppReciverZq, which finds this bridge in PayManager.
     */
    @JavascriptInterface
    public void wxpay(String outTradeNo, String wxUrl) {
        PayManager.getInstance().setJsInterface(this);
        WechatPayManager.getInstance().pay(activity, outTradeNo, wxUrl);
    }

    /**
     * Tells the page how a payment ended: status 1 paid, 2 failed, 3 cancelled; payType 1 Alipay,
     * 2 WeChat. Runs the page's payBack on the main thread.
     */
    public void payBackToH5(int status, String msg, int payType) {
        final String script = "javascript:payBack(" + status + "," + JSONObject.quote(msg) + ","
                + payType + ")";
        webView.post(() -> webView.loadUrl(script));
    }
}

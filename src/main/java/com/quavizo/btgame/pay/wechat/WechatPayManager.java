package com.quavizo.btgame.pay.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quavizo.btgame.tinker.SampleApplicationLike;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Hands a WeChat order to WeChat. The order is the trade number and the WeChat pay page (wx_url)
 * the app's server made for it; the page's prepay_id and package go into the pay request, the
 * trade number rides along as its own data. WeChat answers to wxapi.WXPayEntryActivity, which hands
 * the result on with {@link #sendResult}; the result reaches AppReciverZq as a broadcast.
 */
public class WechatPayManager {

    /** The app's WeChat app id (the same one SampleApplicationLike gives the share setup). */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private static WechatPayManager instance;

    private WechatPayManager() {
    }

    public static synchronized WechatPayManager getInstance() {
        if (instance == null) {
            instance = new WechatPayManager();
        }
        return instance;
    }

    /**
     * The app's WeChat handle, made and registered on first use and kept in
     * SampleApplicationLike.api.
     */
    public IWXAPI getApi(Context context) {
        if (SampleApplicationLike.api == null) {
            IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
            api.registerApp(WX_APP_ID);
            SampleApplicationLike.api = api;
        }
        return SampleApplicationLike.api;
    }

    /**
     * Sends the order to WeChat. When WeChat can't be reached the order is answered as failed at
     * once, so the waiting screen hears of it.
     */
    public void pay(Activity activity, String outTradeNo, String wxUrl) {
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        if (!TextUtils.isEmpty(wxUrl)) {
            Uri page = Uri.parse(wxUrl);
            req.prepayId = page.getQueryParameter("prepay_id");
            req.packageValue = page.getQueryParameter("package");
        }
        req.transaction = outTradeNo;
        req.extData = outTradeNo;
        if (!getApi(activity).sendReq(req)) {
            sendResult(activity, outTradeNo, "FAIL", "无法启动微信支付");
        }
    }

    /**
     * Broadcasts a WeChat payment result to AppReciverZq: the trade number, the return code
     * ("SUCCESS", "CANCEL" or "FAIL") and its message.
     */
    public void sendResult(Context context, String outTradeNo, String returnCode, String returnMsg) {
        Intent intent = new Intent(context, AppReciverZq.class);
        intent.putExtra("out_trade_no", outTradeNo);
        intent.putExtra("return_code", returnCode);
        intent.putExtra("return_msg", returnMsg);
        context.sendBroadcast(intent);
    }
}

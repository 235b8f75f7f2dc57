package com.quavizo.btgame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavizo.btgame.pay.wechat.WechatPayManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Where WeChat delivers the answer to a pay request (WeChat looks for
 * &lt;package&gt;.wxapi.WXPayEntryActivity). It turns the answer into the app's result broadcast
 * (WechatPayManager.sendResult) and closes; it shows nothing.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!WechatPayManager.getInstance().getApi(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * errCode 0 is paid ("SUCCESS"), -2 cancelled by the user ("CANCEL"), anything else failed
     * ("FAIL"). The trade number comes back in the pay answer's own data.
     */
    @Override
    public void onResp(BaseResp resp) {
        String returnCode;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            returnCode = "SUCCESS";
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            returnCode = "CANCEL";
        } else {
            returnCode = "FAIL";
        }
        String outTradeNo = resp instanceof PayResp ? ((PayResp) resp).extData : resp.transaction;
        WechatPayManager.getInstance().sendResult(this, outTradeNo, returnCode, resp.errStr);
        finish();
    }
}

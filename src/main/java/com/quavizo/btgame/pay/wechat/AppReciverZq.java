/*
 * Handles the broadcast that carries a WeChat payment result. It reads the order number, return
 * code and message from the intent extras, ends the pay fragment's loading state and stores the
 * result in PayManager. It then reports success, cancel or failure through a toast, the fragment
 * and the JavaScript bridge. The fragment and the bridge both come from the PayManager singleton
 * and may be null, so each use is guarded.
 */
package com.quavizo.btgame.pay.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.model.PayManager;
import com.quavizo.btgame.ui.JavaScriptInterface;
import com.quavizo.btgame.ui.fragment.PayBaseFragment;

/**
 * 微信广播接收者
 */
public class AppReciverZq extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.log("AppReciver Action Name :"+intent.getAction());
		String out_trade_no = intent.getStringExtra("out_trade_no");//订单号
		String return_code = intent.getStringExtra("return_code");
		String return_msg = intent.getStringExtra("return_msg");
		AppLogger.log("out_trade_no:"+out_trade_no+"\nreturn_code:"+return_code+"\nreturn_msg:"+return_msg+"\n");

		PayBaseFragment fragment = PayManager.getInstance().getPayFragment();
		if(fragment!=null){
			fragment.loadingComplete();
		}
		JavaScriptInterface jsInterface = PayManager.getInstance().getJsInterface();
		WxPayResult wxPayResult = new WxPayResult(out_trade_no,return_code,return_msg);
		PayManager.getInstance().setWxPayResult(wxPayResult);
		// Only the exact string SUCCESS counts as paid, and a null code falls to the failure
		// branch. payBackToH5 gets 1, 3 or 2 as its first argument, and 2 as its last in every
		// branch.
		if("SUCCESS".equals(return_code)){
			ToastUtil.show("支付成功");
			if(fragment!=null){
				fragment.showPaySuccessDialog("3");
			}
			if(jsInterface!=null){
				jsInterface.payBackToH5(1,"微信支付成功",2);
			}
		}else{
			ToastUtil.show("支付失败\n"+return_msg);
			if("CANCEL".equals(return_code)){//取消
				if(jsInterface!=null){
					jsInterface.payBackToH5(3,"微信支付取消",2);
				}
			}else{  //失败
				if(jsInterface!=null){
					jsInterface.payBackToH5(2,"微信支付失败",2);
				}
			}
			// Pay state is cleared only after a cancel or failure; after a success it is left in
			// place.
			PayManager.getInstance().clearPayState();
		}
	}
}

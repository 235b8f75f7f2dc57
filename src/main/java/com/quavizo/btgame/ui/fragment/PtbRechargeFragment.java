/*
 * Reads the whole-yuan amount typed by the logged-in user, asks the server to create a coin order,
 * then hands that order to Alipay or WeChat according to the chosen pay type. The amount is kept
 * in payingAmount between the order request and the payment answer. It is copied into the
 * inherited strAmount before success can be reported: for Alipay when the handler sees a paid
 * status, and for WeChat before the payment app opens, because that answer does not come back
 * through this class. The account and balance views are filled from UserManager on bind and again
 * on each update call.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.PayManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.PayBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.pay.alipay.AlipayManager;
import com.quavizo.btgame.pay.alipay.PayResult;
import com.quavizo.btgame.pay.wechat.WechatPayManager;
import com.quavizo.btgame.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.Observable;

/**
 * 金币充值 tab of RechargeFragment: buys platform coins (平台币) for money through Alipay (pay type
 * "1") or WeChat (pay type "3"). A paid order shows the recharge success dialog and refreshes the
 * user's balance.
 */
public class PtbRechargeFragment extends PayBaseFragment {

    /**
     * Pay type codes sent to the server; payOrder treats any type other than the Alipay one as
     * WeChat.
     */
    private static final String PAY_TYPE_ALIPAY = "1";
    private static final String PAY_TYPE_WECHAT = "3";

    @BindView(R.id.tv_account)
    TextView mTvAccount;
    @BindView(R.id.tv_ptb_balance)
    TextView mTvPtbBalance;
    @BindView(R.id.et_recharge_amount)
    EditText mEtRechargeAmount;

    /** The amount of the order being paid. */
    private String payingAmount;

    /**
     * Receives the Alipay answer (what 1, obj the result text); "9000" means paid.
     */
    private final Handler alipayHandler = new Handler(Looper.getMainLooper(), msg -> {
        // Messages with any other what value are ignored but still count as handled. Only a paid
        // status copies the amount into strAmount before the dialog. "8000" shows a waiting
        // message without the success dialog, and every other status is reported as a failure.
        if (msg.what == 1) {
            PayResult payResult = new PayResult((String) msg.obj);
            if (TextUtils.equals(payResult.resultStatus, "9000")) {
                strAmount = payingAmount;
                showPaySuccessDialog(PAY_TYPE_ALIPAY);
            } else if (TextUtils.equals(payResult.resultStatus, "8000")) {
                ToastUtil.show("支付结果确认中");
            } else {
                ToastUtil.show("支付失败");
            }
        }
        return true;
    });

    @Override
    protected String getBaseFragmentTag() {
        return "平台币充值";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_ptb_recharge;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setViewValue();
    }

    private void setViewValue() {
        // With no logged-in user both views are cleared, so a previous account's name and balance
        // are not left showing.
        UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            mTvAccount.setText(userInfo.getUsername());
            mTvPtbBalance.setText(userInfo.getPingtaibi());
        } else {
            mTvAccount.setText("");
            mTvPtbBalance.setText("");
        }
    }

    @OnClick(R.id.btn_alipay)
    public void alipay() {
        recharge(PAY_TYPE_ALIPAY);
    }

    @OnClick(R.id.btn_wechat_pay)
    public void wechatPay() {
        recharge(PAY_TYPE_WECHAT);
    }

    /**
     * The amount is a whole number of yuan, at least 1.
     */
    private void recharge(final String payType) {
        if (!checkLogin()) {
            return;
        }
        final String amount = mEtRechargeAmount.getText().toString().trim();
        int value;
        try {
            // Anything that is not a plain integer counts as 0, so "abc", "1.5" and "" all fall
            // below 1 and show the field's hint, while " 50 " trims to 50 and passes. The trimmed
            // text itself, not value, is what goes to the server.
            value = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value < 1) {
            ToastUtil.show(mEtRechargeAmount.getHint());
            return;
        }
        UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
        ApiClient.getInstance().pay(this, userInfo.getUsername(), userInfo.getToken(), payType, amount, null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<PayBean>>() {
                }.getType();
                BaseBean<PayBean> baseBean = new Gson().fromJson(data, type);
                // A non-OK state or missing order data stops here with the server's message.
                // payingAmount is set only once an order exists, right before payment starts.
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    payingAmount = amount;
                    payOrder(payType, baseBean.getData());
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    /**
     * Hands the order to the payment app. The WeChat answer comes back as a broadcast
     * (AppReciverZq) to the screen kept in PayManager.
     */
    private void payOrder(String payType, PayBean payBean) {
        if (PAY_TYPE_ALIPAY.equals(payType)) {
            AlipayManager.getInstance().pay(_mActivity, payBean.getPay_str(), alipayHandler);
        } else {
            // The amount must already be in strAmount, and this fragment registered, before the
            // payment app opens, because the later answer reaches this screen through PayManager
            // and not through this method.
            strAmount = payingAmount;
            PayManager.getInstance().setPayFragment(this);
            WechatPayManager.getInstance().pay(_mActivity, payBean.getOut_trade_no(), payBean.getWx_url());
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // update can arrive while ButterKnife has no views bound, and then the refresh is skipped,
        // since setViewValue writes straight into those views.
        if (mTvAccount != null) {
            setViewValue();
        }
    }
}

/*
 * Lets the user set a payment password in a grid input view. A value under six characters is
 * refused with a toast. A valid value is sent as "paypassword" through ApiClient.modifyUserInfo,
 * using the stored user's name and token. The server reply is parsed as a BaseBean: on success the
 * screen returns result code 210 and pops, otherwise it shows a failure toast.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.widget.Button;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jungly.gridpasswordview.GridPasswordView;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

public class SettingPayPasswordFragment extends BaseFragment {
    /**
     * These views are found by id in initViews, not injected by ButterKnife.
     */
    private GridPasswordView pswView;
    private Button btnRecharge;

    @Override
    protected String getBaseFragmentTag() {
        return "首次_设置支付密码";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @OnClick(R.id.btn_recharge)
    public void btnSave() {
        String psw=pswView.getPassWord();
        // For example, "1234" triggers the six-digit prompt, while "123456" is submitted.
        if(psw.length()<6){
            ToastUtil.show("请输入6位支付密码");
        }else{
            setBindPayPassword(psw);
        }

    }

    @Override
    public void bindView(Bundle bundle) {
        initActionBackBarAndTitle("设置支付密码");
        initViews();
    }

    private void initViews(){
        pswView=(GridPasswordView) findViewById(R.id.pswView);
        btnRecharge=(Button) findViewById(R.id.btn_recharge);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_setting_pay_password;
    }

    public void setBindPayPassword(String psw) {
        // With no stored user info the request is not sent and no message is shown.
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            Map<String, String> params = new TreeMap<>();
            params.put("paypassword", psw);
            ApiClient.getInstance().modifyUserInfo(this, userInfoBean.getUsername(), userInfoBean.getToken(), params, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean>() {
                    }.getType();
                    BaseBean baseBean = new Gson().fromJson(data, type);
                    if (baseBean.isStateOK()) {
                        ToastUtil.show("设置成功");
                        // Code 210 is what the opening screen receives in its fragment-result
                        // callback, telling it the password is now set.
                        setFragmentResult(210, null);
                        pop();
                    } else {
                        ToastUtil.show("设置失败");
                    }
                }
            });
        }
    }
}

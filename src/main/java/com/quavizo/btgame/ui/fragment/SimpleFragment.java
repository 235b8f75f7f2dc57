/*
 * Edits one identity field, either the real name or the ID card number, chosen by the type
 * argument passed to newInstance. bindView reads that type and sets the title, label and hint to
 * match. confirm checks that the trimmed input is not empty, then setBind sends it through
 * ApiClient.modifyUserInfo as "sfzname" or "sfzid". On success the screen returns result code 210
 * and pops; on failure it shows the server's message.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.common.AccountValidator;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

public class SimpleFragment extends BaseFragment {
    private TextView tvText;
    private EditText etText;
    private Button btnConfirm;

    /**
     * Starts at 0 and is replaced from the arguments in bindView; REAL_NAME (1) and ID_CARD (2)
     * pick the labels, the checks and the request key.
     */
    private int type=0;
    public static final int REAL_NAME=1;
    public static final int ID_CARD=2;

    @Override
    protected String getBaseFragmentTag() {
        return "姓名/身份证设置";
    }

    /**
     * The type is stored in the arguments bundle, which the platform restores when the fragment is
     * recreated.
     */
    public static SimpleFragment newInstance(int type) {
        SimpleFragment fragment = new SimpleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @OnClick(R.id.btn_confirm)
    public void confirm(){
        String etStr=etText.getText().toString().trim();
        if(TextUtils.isEmpty(etStr)){
            // The hint set in bindView doubles as the toast, telling the user which field is
            // empty.
            ToastUtil.show(etText.getHint());
        }else{
            setBind(etStr);
        }
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle bundle) {
        initViews();
        // This assumes the fragment was created through newInstance, so that getArguments() is not
        // null.
        type= getArguments().getInt("type");

        // For any other type the views keep their layout defaults.
        if(type==REAL_NAME){
            initActionBackBarAndTitle("姓名");
            tvText.setText("姓名");
            etText.setHint("请填写真实姓名");
            etText.setInputType(InputType.TYPE_CLASS_TEXT);
        }else if(type==ID_CARD){
            initActionBackBarAndTitle("身份证号码");
            tvText.setText("身份证号码");
            etText.setHint("请填写身份证号码");
            etText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    private void initViews(){
        tvText=(TextView) findViewById(R.id.tv_text);
        etText=(EditText) findViewById(R.id.et_text);
        btnConfirm=(Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_simple;
    }

    public void setBind(String content) {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            Map<String, String> params = new TreeMap<>();
            if(type==REAL_NAME){
                // A real name must pass AccountValidator.isChinese; otherwise a toast appears and
                // no request is sent.
                if(!AccountValidator.isChinese(content)){
                    ToastUtil.show("请输入中文");
                    return;
                }
                params.put("sfzname",content);
            }else if(type==ID_CARD){
                // The ID number is sent as entered, after trimming; this method makes no format
                // check on it.
                params.put("sfzid",content);
            }
            ApiClient.getInstance().modifyUserInfo(this, userInfoBean.getUsername(), userInfoBean.getToken(), params, new DataCallback() {
                @Override
                public void onData(String data) {
                    // This local Type hides the int field type inside onData.
                    Type type = new TypeToken<BaseBean>() {
                    }.getType();
                    BaseBean baseBean = new Gson().fromJson(data, type);
                    if (baseBean.isStateOK()) {
                        ToastUtil.show("绑定成功");
                        setFragmentResult(210, null);
                        pop();
                    }else{
                        // Failure shows the server's own message, unlike the fixed failure text on
                        // the payment password screen.
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            });
        }
    }
}

/*
 * Shows whether the user has signed in today and lets them sign in. bindView asks the task centre
 * for the state once. Both that answer and a successful sign-in go through setSigned, which keeps
 * the status text, the button label and the button's enabled state in step. A successful sign-in
 * also sets the fragment result, so the screen that opened this one can react.
 */
package com.quavizo.btgame.ui.fragment.task;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.innerbean.task.TaskBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;

import java.lang.reflect.Type;

/**
 * 每日签到: whether the user signed in today (the task centre's sign_flag, 0 when done) and the
 * button that signs in, which completes the daily task "sign". Signing in makes the result
 * RESULT_OK.
 */
public class TaskSignInFragment extends BaseFragment {

    /**
     * Tag passed to completeTask; it names the daily task that the sign-in completes.
     */
    private static final String TASK_TAG_SIGN = "sign";

    @BindView(R.id.tv_sign_in_status)
    TextView mTvSignInStatus;
    @BindView(R.id.btn_sign_in)
    Button mBtnSignIn;

    @Override
    protected String getBaseFragmentTag() {
        return "每日签到";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_task_sign_in;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("每日签到");
        getSignStatus();
    }

    private void getSignStatus() {
        ApiClient.getInstance().getTaskCenter(this, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<TaskBean>>() {
                }.getType();
                BaseBean<TaskBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    // A sign_flag of 0 counts as signed. Any other value, such as 1, leaves the
                    // button enabled.
                    setSigned(baseBean.getData().getSign_flag() == 0);
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    private void setSigned(boolean signed) {
        mTvSignInStatus.setText(signed ? "今日已签到" : "今日未签到");
        // Disabling the button once signed stops this screen from sending a second completeTask
        // request for the same day.
        mBtnSignIn.setEnabled(!signed);
        mBtnSignIn.setText(signed ? "已签到" : "签到");
    }

    @OnClick(R.id.btn_sign_in)
    public void signIn() {
        // When checkLogin returns false, no request is sent.
        if (!checkLogin()) {
            return;
        }
        ApiClient.getInstance().completeTask(this, TASK_TAG_SIGN, new DataCallback() {
            @Override
            public void onData(String data) {
                // Only the status and the message are read, so the reply is parsed as a raw
                // BaseBean with no data type.
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean.isStateOK()) {
                    ToastUtil.show("签到成功");
                    setSigned(true);
                    // The screen is not closed here, so the opener sees RESULT_OK whenever the
                    // user leaves.
                    setFragmentResult(RESULT_OK, null);
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }
}

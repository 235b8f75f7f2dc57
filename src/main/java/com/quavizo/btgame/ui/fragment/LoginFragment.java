/*
 * Collects an account and a password, logs in through ApiClient and closes itself with
 * LoginSuccessResultCode on success. A successful login writes the username, token and auth to the
 * settings store, hands the user to UserManager and records the account as the last one used. The
 * account field is pre-filled with the last account. The arrow button lists saved accounts in a
 * dialog and is hidden when there are none. Registration runs as a child started with request code
 * 200, and a 2001 result from it counts as a completed login.
 */
package com.quavizo.btgame.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.AppApplication;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.common.SettingsStore;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;

import java.lang.reflect.Type;
import java.util.List;

public class LoginFragment extends BaseFragment {


    /**
     * Set both as the fragment result and as the activity result, so a caller of either kind can
     * detect a login.
     */
    public static final int LoginSuccessResultCode = 2000;

    /**
     * These views are looked up by hand in initViews, while the arrow icon is bound by annotation.
     */
    private TextView tvCancel;

    private EditText etAccount;
    private EditText etPassword;

    private Button btnLogin;

    private TextView tvRegister;
    private TextView tvForgetPswd;

    private CheckBox cbPasswordVisible;

    @BindView(R.id.iv_arrow_down)
    ImageView mIvArrowDown;

    @Override
    protected String getBaseFragmentTag() {
        return "登录";
    }

    @OnClick(R.id.tv_cancel)
    public void cancel() {
        pop();
    }

    @OnClick(R.id.btn_login)
    public void login() {
        // Both fields are trimmed, so input made only of spaces counts as empty. The password is
        // checked only once an account is present.
        String account = etAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show("请输入账号");
        } else {
            String password = etPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show("请输入密码");
            } else {
                doLogin(account, password);
            }
        }
    }

    @OnClick(R.id.tv_register)
    public void register() {
        // Request code 200 must match the check in onFragmentResult.
        startForResult(new RegisterFragment(), 200);
    }

    @OnClick(R.id.tv_forget_pswd)
    public void resetPswd() {
        start(new ResetPasswordFragment());
    }

    @OnCheckedChanged(R.id.cb_password_visible)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {//show
            etPassword.setInputType(0x00000090);
        } else {
            etPassword.setInputType(0x00000081);
        }
        // Moves the cursor back to the end of the text after the input type changes.
        etPassword.setSelection(etPassword.getText().length());
    }

    @OnClick(R.id.iv_arrow_down)
    public void showLoggedAccount() {
        // Nothing happens when there are no saved accounts; setViewValue normally hides the arrow
        // in that case.
        List<String> accountList = UserManager.getInstance().getAccountList();
        if (accountList != null && accountList.size() != 0) {

            for (String item : accountList) {
                AppLogger.debug("account:" + item);
            }

            // The dialog builder takes its items as an array, and the same array is used to
            // resolve the clicked index.
            final String[] items = new String[accountList.size()];
            accountList.toArray(items);

            AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
            builder.setTitle("请选择账号")
                    .setItems(items, (dialogInterface, i) -> onAccountSelected(items, dialogInterface, i))
                    .create()
                    .show();
        }
    }

    /**
     * i is the position clicked in the dialog and indexes items directly; the cursor is then
     * placed after the chosen account.
     */
    final void onAccountSelected(String[] items, DialogInterface dialogInterface, int i) {
        etAccount.setText(items[i]);
        etAccount.setSelection(etAccount.getText().length());
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // initViews must run first because setViewValue writes to etAccount.
        initViews();
        setViewValue();
    }

    private void setViewValue() {
        String lastAccount = UserManager.getInstance().getLastAccount();
        if (!TextUtils.isEmpty(lastAccount)) {
            etAccount.setText(lastAccount);
            etAccount.setSelection(etAccount.getText().length());
        }

        List<String> accountList = UserManager.getInstance().getAccountList();
        // A null list and an empty list are treated alike and both hide the arrow.
        if (accountList == null || accountList.size() == 0) {
            mIvArrowDown.setVisibility(View.GONE);
        } else {
            mIvArrowDown.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvForgetPswd = (TextView) findViewById(R.id.tv_forget_pswd);
        cbPasswordVisible = (CheckBox) findViewById(R.id.cb_password_visible);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_login;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only a 2001 result from the registration screen started with request 200 counts; any
        // other result leaves this screen open.
        if (requestCode == 200 && resultCode == 2001) {
            loginSuccessAndPop();
        }
    }

    private void doLogin(final String account, String pswd) {
        ApiClient.getInstance().login(this, account, pswd, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> userInfoBaseBean = new Gson().fromJson(data, type);
                // Requires both a success state and non-null data; otherwise the server message is
                // shown and the user stays on this screen.
                if (userInfoBaseBean.isStateOK() && userInfoBaseBean.getData() != null) {
                    UserInfoBean userInfoBean = userInfoBaseBean.getData();
                    SettingsStore settingsStore = new SettingsStore(AppApplication.getContext(), "BTGame_GeneralSettings");
                    settingsStore.putString("lastUserName", userInfoBean.getUsername());
                    settingsStore.putString("lastToken", userInfoBean.getToken());
                    settingsStore.putString("lastAuth", userInfoBean.getAuth());

                    UserManager.getInstance().setUserInfo(userInfoBean);
                    // Records the account as the user typed it after trimming, not the username
                    // returned by the server.
                    UserManager.getInstance().saveLastAccount(account);

                    loginSuccessAndPop();
                } else {
                    ToastUtil.show(userInfoBaseBean.getMsg());
                }
            }
        });
    }

    private void loginSuccessAndPop() {
        // Shared by direct login and registration, so both paths report the same result code.
        setFragmentResult(LoginSuccessResultCode, null);
        _mActivity.setResult(LoginSuccessResultCode);
        pop();
    }
}

/*
 * Developer screen where each button reveals one runtime value in the TextView beside it. One more
 * button applies a Tinker patch from external storage. bindView calls initViews, which binds the
 * views and registers this fragment as the single click listener for all five buttons. onClick
 * then picks the action by view id.
 */
package com.quavizo.btgame.ui;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.network.ApiUrls;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.tip.TipUtils;

/**
 * <p>文件描述：开发者选项Fragment<p/>
 */

public class DeveloperOptionsFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTvUserTgid;
    private TextView mTvAppTgid;
    private Button mBtnUserTgid;
    private Button mBtnAppTgid;
    private Button mBtnNetworkLine;
    private TextView mTvNetworkLine;

    private Button mBtnApplicationId;
    private TextView mTvApplicationId;

    @Override
    protected String getBaseFragmentTag() {
        return "开发者选项";
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter backs this screen; all actions run directly in onClick.
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        // The title is passed literally, so it differs from the "开发者选项" tag that
        // getBaseFragmentTag returns.
        initActionBackBarAndTitle("开发者中心");
        initViews();

        ToastUtil.show("您已进入开发者中心");
    }

    private void initViews() {
        mTvUserTgid = (TextView) findViewById(R.id.tv_user_tgid);
        mTvAppTgid = (TextView) findViewById(R.id.tv_app_tgid);

        mBtnUserTgid = (Button) findViewById(R.id.btn_user_tgid);
        mBtnAppTgid = (Button) findViewById(R.id.btn_app_tgid);

        mBtnNetworkLine = (Button) findViewById(R.id.btn_network_line);
        mTvNetworkLine = (TextView) findViewById(R.id.tv_network_line);

        mBtnApplicationId = (Button) findViewById(R.id.btn_application_id);
        mTvApplicationId = (TextView) findViewById(R.id.tv_application_id);

        mBtnUserTgid.setOnClickListener(this);
        mBtnAppTgid.setOnClickListener(this);
        mBtnNetworkLine.setOnClickListener(this);
        mBtnApplicationId.setOnClickListener(this);
        // The hotfix button gets no field because only its click is needed.
        findViewById(R.id.btn_hotfix_id).setOnClickListener(this);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_developer_options;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_user_tgid:
                // The user value appears only when UserManager reports a login; otherwise a toast
                // is shown and the TextView keeps its previous text.
                if (UserManager.getInstance().isLoggedIn()) {
                    mTvUserTgid.setText("UserTgid = " + AppConfig.getChannel());
                } else {
                    ToastUtil.show("未登录");
                }
                break;
            case R.id.btn_app_tgid:
                // The app-level value comes from AppConfig.getChannel(), independent of login.
                mTvAppTgid.setText("AppTgid = " + AppConfig.getChannel());
                break;
            case R.id.btn_network_line:
                // This shows the API base address currently held in ApiUrls.apiUrl.
                mTvNetworkLine.setText(ApiUrls.apiUrl);
                break;
            case R.id.btn_application_id:
                // Shows the package name of the Application that hosts the fragment's activity.
                mTvApplicationId.setText(_mActivity.getApplication().getPackageName());
                break;
            case R.id.btn_hotfix_id:
                hotFixTest();
                break;
        }
    }

    private void hotFixTest() {
        // The tip is shown before the patch request is made.
        TipUtils.show(_mActivity,"现在使用bugly热更新了......");
        // The patch path is the external storage root plus "/myTinkerDemo/patch_signed_7zip"; for
        // example, a root of /sdcard gives /sdcard/myTinkerDemo/patch_signed_7zip.
        TinkerInstaller.onReceiveUpgradePatch(_mActivity, Environment.getExternalStorageDirectory().getAbsolutePath() + "/myTinkerDemo/patch_signed_7zip");
    }
}

/*
 * Shows a form where the user requests a VIP service upgrade by entering a QQ number and a WeChat
 * id, which is accepted only after two prerequisites are met: newbie tasks finished and real-name
 * certification done. bindView binds the views, derives certification from the cached user info,
 * then asks the server whether all newbie tasks are finished. Each unfinished prerequisite row
 * becomes clickable and opens a sub-screen for a result, and onFragmentResult updates the matching
 * flag when that screen returns. Submit validates both fields and posts them; on success it
 * reports RESULT_OK to the caller and closes.
 */
package com.quavizo.btgame.ui.fragment.kefu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.kefu.NewTaskFinishBean;
import com.quavizo.btgame.ui.fragment.task.TaskInfoFragment;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

/**
 * 升级VIP
 */
public class VipUpgradeServiceFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTvUsername;

    private LinearLayout mLlTaskNew;
    private TextView mTvTaskNewStatus;

    private EditText mEditWechatId;
    private EditText mEditQqNumber;

    private LinearLayout mLlTaskRealName;
    private TextView mTvRealNameSetting;

    private Button mBtnSubmit;

    /**
     * Request codes passed to startForResult and matched in onFragmentResult, so the two values
     * must stay distinct.
     */
    private final int ACTION_CERTIFICATION = 1;
    private final int ACTION_TASK_NEWLY = 2;

    // 新手任务是否完成
    private boolean newTaskFinished = false;
    // 实名认证是否完成
    private boolean certificationFinished = false;

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // initViews must run before initData, because the server callback in getVipKefuInfo writes
        // into mTvTaskNewStatus and mLlTaskNew, which are bound in initViews.
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("升级VIP服务");
        initViews();
        initData();
    }

    private void initData() {
        getVipKefuInfo();
    }

    private void initViews() {

        mTvUsername = (TextView) findViewById(R.id.tv_username);

        mLlTaskNew = (LinearLayout) findViewById(R.id.ll_task_new);
        mTvTaskNewStatus = (TextView) findViewById(R.id.tv_task_new_status);

        mLlTaskRealName = (LinearLayout) findViewById(R.id.ll_task_real_name);
        mTvRealNameSetting = (TextView) findViewById(R.id.tv_real_name_setting);

        mEditWechatId = (EditText) findViewById(R.id.edit_wechat_id);
        mEditQqNumber = (EditText) findViewById(R.id.edit_qq_number);

        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);

        // If no user is logged in, setCertificationFinished is never called here, so
        // certificationFinished stays false and the real-name row keeps its layout state with no
        // click listener.
        if (UserManager.getInstance().isLoggedIn()) {
            UserInfoBean infoBean = UserManager.getInstance().getUserInfo();
            mTvUsername.setText(infoBean.getUsername());

            String x_sfz = infoBean.getSfzname();
            String s_sfz = infoBean.getSfzid();
            // Certification counts as done only when both the name and the id are non-empty; for
            // example, a name with an empty id gives false and leaves the row as "去设置".
            boolean isRealName = !TextUtils.isEmpty(x_sfz) && !TextUtils.isEmpty(s_sfz);
            setCertificationFinished(isRealName);
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_vipupgrade;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Both flags are required. QQ is checked before WeChat, so only the first empty
                // field's hint is toasted. Input is trimmed, so whitespace-only input counts as
                // empty.
                if (newTaskFinished && certificationFinished) {
                    String qq = mEditQqNumber.getText().toString().trim();
                    if (TextUtils.isEmpty(qq)) {
                        ToastUtil.show(mEditQqNumber.getHint());
                        return;
                    }
                    String wechat = mEditWechatId.getText().toString().trim();
                    if (TextUtils.isEmpty(wechat)) {
                        ToastUtil.show(mEditWechatId.getHint());
                        return;
                    }
                    vipUpgradeService(qq, wechat);

                } else {
                    ToastUtil.show("以上信息未完成，请完成后提交哦！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, and both flags keep their current values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Marks certification done directly, without re-reading the cached user info.
                case ACTION_CERTIFICATION:
                    //实名认证成功
                    setCertificationFinished(true);
                    break;
                case ACTION_TASK_NEWLY:
                    // Re-queries the server instead of setting the flag, so the flag follows the
                    // server's all-tasks answer rather than assuming the task screen finished
                    // everything.
                    getVipKefuInfo();
                    break;
                default:
            }
        }
    }

    /**
     * When finished, the row shows "已完成" with no arrow, padding 0 and no click listener. When
     * unfinished, it shows an arrow with padding 6, and a click opens TaskInfoFragment with
     * argument 1 for a result under ACTION_TASK_NEWLY.
     */
    private void setAllNewTaskFinished(boolean allNewbieTaskFinished) {
        newTaskFinished = allNewbieTaskFinished;
        mTvTaskNewStatus.setText(allNewbieTaskFinished ? "已完成" : "去完成");
        mTvTaskNewStatus.setCompoundDrawablePadding(allNewbieTaskFinished ? 0 : 6);
        mTvTaskNewStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, allNewbieTaskFinished ? null : _mActivity.getResources().getDrawable(R.mipmap.ic_task_arrow_more), null);
        mLlTaskNew.setOnClickListener(allNewbieTaskFinished ? null : v -> {
            startForResult(TaskInfoFragment.newInstance(1), ACTION_TASK_NEWLY);
        });
    }

    /**
     * Mirrors setAllNewTaskFinished for the real-name row. Its click acts only while a user is
     * logged in, passing the stored name and id to CertificationFragment.
     */
    private void setCertificationFinished(boolean identifyCertification) {
        certificationFinished = identifyCertification;
        mTvRealNameSetting.setText(identifyCertification ? "已设置" : "去设置");
        mTvRealNameSetting.setCompoundDrawablePadding(identifyCertification ? 0 : 6);
        mTvRealNameSetting.setCompoundDrawablesWithIntrinsicBounds(null, null, identifyCertification ? null : _mActivity.getResources().getDrawable(R.mipmap.ic_task_arrow_more), null);
        mLlTaskRealName.setOnClickListener(identifyCertification ? null : v -> {
            if (UserManager.getInstance().isLoggedIn()) {
                UserInfoBean infoBean = UserManager.getInstance().getUserInfo();
                startForResult(CertificationFragment.newInstance(infoBean.getSfzname(), infoBean.getSfzid()), ACTION_CERTIFICATION);
            }
        });
    }

    /**
     * Parses the response as a BaseBean wrapping NewTaskFinishBean. A null parse does nothing, and
     * a non-OK state toasts the server message. An OK state with null data leaves the newbie flag
     * and row unchanged.
     */
    private void getVipKefuInfo() {
        ApiClient.getInstance().getVipKefuInfo(this,
                new DataCallback() {
                    @Override
                    public void onData(String data) {
                        BaseBean baseBean = null;
                        Type type = new TypeToken<BaseBean<NewTaskFinishBean>>() {
                        }.getType();
                        baseBean = new Gson().fromJson(data, type);

                        if (baseBean != null) {
                            if (baseBean.isStateOK()) {
                                if (baseBean.getData() != null) {
                                    setAllNewTaskFinished(((NewTaskFinishBean) baseBean.getData()).isAllTaskFinished());
                                }
                            } else {
                                ToastUtil.show(baseBean.getMsg());
                            }
                        }
                    }
                });
    }

    private void vipUpgradeService(String qqNumber, String weixinId) {
        // TreeMap keeps the form keys in sorted order, qq before weixin, whatever order they are
        // put in.
        Map<String, String> formData = new TreeMap<>();
        formData.put("qq", qqNumber);
        formData.put("weixin", weixinId);
        ApiClient.getInstance().upgradeVipService(this,
                formData,
                new DataCallback() {
                    @Override
                    public void onData(String data) {
                        BaseBean baseBean = null;
                        Type type = new TypeToken<BaseBean>() {
                        }.getType();
                        baseBean = new Gson().fromJson(data, type);

                        // On success it toasts, sets RESULT_OK so the caller's onFragmentResult
                        // receives it, then pops. On failure it toasts the server message and
                        // stays on the screen; a null parse does nothing.
                        if (baseBean != null) {
                            if (baseBean.isStateOK()) {
                                ToastUtil.show("成功升级VIP服务！");
                                setFragmentResult(RESULT_OK, null);
                                pop();
                            } else {
                                ToastUtil.show(baseBean.getMsg());
                            }
                        }
                    }
                });
    }
}

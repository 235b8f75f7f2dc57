/*
 * Collects a reward application for one game_type and posts it to the server through
 * ApiClient.applyReward. newInstance stores the type in the arguments, and bindView reads it back
 * into game_type and picks the page title from it. Both the record link and the send button reuse
 * that field, and each of them first requires login through checkLogin.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;

/**
 * 自助申请 of a recharge reward: the user names the game, server and role and the amount
 * recharged, and sends the application. game_type is "1" (BT 返利), "2" (discount game) or "3"
 * (H5), the codes RewardRecordFragment shows the applications under.
 */
public class ApplyNewRewardFragment extends BaseFragment {

    @BindView(R.id.et_game_name)
    EditText mEtGameName;
    @BindView(R.id.et_server_name)
    EditText mEtServerName;
    @BindView(R.id.et_role_name)
    EditText mEtRoleName;
    @BindView(R.id.et_recharge_amount)
    EditText mEtRechargeAmount;

    private String game_type;

    public static ApplyNewRewardFragment newInstance(String game_type) {
        ApplyNewRewardFragment fragment = new ApplyNewRewardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("game_type", game_type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "返利申请";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_apply_new_reward;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // Only "1" and "2" have their own titles; every other value, null included, gets the H5
        // title.
        game_type = getArguments().getString("game_type");
        if ("1".equals(game_type)) {
            initActionBackBarAndTitle("BT返利申请");
        } else if ("2".equals(game_type)) {
            initActionBackBarAndTitle("折扣游戏奖励申请");
        } else {
            initActionBackBarAndTitle("H5奖励申请");
        }
    }

    @OnClick(R.id.tv_reward_record)
    public void rewardRecord() {
        if (checkLogin()) {
            // The record page opens for the same game_type, so it lists applications of the kind
            // this page sends.
            start(RewardRecordFragment.newInstance(game_type));
        }
    }

    @OnClick(R.id.btn_apply)
    public void apply() {
        if (!checkLogin()) {
            return;
        }
        // Values are trimmed, so a field holding only spaces counts as empty.
        String gameName = mEtGameName.getText().toString().trim();
        String serverName = mEtServerName.getText().toString().trim();
        String roleName = mEtRoleName.getText().toString().trim();
        String amount = mEtRechargeAmount.getText().toString().trim();
        // Fields are checked in screen order and only the first empty one is reported, with its
        // hint text as the message.
        if (TextUtils.isEmpty(gameName)) {
            ToastUtil.show(mEtGameName.getHint());
            return;
        }
        if (TextUtils.isEmpty(serverName)) {
            ToastUtil.show(mEtServerName.getHint());
            return;
        }
        if (TextUtils.isEmpty(roleName)) {
            ToastUtil.show(mEtRoleName.getHint());
            return;
        }
        // The amount is only checked for presence; its text is sent as typed, after trimming.
        if (TextUtils.isEmpty(amount)) {
            ToastUtil.show(mEtRechargeAmount.getHint());
            return;
        }
        ApiClient.getInstance().applyReward(this, game_type, gameName, serverName, roleName, amount, new DataCallback() {
            @Override
            public void onData(String data) {
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                // On success all four fields are cleared, so an immediate second tap stops at the
                // game-name check instead of sending again.
                if (baseBean.isStateOK()) {
                    ToastUtil.show("申请已提交");
                    mEtGameName.getText().clear();
                    mEtServerName.getText().clear();
                    mEtRoleName.getText().clear();
                    mEtRechargeAmount.getText().clear();
                } else {
                    // On failure the server's message is shown and the fields stay filled so they
                    // can be corrected.
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }
}

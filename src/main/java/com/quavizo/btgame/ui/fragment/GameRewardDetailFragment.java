/*
 * Shows one rebate application. bindView looks up the views by id, reads the arguments and sets
 * the title, then requests every application the logged-in user has for the given game type. The
 * first entry whose add_time text equals starttime fills the views. When no entry matches, or the
 * list is empty or null, a not-found toast is shown instead.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.GameRewardDetailInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 返利申请详情: one rebate / reward application of the user, found among the user's applications
 * of the game type by its time (add_time): game, server, role, amount, time and state.
 */
public class GameRewardDetailFragment extends BaseFragment {

    /**
     * These views are looked up with findViewById in bindView rather than bound by annotation, so
     * they are null until bindView runs.
     */
    private ImageView mIvGameIcon;
    private TextView mTvGameName;
    private TextView mTvServerName;
    private TextView mTvRoleName;
    private TextView mTvRewardAmount;
    private TextView mTvApplyTime;
    private TextView mTvRewardStatus;

    /**
     * Only chooses the title: 申请已提交 when the user has just applied, 申请详情 otherwise.
     */
    private boolean justApplied;
    private String starttime;
    private String gameType;

    /**
     * @param justApplied true right after the user applied (the title says so), false from the
     *                    application list
     * @param starttime   the application's add_time (unix seconds as text)
     * @param gameType    the game type of the application list: "1" BT, "2" discount, "3" H5
     */
    public static GameRewardDetailFragment newInstance(boolean justApplied, String starttime,
            String gameType) {
        GameRewardDetailFragment fragment = new GameRewardDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("just_applied", justApplied);
        bundle.putString("starttime", starttime);
        bundle.putString("game_type", gameType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "返利申请详情";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_reward_detail;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        mIvGameIcon = findViewById(R.id.iv_game_icon);
        mTvGameName = findViewById(R.id.tv_game_name);
        mTvServerName = findViewById(R.id.tv_server_name);
        mTvRoleName = findViewById(R.id.tv_role_name);
        mTvRewardAmount = findViewById(R.id.tv_reward_amount);
        mTvApplyTime = findViewById(R.id.tv_apply_time);
        mTvRewardStatus = findViewById(R.id.tv_reward_status);
        // Expects the arguments that newInstance sets; getArguments() is not null-checked.
        justApplied = getArguments().getBoolean("just_applied");
        starttime = getArguments().getString("starttime");
        gameType = getArguments().getString("game_type");
        initActionBackBarAndTitle(justApplied ? "申请已提交" : "申请详情");
        getRewardDetail();
    }

    /** Loads the user's applications of the game type and shows the one made at starttime. */
    private void getRewardDetail() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        // Without a logged-in user no request is made and the views stay empty.
        if (userInfoBean == null) {
            return;
        }
        ApiClient.getInstance().getRewardDetail(this, userInfoBean.getUsername(),
                userInfoBean.getToken(), null, gameType, new DataCallback() {
                    @Override
                    public void onData(String data) {
                        Type type = new TypeToken<BaseBean<List<GameRewardDetailInfoBean>>>() {
                        }.getType();
                        BaseBean<List<GameRewardDetailInfoBean>> bean =
                                new Gson().fromJson(data, type);
                        if (!bean.isStateOK()) {
                            ToastUtil.show(bean.getMsg());
                            return;
                        }
                        if (bean.getData() != null) {
                            for (GameRewardDetailInfoBean item : bean.getData()) {
                                // TextUtils.equals compares exact text and accepts null. "1234"
                                // does not match "1234 ", and the first matching entry wins.
                                if (TextUtils.equals(item.getAdd_time(), starttime)) {
                                    setViewValue(item);
                                    return;
                                }
                            }
                        }
                        // Reached when the data is null or empty, or when no add_time equals
                        // starttime.
                        ToastUtil.show("未找到该申请");
                    }
                });
    }

    private void setViewValue(GameRewardDetailInfoBean item) {
        ImageLoader.getInstance().load(item.getGameicon(), mIvGameIcon);
        mTvGameName.setText(item.getGamename());
        mTvServerName.setText(item.getServername());
        mTvRoleName.setText(item.getRolename());
        // The amount is shown as the server sent it, with 元 appended.
        mTvRewardAmount.setText(item.getAmount() + "元");
        mTvRewardStatus.setText(item.getStatus_text());
        try {
            // add_time is in seconds.
            long time = Long.parseLong(item.getAdd_time()) * 1000;
            mTvApplyTime.setText(DensityUtil.formatTime(time, "yyyy-MM-dd HH:mm"));
        } catch (NumberFormatException e) {
            mTvApplyTime.setText("");
        }
    }
}

/*
 * Shows how many people the user has invited and the gold earned, and lets the user share an
 * invitation either in general or for one game. On bind it reads a game id or a share type from
 * the arguments, registers with UserManager as an observer and requests the invite statistics. A
 * UserInfoBean notification reloads the statistics, and an Integer notification is handled as a
 * finished share. A game id other than empty or "0" first fetches game-specific invite data
 * through inviteGame before the share dialog opens. After a share, onShareSuccess either returns
 * the game id to the caller with result code 2, or reports the share with the type value.
 */
package com.quavizo.btgame.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.InviteInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.ui.fragment.user.UserCurrencyDetailFragment;

import java.lang.reflect.Type;
import java.util.Observable;
import java.util.Observer;

public class InviteFriendsFragment extends BaseFragment implements Observer {

    @BindView(R.id.tv_count_people)
    TextView tvCountPeople;

    @BindView(R.id.tv_sum_gold)
    TextView tvSumGold;

    /**
     * Game whose invitation is shared; null, empty or "0" means a general invitation with no
     * game-specific request.
     */
    private String gameid;

    /**
     * Share type sent to the server after a general share; it stays 1 unless the arguments supply
     * another value.
     */
    private int type = 1;

    @Override
    protected String getBaseFragmentTag() {
        return "邀请好友";
    }

    /**
     * Only the game id goes into the arguments, so type keeps its default of 1.
     */
    public static InviteFriendsFragment newInstance(String gameid) {
        InviteFriendsFragment fragment = new InviteFriendsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gameid", gameid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the type is stored, so gameid stays null and inviting goes straight to the share
     * dialog.
     */
    public static InviteFriendsFragment newInstance(int type) {
        InviteFriendsFragment fragment = new InviteFriendsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        if (getArguments() != null) {
            gameid = getArguments().getString("gameid");
            // Using the current field as the default leaves type at 1 when only a game id was
            // passed.
            type = getArguments().getInt("type", type);
        }

        initActionBackBarAndTitle("");
        // Must be matched by deleteObserver in onDestroy, otherwise the UserManager instance keeps
        // a reference to this fragment and keeps notifying it.
        UserManager.getInstance().addObserver(this);

        getInviteData();
    }

    @OnClick(R.id.tv_btn_invite_friends)
    public void inviteFriends() {
        if (checkLogin()) {
            // Example: a gameid of "0" or null opens the generic share dialog directly, while a
            // gameid of "25" first requests game invite data.
            if (TextUtils.isEmpty(gameid) || "0".equals(gameid)) {
                showShareDialog();
            } else {
                inviteGame(gameid);
            }
        }
    }

    @OnClick(R.id.tv_gold_reward_link)
    public void rewardDetail() {
        if (checkLogin()) {
            start(UserCurrencyDetailFragment.newInstance(1));
        }
    }

    /**
     * Stores the bean in inviteInfoBean and fills both counters; a null bean leaves the views and
     * the stored bean unchanged.
     */
    public void setViewData(InviteInfoBean inviteInfoBean) {
        if (inviteInfoBean != null) {
            this.inviteInfoBean = inviteInfoBean;

            tvCountPeople.setText(inviteInfoBean.getCount());
            tvSumGold.setText(inviteInfoBean.getSum());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().deleteObserver(this);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_invite_friends;
    }

    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof UserInfoBean) {
            getInviteData();
        }

        if (o instanceof Integer) {
            onShareSuccess();
        }
    }

    /**
     * Does nothing when no user is logged in; a failed state or missing data shows the server
     * message instead of updating the counters.
     */
    private void getInviteData() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().getInviteInfo(this, userInfoBean.getUsername(), userInfoBean.getToken(), new DataCallback() {
                @Override
                public void onData(String data) {
                    Type jsonType = new TypeToken<BaseBean<InviteInfoBean>>() {
                    }.getType();
                    BaseBean<InviteInfoBean> inviteInfoBaseBean = new Gson().fromJson(data, jsonType);
                    if (inviteInfoBaseBean.isStateOK() && inviteInfoBaseBean.getData() != null) {
                        setViewData(inviteInfoBaseBean.getData());
                    } else {
                        ToastUtil.show(inviteInfoBaseBean.getMsg());
                    }
                }
            });
        }
    }

    /**
     * A null parse result is ignored without a message; on success the returned data goes to
     * setViewValue, which opens the share dialog.
     */
    private void inviteGame(String gameId) {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().inviteGame(this, userInfoBean.getUsername(), userInfoBean.getToken(), gameId, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<InviteInfoBean>>() {
                    }.getType();
                    BaseBean<InviteInfoBean> inviteInfoBaseBean = new Gson().fromJson(data, type);
                    if (inviteInfoBaseBean != null) {
                        if (inviteInfoBaseBean.isStateOK()) {
                            setViewValue(inviteInfoBaseBean.getData());
                        } else {
                            ToastUtil.show(inviteInfoBaseBean.getMsg());
                        }
                    }
                }
            });
        }
    }

    /**
     * Null data opens no dialog, so the invite button then has no visible effect.
     */
    private void setViewValue(InviteInfoBean info) {
        if (info != null) {
            inviteInfoBean = info;
            showShareDialog();
        }
    }

    @Override
    protected void onShareSuccess() {
        super.onShareSuccess();
        // A game-specific invite hands the game id back with result code 2 and closes this screen.
        // Otherwise the caller gets -1, the server is told about the share, and the screen stays
        // open.
        if (!TextUtils.isEmpty(gameid)) {
            Bundle bundle = new Bundle();
            bundle.putString("gameid", gameid);
            setFragmentResult(2, bundle);
            pop();
        } else {
            setFragmentResult(-1, null);
            sendShareSuccess();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the activity result to the Tencent SDK so that iUiListener receives the share
        // outcome.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }

    private void sendShareSuccess() {
        // The response is ignored, so a failed report has no visible effect.
        ApiClient.getInstance().sendShareSuccess(null, type, new DataCallback() {
            @Override
            public void onData(String data) {
                //nothing
            }
        });
    }
}

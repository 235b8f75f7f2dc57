/*
 * Shows the vouchers and coupons a user can claim once a share task is done, and handles claiming
 * them. bindView registers the fragment with UserManager, builds the list and its header, and
 * loads data through initData, which calls getCouponsList. Pull-to-refresh, user notifications,
 * successful claims and successful invites all reload through initData. The header button starts a
 * share, either through the inherited share dialog or through InviteFriendsFragment for a result,
 * and either path ends in addInvite. A claim answered with "mobile_no_bound" opens a bind-phone
 * dialog whose code countdown runs on the shared handler and runnable, which onDestroy removes.
 */
package com.quavizo.btgame.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.tencent.tauth.Tencent;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.InviteInfoBean;
import com.quavizo.btgame.model.bean.NewFreeRechargeInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.welfare.WelfareAssociationBean;
import com.quavizo.btgame.model.bean.innerbean.welfare.WelfareCouponBean;
import com.quavizo.btgame.model.bean.innerbean.welfare.WelfareResultBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.holder.WelfareAssociationHolder;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.view.KeyboardUtil;
import com.quavizo.btgame.widget.CenterDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that UserManager can push user changes here; update decides which
 * notifications cause a reload.
 */
public class WelfareAssociationFragment extends BaseFragment implements Observer {

    private XRecyclerView mLRecyclerView;
    /**
     * The adapter builds each row with WelfareAssociationHolder, and the fragment is handed to the
     * holders under the tag_first key through setTagListener.
     */
    HolderAdapter mAdapter;

    private FrameLayout mFlWelfareCenter;
    private LinearLayout mRootView;

    private TextView mTvMarkTitleHeader;
    private TextView mTvMarkHeader;
    private FrameLayout mFlButtonHeader;
    private TextView mTvCouponsStatusHeader;

    /**
     * Built lazily on the first showBindPhoneDialog call and then reused, so the view fields below
     * stay null until that first call.
     */
    private CenterDialog bindPhoneDialog;
    private TextView mTvBindTips;
    private LinearLayout mLlBindPhoneInfo;
    private TextView mTvBindPhone;
    private LinearLayout mLlBindPhone;
    private EditText mEtBindPhone;
    private LinearLayout mLlVerificationCode;
    private EditText mEtVerificationCode;
    private TextView mTvSendCode;
    private LinearLayout mLlReSend;
    private TextView mTvSecond;
    private Button mBtnBindPhone;

    private ImageView mIvBindClose;

    /**
     * Built lazily by showFreeRechargeDialog and reused on later calls; the four view fields below
     * are looked up from it only once.
     */
    private CenterDialog freeRechargeDialog;
    private TextView mTvGameTitle;
    private TextView mTvUsage;
    private Button mTvMyCoupons;
    private ImageView mIvClose;

    /**
     * Set only by the welfare-list response; the coupon list shown here does not read it.
     */
    WelfareAssociationBean mWelfareAssociationBean;
    /**
     * Holds the last successful coupons response. The header button ignores clicks while this is
     * null, which means nothing has loaded yet.
     */
    WelfareCouponBean welfareCouponBean;
    /**
     * Reused across loads: it is cleared and refilled on each successful coupons response, so a
     * refresh never stacks duplicate rows.
     */
    private List<NewFreeRechargeInfoBean> newFreeRechargeInfoBeanList;

    @Override
    protected String getBaseFragmentTag() {
        return "赚钱任务";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);

        // Registered before the first load so that a login change during that load still triggers
        // a reload. The UserManager singleton keeps this reference until onDestroy removes it.
        UserManager.getInstance().addObserver(this);
        initActionBackBarAndTitle("赚钱任务");
        initViews();
        initList();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer stops the singleton from calling initData on a destroyed fragment.
        UserManager.getInstance().deleteObserver(this);
        // Cancels any pending countdown tick, so the runnable cannot touch the dialog views after
        // the fragment is gone.
        handler.removeCallbacks(runnable);
    }

    private void initViews() {
        mLRecyclerView = (XRecyclerView) findViewById(R.id.lRecyclerView);

        mFlWelfareCenter = (FrameLayout) findViewById(R.id.fl_welfare_center);
        mRootView = (LinearLayout) findViewById(R.id.rootView);

        // Opening the coupon center requires a login; checkLogin decides, and the fragment is
        // pushed onto this fragment stack with start.
        mFlWelfareCenter.setOnClickListener(v -> {
            if (checkLogin()) {
                start(new CouponsFragment());
            }
        });
    }

    private void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mLRecyclerView.setLayoutManager(linearLayoutManager);

        List baseBeanList = new ArrayList<>();
        // The adapter starts with an empty raw list; getCouponsList fills it after each successful
        // load.
        mAdapter = new HolderAdapter<>(baseBeanList, R.layout.item_welfare_fun_coupons, WelfareAssociationHolder.class).setTagListener(R.id.tag_first, this);
        mLRecyclerView.setAdapter(mAdapter);

        // Only pull-to-refresh is supported. onRefresh reloads everything through initData, and
        // onLoadMore is left empty because paging is off.
        mLRecyclerView.setLoadingMoreEnabled(false);
        mLRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The header sits above the rows and is not part of the adapter data, so clearData in the
        // loaders leaves it in place.
        View headerView = createHeaderView();
        if (headerView != null) {
            mLRecyclerView.addHeaderView(headerView);
        }
    }

    private View createHeaderView() {
        // Inflated against mRootView with attach set to false, so the layout params are resolved
        // while addHeaderView does the attaching.
        View headerView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_header_welfare, mRootView, false);
        mTvMarkTitleHeader = (TextView) headerView.findViewById(R.id.tv_mark_title_header);
        mTvMarkHeader = (TextView) headerView.findViewById(R.id.tv_mark_header);
        mFlButtonHeader = (FrameLayout) headerView.findViewById(R.id.fl_button_header);
        mTvCouponsStatusHeader = (TextView) headerView.findViewById(R.id.tv_coupons_status_header);

        // Clicks do nothing until the coupons response has arrived. After that, the share flow
        // runs only when share_status is 0 and the user is logged in. If invites are disabled,
        // only a toast appears. In share-dialog-only mode, targetGameid is set to "0" before
        // fetching invite data, so onShareSuccess can report the invite. Otherwise
        // InviteFriendsFragment opens with request code 1, which onFragmentResult matches.
        mFlButtonHeader.setOnClickListener(v -> {
            if (welfareCouponBean == null) {
                return;
            }
            if (welfareCouponBean.getShare_status() == 0 && checkLogin()){
                if (AppConfig.isInviteDisabled()){
                    ToastUtil.show("请联系客服");
                }else {
                    if (AppConfig.isShareDialogOnly()) {
                        targetGameid = "0";
                        getInviteData();
                    } else if (checkLogin()) {
                        startForResult(InviteFriendsFragment.newInstance("0"), 1);
                    }
                }
            }
        });

        return headerView;
    }


    /**
     * Called for a list row's item. Status 0 claims the item according to the recharge type that
     * getCouponsList assigned, status 1 only shows a toast, and any other status is ignored.
     * Example: a coupon_list item with status 0 has type 3, so it goes to getCouponTarget with its
     * gameid and coupon_id. A type other than 2 or 3 does nothing.
     */
    public void action(NewFreeRechargeInfoBean baseNewFreeRechargeInfoBean) {
        if (!checkLogin()) {
            return;
        }
        switch (baseNewFreeRechargeInfoBean.getStatus()) {
            case 0:
                if (baseNewFreeRechargeInfoBean.getRechargeType() == 2) {
                    getFreeRecharge(baseNewFreeRechargeInfoBean.getGameid());
                } else if (baseNewFreeRechargeInfoBean.getRechargeType() == 3) {
                    getCouponTarget(baseNewFreeRechargeInfoBean.getGameid(), baseNewFreeRechargeInfoBean.getCoupon_id());
                }
                break;
            case 1:
                ToastUtil.show("已领取");
                break;
            default:
                break;
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_welfare_association;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Reloads on a bare notification or a UserInfoBean payload; notifications with any other
        // argument type are ignored.
        if (arg == null || arg instanceof UserInfoBean) {
            initData();
        }
    }

    /**
     * Every reload path goes through here, so changing what a refresh fetches only needs this
     * method.
     */
    private void initData() {
        getCouponsList();
    }


    private void getWelfareList() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        String username = "";
        String token = "";
        if (userInfoBean != null) {
            username = userInfoBean.getUsername();
            token = userInfoBean.getToken();
        }
        ApiClient.getInstance().getWelfareList(this, username, token, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<WelfareAssociationBean>>() {
                }.getType();
                BaseBean<WelfareAssociationBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        mWelfareAssociationBean = baseBean.getData();
                        if (mWelfareAssociationBean != null) {
                            mAdapter.clearData();
                            if (mWelfareAssociationBean.getList() != null) {
                                mAdapter.addData(mWelfareAssociationBean.getList());
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (mLRecyclerView != null) {
                    mLRecyclerView.refreshComplete();
                }
            }
        });
    }

    /**
     * When no user is stored, the request still goes out, carrying an empty username and token.
     */
    private void getCouponsList() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        String username = "";
        String token = "";
        if (userInfoBean != null) {
            username = userInfoBean.getUsername();
            token = userInfoBean.getToken();
        }
        ApiClient.getInstance().getWelfareCoupons(this, username, token, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<WelfareCouponBean>>() {
                }.getType();
                // If parsing gives null, nothing changes and no toast appears; a state that is not
                // OK shows the server message instead.
                BaseBean<WelfareCouponBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        welfareCouponBean = baseBean.getData();
                        if (welfareCouponBean != null) {

                            // The header texts are rewritten on every successful load, whatever
                            // the share status.
                            mTvMarkTitleHeader.setText("完成分享任务1次");
                            mTvMarkHeader.setText("完成任务后，即可领取以下优惠券！");

                            // share_status 1 gives the grey finished style. Any other value gives
                            // the red share style, which matches the click handler, where only 0
                            // starts a share.
                            if (welfareCouponBean.getShare_status() == 1) {
                                mFlButtonHeader.setBackgroundResource(R.drawable.shape_gray_big_radius_bebebe);
                                mTvCouponsStatusHeader.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                mTvCouponsStatusHeader.setText("已完成");
                            } else {
                                mFlButtonHeader.setBackgroundResource(R.drawable.shape_red_big_stroke_f04319);
                                mTvCouponsStatusHeader.setTextColor(ContextCompat.getColor(mContext, R.color.color_red_f04319));
                                mTvCouponsStatusHeader.setText("立即分享");
                            }

                            // The list is created on first use and cleared each time. The item
                            // objects are the response's own instances, changed in place by the
                            // setters below.
                            if (newFreeRechargeInfoBeanList == null) {
                                newFreeRechargeInfoBeanList = new ArrayList<>();
                            }
                            newFreeRechargeInfoBeanList.clear();
                            // The first-recharge items come first. Each one is enabled only when
                            // share_status is 1, only the item at index 0 gets the section label,
                            // and each gets recharge type 2. Example: 2 first-recharge items and 3
                            // coupons give 5 rows, with labels at rows 0 and 2 and types 2, 2, 3,
                            // 3, 3.
                            if (welfareCouponBean.getShouchong_list() != null && welfareCouponBean.getShouchong_list().size() > 0) {
                                for (int o = 0; o < welfareCouponBean.getShouchong_list().size(); o++) {
                                    NewFreeRechargeInfoBean newFreeRechargeInfoBean = welfareCouponBean.getShouchong_list().get(o);
                                    newFreeRechargeInfoBean.setEnable(welfareCouponBean.getShare_status() == 1);
                                    if (o == 0) {
                                        newFreeRechargeInfoBean.setStrFirstIndex("首充抵用券");
                                    }
                                    newFreeRechargeInfoBean.setRechargeType(2);
                                    newFreeRechargeInfoBeanList.add(newFreeRechargeInfoBean);
                                }
                            }

                            // The coupon items are appended after the first-recharge ones with the
                            // same enable rule, their own section label on their first item, and
                            // recharge type 3, which action uses to pick getCouponTarget.
                            if (welfareCouponBean.getCoupon_list() != null && welfareCouponBean.getCoupon_list().size() > 0) {
                                for (int o = 0; o < welfareCouponBean.getCoupon_list().size(); o++) {
                                    NewFreeRechargeInfoBean newFreeRechargeInfoBean = welfareCouponBean.getCoupon_list().get(o);
                                    newFreeRechargeInfoBean.setEnable(welfareCouponBean.getShare_status() == 1);
                                    if (o == 0) {
                                        newFreeRechargeInfoBean.setStrFirstIndex("代金券");
                                    }
                                    newFreeRechargeInfoBean.setRechargeType(3);
                                    newFreeRechargeInfoBeanList.add(newFreeRechargeInfoBean);
                                }
                            }

                            // The adapter contents are replaced as a whole, even when both lists
                            // are empty, so an empty response shows an empty list under the
                            // header.
                            mAdapter.clearData();
                            mAdapter.addData(newFreeRechargeInfoBeanList);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }

            // onAfter stops the refresh spinner whether the request succeeded or failed, so a
            // failed pull-to-refresh does not leave the spinner running.
            @Override
            public void onAfter() {
                super.onAfter();
                if (mLRecyclerView != null) {
                    mLRecyclerView.refreshComplete();
                }
            }
        });
    }

    /**
     * The response has three handled states. OK shows a toast and reloads. "err" shows the server
     * message. "mobile_no_bound" opens the bind dialog with this gameid, the coupon id and type 3,
     * so a successful bind can retry the same claim. Any other state gives no feedback.
     */
    private void getCouponTarget(String gameid, String coupon_id) {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        String username = "";
        String token = "";
        if (userInfoBean != null) {
            username = userInfoBean.getUsername();
            token = userInfoBean.getToken();
        }
        ApiClient.getInstance().receiveCoupon(this, username, token, gameid, coupon_id, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<String>>() {
                }.getType();
                BaseBean<String> baseBean = new Gson().fromJson(data, type);

                if (baseBean.isStateOK()) {
                    ToastUtil.show("领取成功！");
                    initData();
                } else if ("err".equals(baseBean.getState())) {
                    ToastUtil.show(baseBean.getMsg());
                } else if ("mobile_no_bound".equals(baseBean.getState())) {//未绑定手机号
                    showBindPhoneDialog(baseBean.getState(), gameid, coupon_id,3);
                }
            }
        });
    }

    private void inviteGame(String gameid) {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().inviteGame(this, userInfoBean.getUsername(), userInfoBean.getToken(), gameid, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<InviteInfoBean>>() {
                    }.getType();
                    BaseBean<InviteInfoBean> bean = new Gson().fromJson(data, type);

                    if (bean != null) {
                        if (bean.isStateOK()) {
                            setViewValue(bean.getData());
                        } else {
                            ToastUtil.show(bean.getMsg());
                        }
                    }
                }
            });
        }
    }

    /**
     * The first argument here is null, where most other calls pass this fragment. A successful
     * response reloads the list; a failure is silent.
     */
    private void addInvite(String gameid) {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().addInvite(null, userInfoBean.getUsername(), userInfoBean.getToken(), gameid, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean>() {
                    }.getType();
                    BaseBean bean = new Gson().fromJson(data, type);

                    if (bean != null) {
                        if (bean.isStateOK()) {
                            initData();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs only when a user is stored. A response that is OK and has data stores the invite info
     * and opens the share dialog; anything else shows the server message.
     */
    private void getInviteData() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().getInviteInfo(this, userInfoBean.getUsername(), userInfoBean.getToken(), new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<InviteInfoBean>>() {
                    }.getType();
                    BaseBean<InviteInfoBean> bean = new Gson().fromJson(data, type);

                    if (bean.isStateOK() && bean.getData() != null) {
                        setViewData(bean.getData());
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }
                }
            });
        }
    }

    /**
     * The invite info is stored in the inherited field before showShareDialog runs, so the dialog
     * opens with the latest data.
     */
    public void setViewData(InviteInfoBean invite) {
        if (invite == null) {
            return;
        }
        this.inviteInfoBean = invite;
        showShareDialog();
    }

    private void setViewValue(InviteInfoBean bean) {
        if (bean == null) return;
        this.inviteInfoBean = bean;
        showShareDialog();
    }

    /**
     * Set to "0" by the header's share-dialog-only path and read by onShareSuccess. It stays null
     * if a share succeeds before that path has run.
     */
    private String targetGameid;

    @Override
    protected void onShareSuccess() {
        super.onShareSuccess();
        addInvite(targetGameid);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == 2 && data != null) {
            String gameid = data.getString("gameid");
            addInvite(gameid);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the Tencent SDK together with the inherited
        // listener, so the SDK can deliver its outcome to that listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }

    /**
     * Works like getCouponTarget, with two differences: it is skipped entirely when no user is
     * stored, and the bind dialog gets coupon id "0" and type 2 so that a retry after binding goes
     * back to this method.
     */
    private void getFreeRecharge(String gameid) {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().receiveFreeRecharge(this, userInfoBean.getUsername(), userInfoBean.getToken(), gameid, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<String>>() {
                    }.getType();
                    BaseBean<String> baseBean = new Gson().fromJson(data, type);

                    if (baseBean.isStateOK()) {
                        ToastUtil.show("领取成功！");
                        initData();
                    } else if ("err".equals(baseBean.getState())) {
                        ToastUtil.show(baseBean.getMsg());
                    } else if ("mobile_no_bound".equals(baseBean.getState())) {//未绑定手机号
                        showBindPhoneDialog(baseBean.getState(), gameid,"0",2);
                    }
                }
            });
        }
    }

    private void getAllFreeRecharge() {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().receiveAllFreeRecharge(this, userInfoBean.getUsername(), userInfoBean.getToken(), new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<WelfareResultBean>>() {
                    }.getType();
                    BaseBean<WelfareResultBean> baseBean = new Gson().fromJson(data, type);

                    if (baseBean.isStateOK()) {
                        ToastUtil.show("领取成功！");
                    } else if ("err".equals(baseBean.getState())) {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    initData();
                }
            });
        }
    }

    private void showFreeRechargeDialog() {
        if (freeRechargeDialog == null) {
            freeRechargeDialog = new CenterDialog(_mActivity, LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_free_recharge, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            mTvGameTitle = (TextView) freeRechargeDialog.findViewById(R.id.tv_game_title);
            mTvUsage = (TextView) freeRechargeDialog.findViewById(R.id.tv_usage);
            mTvMyCoupons = (Button) freeRechargeDialog.findViewById(R.id.tv_my_coupons);
            mIvClose = (ImageView) freeRechargeDialog.findViewById(R.id.iv_close);

            mTvUsage.setText(Html.fromHtml(_mActivity.getResources().getString(R.string.string_free_recharge_tip_usage)));

            mIvClose.setOnClickListener(v -> {
                if (freeRechargeDialog != null & freeRechargeDialog.isShowing()) {
                    freeRechargeDialog.dismiss();
                }
            });

            mTvMyCoupons.setOnClickListener(v -> {
                if (freeRechargeDialog != null & freeRechargeDialog.isShowing()) {
                    freeRechargeDialog.dismiss();
                }
                if (checkLogin()){
                    FragmentHolderActivity.startFragment(_mActivity, new CouponsFragment());
                }
            });
        }
        freeRechargeDialog.show();
    }

    /**
     * The dialog, its views and the send-code listener are set up only on the first call. The
     * "mobile_no_bound" state hides the info panel and shows the phone input. The bind button
     * listener is set again on every call, so it always carries the current gameid, coupon id and
     * recharge type.
     */
    private void showBindPhoneDialog(String bindPhoneState, String gameid, String coupon_id, int rechargeType) {
        if (bindPhoneDialog == null) {
            bindPhoneDialog = new CenterDialog(_mActivity, LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_bind_phone, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            mTvBindTips = (TextView) bindPhoneDialog.findViewById(R.id.tv_bind_tips);

            mLlBindPhoneInfo = (LinearLayout) bindPhoneDialog.findViewById(R.id.ll_bind_phone_info);
            mTvBindPhone = (TextView) bindPhoneDialog.findViewById(R.id.tv_bind_phone);
            mLlBindPhone = (LinearLayout) bindPhoneDialog.findViewById(R.id.ll_bind_phone);
            mEtBindPhone = (EditText) bindPhoneDialog.findViewById(R.id.et_bind_phone);

            mLlVerificationCode = (LinearLayout) bindPhoneDialog.findViewById(R.id.ll_verification_code);
            mEtVerificationCode = (EditText) bindPhoneDialog.findViewById(R.id.et_verification_code);
            mTvSendCode = (TextView) bindPhoneDialog.findViewById(R.id.tv_send_code);
            mLlReSend = (LinearLayout) bindPhoneDialog.findViewById(R.id.ll_re_send);
            mTvSecond = (TextView) bindPhoneDialog.findViewById(R.id.tv_second);
            mBtnBindPhone = (Button) bindPhoneDialog.findViewById(R.id.btn_bind_phone);

            mIvBindClose = (ImageView) bindPhoneDialog.findViewById(R.id.iv_close);

            mIvBindClose.setOnClickListener(v -> {
                if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                    bindPhoneDialog.dismiss();
                }
            });

            // In the "mobile_no_bound" state, a non-empty trimmed phone number is needed before a
            // code is requested. Every path ends by moving the keyboard to the code field, except
            // an empty phone, which shows a toast instead.
            mTvSendCode.setOnClickListener(v -> {
                switch (bindPhoneState) {
                    case "mobile_no_check":
                        KeyboardUtil.showSoftInput(_mActivity, mEtVerificationCode);
                        break;
                    case "mobile_no_bound":
                        String phone = mEtBindPhone.getText().toString().trim();
                        if (!TextUtils.isEmpty(phone)) {
                            getCode(phone);
                            // move on to the verification code input
                            KeyboardUtil.showSoftInput(_mActivity, mEtVerificationCode);
                        } else {
                            ToastUtil.show(R.string.string_phone_number_tips);
                        }
                        break;
                    default:
                        KeyboardUtil.showSoftInput(_mActivity, mEtVerificationCode);
                        break;
                }
            });
        }

        switch (bindPhoneState) {
            case "mobile_no_bound":
                mTvBindTips.setText("立即绑定手机，即可享受免费");
                mLlBindPhoneInfo.setVisibility(View.GONE);
                mLlBindPhone.setVisibility(View.VISIBLE);
                mBtnBindPhone.setText("绑定领取");
                break;
            default:
                break;
        }

        // The code is checked first, then, for "mobile_no_bound", the phone number. Only when both
        // are non-empty does boundMobile run; other states do nothing after the code check.
        mBtnBindPhone.setOnClickListener(v -> {
            String verificationCode = mEtVerificationCode.getText().toString().trim();

            if (TextUtils.isEmpty(verificationCode)) {
                ToastUtil.show(R.string.string_verification_code_tips);
                return;
            }
            switch (bindPhoneState) {
                case "mobile_no_bound":
                    String phone = mEtBindPhone.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show(R.string.string_phone_number_tips);
                        break;
                    }
                    boundMobile(verificationCode, phone, gameid,coupon_id,rechargeType);
                    break;
                case "mobile_no_check":
                default:
                    break;
            }
        });

        bindPhoneDialog.show();

    }

    /**
     * Counts down the seconds before another code can be sent; 60 is both the start value and the
     * reset value.
     */
    private int recLen = 60;
    /**
     * A Handler built without a looper uses the looper of the thread that creates the fragment, so
     * the runnable's view updates run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * On each tick the count goes down by one. While it is zero or more, the resend panel shows
     * the remaining seconds and the runnable posts itself again in 1000 ms. At -1 the send button
     * comes back and the count resets. Example: the first tick shows 59, the tick 59 seconds later
     * shows 0, and the next tick restores the button, about 60 seconds in all.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            recLen--;
            if (recLen < 0) {
                mTvSendCode.setVisibility(View.VISIBLE);
                mLlReSend.setVisibility(View.GONE);
                recLen = 60;
                handler.removeCallbacks(this);
            } else {
                mTvSendCode.setVisibility(View.GONE);
                mLlReSend.setVisibility(View.VISIBLE);
                mTvSecond.setText(String.valueOf(recLen));
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 获取验证码
     */
    private void getCode(String phone) {
        // A success toast is shown and the countdown is restarted: removeCallbacks comes before
        // post so that a second send does not start a parallel countdown that would lower recLen
        // twice per second. A null parse result is ignored.
        ApiClient.getInstance().sendVerificationCode(null, phone, "1", new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean baseBean = new Gson().fromJson(data, type);
                if (baseBean == null) {
                    return;
                }
                if (baseBean.isStateOK()) {
                    ToastUtil.show(R.string.string_verification_code_sent);
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    private void getCheckMobile(String verificationCode) {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().checkMobile(this, userInfoBean.getUsername(), userInfoBean.getToken(), verificationCode, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean>() {
                    }.getType();
                    BaseBean bean = new Gson().fromJson(data, type);

                    if (!bean.isStateOK()) {
                        ToastUtil.show(bean.getMsg());
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    mEtBindPhone.getText().clear();
                    mEtVerificationCode.getText().clear();

                    if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                        bindPhoneDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * On success, the claim that needed the phone is retried by its type, 2 for free recharge and
     * 3 for a coupon, and then the inherited getUserInfo runs. A failure shows the server message.
     */
    private void boundMobile(String verificationCode, String phone, final String gameid, final String coupon_id, int rechargeType) {
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().bindMobile(this, userInfoBean.getUsername(), userInfoBean.getToken(), verificationCode, phone, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean>() {
                    }.getType();
                    BaseBean bean = new Gson().fromJson(data, type);

                    if (bean.isStateOK()) {
                        if (rechargeType == 2){
                            getFreeRecharge(gameid);
                        }else if (rechargeType == 3){
                            getCouponTarget(gameid, coupon_id);
                        }
                        getUserInfo();
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    mEtBindPhone.getText().clear();
                    mEtVerificationCode.getText().clear();

                    if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
                        bindPhoneDialog.dismiss();
                    }
                }
            });
        }
    }
}

/*
 * Shows the user's coupons under three tabs (unused, used, expired) built from one response.
 * bindView sets up the views and an empty adapter, then sends two independent requests. The first
 * returns the coupon lists, which are cached in couponsBean and drawn by tabSwitch. The second
 * returns a text of excluded games, stored in unEnableGames and read only when a coupon dialog
 * opens. Switching tabs redraws from the cached bean, while pull-to-refresh fetches again before
 * redrawing. Tapping a row fills a single reusable dialog with the coupon's scope, usage and
 * expiry.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.coupon.CouponsBean;
import com.quavizo.btgame.ui.holder.CouponViewHolder;
import com.quavizo.btgame.widget.CenterDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表
 */
public class CouponsFragment extends BaseFragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RadioGroup mRgCoupons;
    private RadioButton mTabCouponsUnused;
    private RadioButton mTabCouponsUsed;
    private RadioButton mTabCouponsPastDue;
    private RecyclerView mRecyclerView;
    private ImageView mIvNoData;


    /**
     * Created on first tap and reused afterwards. The dialog view fields below stay null until
     * then.
     */
    private CenterDialog couponsDialog;

    private TextView mTvDialogTitle;//使用方法
    private TextView mTvAvailableRange;//可用范围
    private TextView mTvValidityPeriod;//有效期
    private TextView mTvGetIt;//关闭对话框
    private TextView mTvGoDownload;//跳转游戏详情

    private LinearLayout mLlUnEnableGames;//不能使用游戏的提示框
    private TextView mTvUnEnableGames;//不能使用游戏的字符串
    private View mViewMidLine;
    private TextView mTvUsage;//使用方法

    /**
     * View id of the selected tab, starting as the unused tab. tabSwitch and setEmptyView both
     * read it to pick the list and the placeholder.
     */
    private int mCheckedTabId;
    /**
     * Null until the first successful fetch, and tabSwitch draws nothing while it is null.
     */
    CouponsBean couponsBean;
    /**
     * Starts empty, so a dialog opened before the excluded-games request returns hides the
     * exclusion box.
     */
    String unEnableGames = "";


    @Override
    protected String getBaseFragmentTag() {
        return "优惠券";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("我的优惠券");
        initViews();
        initList();

        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Refresh fetches the coupons again but not the excluded-games text.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            getMyCoupons();
        });

        // The two requests are independent, so their responses may arrive in either order.
        getMyCoupons();
        getMyUnEnableGames();
    }

    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        mRgCoupons = (RadioGroup) findViewById(R.id.rg_coupons);
        mTabCouponsUnused = (RadioButton) findViewById(R.id.tab_coupons_unused);
        mTabCouponsUsed = (RadioButton) findViewById(R.id.tab_coupons_used);
        mTabCouponsPastDue = (RadioButton) findViewById(R.id.tab_coupons_past_due);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mIvNoData = (ImageView) findViewById(R.id.iv_no_data);

        // Fires on user taps and on the check() call in tabSwitch. RadioGroup.check with the id
        // that is already checked returns without notifying, so this does not recurse.
        mRgCoupons.setOnCheckedChangeListener((group, checkedId) -> {
            mCheckedTabId = checkedId;
            tabSwitch();
        });

        mCheckedTabId = mTabCouponsUnused.getId();
    }

    private HolderAdapter mAdapter;

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        mRecyclerView.setLayoutManager(layoutManager);

        List<CouponsBean.CouponsInfoBean> list = new ArrayList<>();
        mAdapter = new HolderAdapter<>(list, R.layout.item_coupons, CouponViewHolder.class).setTagListener(R.id.tag_first, this);
        mRecyclerView.setAdapter(mAdapter);

        // Only CouponsBean.CouponsInfoBean items open the dialog, and anything else is ignored.
        mAdapter.setOnItemClickListener((view, position, object) -> {
            if (object != null && object instanceof CouponsBean.CouponsInfoBean) {
                CouponsBean.CouponsInfoBean data = (CouponsBean.CouponsInfoBean) object;

                showCouponsDialog(data);
            }
        });
    }


    private void setCouponsList(CouponsBean couponsBean) {
        if (couponsBean != null) {
            this.couponsBean = couponsBean;
            // Only the unused tab shows a count, e.g. unused_count 3 gives "未使用（3）".
            mTabCouponsUnused.setText("未使用（" + couponsBean.getUnused_count() + "）");
            tabSwitch();
        }
    }

    public void setUnEnableGames(String unEnableGames) {
        if (unEnableGames != null) {
            this.unEnableGames = unEnableGames;
        }
    }

    private void tabSwitch() {
        tabSwitch(mCheckedTabId);
    }

    /**
     * Rebuilds the list in a fixed order: sync the radio button, clear, add the selected list,
     * notify, then update the placeholder. A null list or an unknown tab id leaves the list empty,
     * so the placeholder shows.
     */
    private void tabSwitch(int checkedTabId) {
        if (couponsBean != null) {
            // Keeps the checked button in step with mCheckedTabId when this is reached from
            // setCouponsList rather than from a tap.
            mRgCoupons.check(checkedTabId);

            mAdapter.clearData();
            switch (checkedTabId) {
                case R.id.tab_coupons_unused:
                    if (couponsBean.getUnused() != null) {
                        mAdapter.addData(couponsBean.getUnused());
                    }
                    break;
                case R.id.tab_coupons_used:
                    if (couponsBean.getUsed() != null) {
                        mAdapter.addData(couponsBean.getUsed());
                    }

                    break;
                case R.id.tab_coupons_past_due:
                    if (couponsBean.getExpired() != null) {
                        mAdapter.addData(couponsBean.getExpired());
                    }

                    break;
                default:
                    break;
            }

            mAdapter.notifyDataSetChanged();
            setEmptyView();
        }

    }


    /**
     * Picks the image from mCheckedTabId, which matches the list just drawn because tabSwitch()
     * passes that same field.
     */
    private void setEmptyView() {
        if (mAdapter != null && mAdapter.getItemCount() == 0) {
            switch (mCheckedTabId) {
                case R.id.tab_coupons_unused:
                    mIvNoData.setImageResource(R.mipmap.ic_no_coupon_unused);
                    break;
                case R.id.tab_coupons_used:
                    mIvNoData.setImageResource(R.mipmap.ic_no_coupon_used);
                    break;
                case R.id.tab_coupons_past_due:
                    mIvNoData.setImageResource(R.mipmap.ic_no_coupon_past_due);
                    break;
                default:
                    break;
            }
            mIvNoData.setVisibility(View.VISIBLE);
        } else {
            mIvNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_coupons;
    }


    private void showCouponsDialog(CouponsBean.CouponsInfoBean couponsInfoBean) {
        // The layout is inflated once, and its child views are looked up through the dialog and
        // kept in fields.
        if (couponsDialog == null) {
            View dialogView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_coupon_usage, null);

            couponsDialog = new CenterDialog(_mActivity,
                    dialogView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);

            mTvDialogTitle = (TextView) couponsDialog.findViewById(R.id.tv_dialog_title);
            mTvAvailableRange = (TextView) couponsDialog.findViewById(R.id.tv_available_range);
            mTvValidityPeriod = (TextView) couponsDialog.findViewById(R.id.tv_validity_period);
            mTvGetIt = (TextView) couponsDialog.findViewById(R.id.tv_get_it);
            mTvGoDownload = (TextView) couponsDialog.findViewById(R.id.tv_go_download);
            mLlUnEnableGames = (LinearLayout) couponsDialog.findViewById(R.id.ll_un_enable_games);
            mTvUnEnableGames = (TextView) couponsDialog.findViewById(R.id.tv_un_enable_games);
            mViewMidLine = couponsDialog.findViewById(R.id.view_mid_line);
            mTvUsage = (TextView) couponsDialog.findViewById(R.id.tv_usage);


            // Attached only once at creation, since closing the dialog does not depend on which
            // coupon is shown.
            mTvGetIt.setOnClickListener(view -> {
                if (couponsDialog != null && couponsDialog.isShowing()) {
                    couponsDialog.dismiss();
                }
            });
        }
        mTvDialogTitle.setText("使用方法");
        // A gameid of "0" marks a discount-section coupon. For these the exclusion box shows only
        // when unEnableGames is non-empty, and the divider and game link are hidden. Any other id
        // is treated as a single-game coupon.
        if ("0".equals(couponsInfoBean.getGameid())) {//折扣手游区
            mTvAvailableRange.setText("限" + "折扣手游区" + "使用");
            mLlUnEnableGames.setVisibility(View.VISIBLE);
            mTvUnEnableGames.setText(unEnableGames);

            if (TextUtils.isEmpty(unEnableGames)) {
                mLlUnEnableGames.setVisibility(View.GONE);
            }
            mViewMidLine.setVisibility(View.GONE);
            mTvGoDownload.setVisibility(View.GONE);


        } else {//单款游戏
            mTvAvailableRange.setText(couponsInfoBean.getGamename() + "专用");
            mLlUnEnableGames.setVisibility(View.GONE);
            mViewMidLine.setVisibility(View.VISIBLE);
            mTvGoDownload.setVisibility(View.VISIBLE);

        }

        // Coupon type 0 shows "无" as its usage, and every other type shows the rmark text.
        if (couponsInfoBean.getCoupon_type() == 0) {
            mTvUsage.setText("无");
        } else {

            mTvUsage.setText(couponsInfoBean.getRmark());
        }
        // expiry is in seconds and is scaled to milliseconds, e.g. 1700000000 becomes
        // 1700000000000, before it is formatted with a pattern that carries the "过期" suffix.
        long expiry = couponsInfoBean.getExpiry();
        expiry = expiry * 1000L;
        mTvValidityPeriod.setText(DensityUtil.formatTime(expiry, "yyyy-MM-dd HH:mm:ss过期"));


        // Replaced on every opening so that the listener captures the coupon now shown. It
        // dismisses first and navigates only for single-game coupons, passing game_type as a
        // string.
        mTvGoDownload.setOnClickListener(v -> {
            if (couponsDialog != null && couponsDialog.isShowing()) {
                couponsDialog.dismiss();
            }
            if (!"0".equals(couponsInfoBean.getGameid())) {//单款游戏
                goGameDetail(couponsInfoBean.getGameid(), String.valueOf(couponsInfoBean.getGame_type()));
            }
        });

        couponsDialog.show();
    }

    //获取我的优惠券
    private void getMyCoupons() {
        // Without user info no request is sent, but an active refresh indicator is still cleared
        // so it does not keep spinning.
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            ApiClient.getInstance().getMyCoupons(this, userInfoBean.getUsername(), userInfoBean.getToken(),
                    new DataCallback() {
                        @Override
                        public void onData(String data) {
                            Type type = new TypeToken<BaseBean<CouponsBean>>() {
                            }.getType();
                            BaseBean<CouponsBean> baseBean = new Gson().fromJson(data, type);
                            // A response whose state is not OK is dropped without a message, and
                            // the last drawn list stays.
                            if (baseBean.isStateOK()) {
                                setCouponsList(baseBean.getData());
                            }
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
        } else if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    //获取不可用游戏列表
    private void getMyUnEnableGames() {
        // Sent with a null first argument and without user credentials, unlike the coupon request.
        ApiClient.getInstance().getUnEnableGames(null, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<String>>() {
                }.getType();
                BaseBean<String> baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK()) {
                    // setUnEnableGames ignores null data, so the empty default stays and the
                    // exclusion box remains hidden.
                    setUnEnableGames(baseBean.getData());
                }
            }
        });
    }


}

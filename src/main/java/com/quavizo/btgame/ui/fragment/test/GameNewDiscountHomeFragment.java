/*
 * Shows the discount home tab: a header with a welfare entry, a horizontal row of free-recharge
 * items and switch tabs, above a list of more games. initData requests the discount index and
 * caches every response under HOME_TAB_DISCOUNT_INDEX_DATA before setIndexGameCacheData parses it.
 * That method stores the bean in homeGameIndexBean, then fills the banner, the recharge row, the
 * switch tabs, the plaque ad and the adapter, and updates the red dot last. The recharge row
 * always ends with a synthetic entry whose game id is "-1"; createItemView and its click handler
 * treat that entry as the 福利中心 link, which requires login. Successful claim and coupon requests
 * reload the whole tab.
 */
package com.quavizo.btgame.ui.fragment.test;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.utils.common.SettingsStore;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.HomeGameIndexBean;
import com.quavizo.btgame.model.bean.innerbean.TemporaryBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.ui.adapter.GameListItem;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.homepage.AbstractGameHomeFragment;
import com.quavizo.btgame.ui.fragment.integral.IntegralMallFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameNewDiscountHomeFragment extends AbstractGameHomeFragment {

    private FrameLayout mFlWelfareCenter;
    private TextView mTvCountWelfare;
    private HorizontalScrollView mHsFreeRechargeList;
    private LinearLayout mLlFreeRechargeList;

    @Override
    protected View createHeaderView() {
        return LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_main_header_discount, null);
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        if (mHeaderView != null) {
            mFlWelfareCenter = (FrameLayout) mHeaderView.findViewById(R.id.fl_welfare_center);
            mTvCountWelfare = (TextView) mHeaderView.findViewById(R.id.tv_count_welfare);
            mHsFreeRechargeList = (HorizontalScrollView) mHeaderView.findViewById(R.id.hs_free_recharge_list);
            mLlFreeRechargeList = (LinearLayout) mHeaderView.findViewById(R.id.ll_free_recharge_list);

            // The welfare count is hidden on every header setup, before any data arrives.
            mTvCountWelfare.setVisibility(View.GONE);

            // Runs only after the header fields above are bound.
            initSwitchTabView();
        }
    }

    /**
     * 设置 福利
     *
     * @param fuliBeanList
     */
    private void setTemporaryFreeRechargeList(List<TemporaryBean> fuliBeanList) {
        // If either view is missing, the call does nothing, not even hiding the row.
        if (mLlFreeRechargeList != null && mHsFreeRechargeList != null) {
            if (fuliBeanList != null && fuliBeanList.size() > 0) {
                mHsFreeRechargeList.setVisibility(View.VISIBLE);

                mLlFreeRechargeList.removeAllViews();

                DisplayMetrics dm = new DisplayMetrics();
                _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;

                // The row is pinned to the screen width, and each child gets a quarter of it. At
                // 1080 px wide, every item is 270 px, so four items fill one screen.
                int widthpx = ScreenUtil.getScreenWidth(_mActivity);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthpx, ViewGroup.LayoutParams.MATCH_PARENT);
                mLlFreeRechargeList.setLayoutParams(layoutParams);

                for (TemporaryBean item : fuliBeanList) {

                    int itemWidthMax = widthpx / 4;

                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidthMax, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Centres each item within its own quarter-width slot.
                    itemParams.gravity = Gravity.CENTER;

                    mLlFreeRechargeList.addView(createItemView(item), itemParams);
                }
            } else {
                mHsFreeRechargeList.setVisibility(View.GONE);
            }
        }
    }

    private View createItemView(TemporaryBean item) {
        View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_discount_home_free_recharge, null);

        LinearLayout ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
        ImageView gameIconIV = (ImageView) view.findViewById(R.id.gameIconIV);
        TextView tv_game_name = (TextView) view.findViewById(R.id.tv_game_name);
        TextView tv_action_name = (TextView) view.findViewById(R.id.tv_action_name);
        TextView tv_game_discount = (TextView) view.findViewById(R.id.tv_game_discount);
        LinearLayout ll_download_tag = (LinearLayout) view.findViewById(R.id.ll_download_tag);

        // The value from DensityUtil.getDensity, times 67, caps the name width; for a value of 3
        // that is 201 px.
        final float screenWidthDp = DensityUtil.getDensity(_mActivity);

        if (item != null) {
            float tv_game_name_maxwidth = screenWidthDp * 67;
            tv_game_name.setMaxWidth((int) tv_game_name_maxwidth);

            // The "-1" entry is the one appended in setIndexGameCacheData. It gets a bundled icon,
            // a fixed title and no discount tag instead of server data.
            if ("-1".equals(item.getGameid())) {
                gameIconIV.setImageResource(R.mipmap.ic_logo_free_recharge);
                tv_game_name.setText("福利中心");
                ll_download_tag.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().load(item.getGameicon(), gameIconIV);
                tv_game_name.setText(item.getGamename());

                // Only a value of exactly 1 hides the discount tag; any other value shows it.
                if (item.getHide_discount_label() == 1) {
                    //隐藏 折扣标签
                    ll_download_tag.setVisibility(View.GONE);
                } else {
                    ll_download_tag.setVisibility(View.VISIBLE);
                }
                tv_game_discount.setText(item.getDiscount());
            }

            if ("-1".equals(item.getGameid())) {
                tv_action_name.setText("更多");
            } else {
                tv_action_name.setText(item.getLabel());
            }
            // The background and white text apply to both kinds of entry.
            tv_action_name.setBackgroundResource(R.drawable.shape_primary_radius);
            tv_action_name.setTextColor(ContextCompat.getColor(_mActivity, R.color.white));

            ll_item.setOnClickListener(v -> {
                // For the "-1" entry, checkLogin decides whether IntegralMallFragment opens; other
                // entries open the detail screen with their own game id.
                if ("-1".equals(item.getGameid())) {
                    if (checkLogin()) {
                        FragmentHolderActivity.startFragment(_mActivity, new IntegralMallFragment());
                    }
                } else {
                    goGameDetail(item.getGameid(), getGame_type());
                }
            });
        }

        return view;
    }

    @Override
    protected String getGame_type() {
        return "2";
    }

    @Override
    protected void setFirstPage() {
        // For this tab, the inherited firstPage is set to 2.
        firstPage = 2;
    }

    @Override
    protected void initData() {
        super.initData();

        // The fragment is passed as the first argument only when there is no cached data;
        // otherwise null is passed.
        ApiClient.getInstance().getDiscountIndex(hasCacheData ? null : this, new DataCallback() {
            @Override
            public void onData(String data) {
                // Every response is stored before parsing, with no validity check, so the cached
                // copy is always the latest response whatever its state.
                CacheManager.getInstance().put("HOME_TAB_DISCOUNT_INDEX_DATA", data);
                setIndexGameCacheData(data);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                afterLoadData();
                mXrecyclerView.refreshComplete();
            }
        });
    }

    @Override
    protected String getIndexGameCacheData() {
        return CacheManager.getInstance().get("HOME_TAB_DISCOUNT_INDEX_DATA");
    }

    @Override
    protected void setIndexGameCacheData(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                Type type = new TypeToken<BaseBean<HomeGameIndexBean>>() {
                }.getType();
                BaseBean<HomeGameIndexBean> allIndexBaseBean = new Gson().fromJson(data, type);
                if (allIndexBaseBean.isStateOK()) {

                    // Kept in a field rather than a local because hasMaxDiscountGameid reads it
                    // from there after the views are filled.
                    homeGameIndexBean = allIndexBaseBean.getData();

                    if (homeGameIndexBean != null) {

                        initBanner(homeGameIndexBean.getLunbotu());

                        List<TemporaryBean> temporaryBeanList = new ArrayList<>();
                        if (homeGameIndexBean.getFuli_list() != null) {
                            temporaryBeanList.addAll(homeGameIndexBean.getFuli_list());
                        }
                        // The "-1" entry is appended after the server list even when fuli_list is
                        // null. The row therefore always has at least one item and is never hidden
                        // from here.
                        TemporaryBean temporaryBean = new TemporaryBean();
                        temporaryBean.setGameid("-1");
                        temporaryBeanList.add(temporaryBean);

                        setTemporaryFreeRechargeList(temporaryBeanList);

                        setSwitchTab();

                        setPlaqueAd(homeGameIndexBean);

                        List<GameListItem> mDatas = new ArrayList<>();

                        // Only index_tutui 2 changes the type, to 5; every other game becomes type
                        // 1.
                        if (homeGameIndexBean.getGengduoyouxi() != null) {
                            for (GameInfoBean item : homeGameIndexBean.getGengduoyouxi()) {
                                if (item.getIndex_tutui() == 2) {
                                    //置顶
                                    mDatas.add(new GameListItem(5, item));
                                } else {
                                    mDatas.add(new GameListItem(1, item));
                                }
                            }
                        }

                        // The whole list is replaced on every parsed response.
                        mAdapter.clearItems();
                        mAdapter.addItems(mDatas);
                        mAdapter.notifyDataSetChanged();

                        // Runs after the list is bound, using the bean just stored.
                        hasMaxDiscountGameid();
                    }
                } else {
                    // A failing state shows the server message and leaves the tab's views as they
                    // were.
                    ToastUtil.show(allIndexBaseBean.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void hasMaxDiscountGameid() {
        try {
            // The dot shows only when the server's zk_max_gameid is above the value saved under
            // max_discount_gameid (0 if none), and the new value is saved at once. For example,
            // with 120 saved and 125 from the server, 125 is saved and the dot shows; on the next
            // load with 125, 125 > 125 is false, so it hides. The dot thus shows for one load per
            // increase.
            int max_gameid = homeGameIndexBean.getZk_max_gameid();
            // Without the dot view, nothing is read or saved, so the stored maximum only advances
            // while the dot exists.
            if (mViewRedDot != null) {
                SettingsStore settingsStore = new SettingsStore(_mActivity, "BTGame_GeneralSettings");
                int game_id = settingsStore.getInt("max_discount_gameid", 0);

                if (max_gameid > game_id) {
                    settingsStore.putInt("max_discount_gameid", max_gameid);
                    mViewRedDot.setVisibility(View.VISIBLE);
                } else {
                    mViewRedDot.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getBaseFragmentTag() {
        return "首页--折扣";
    }

    /**
     * 领取 福利
     *
     * @param id
     */
    private void getFreeRecharge(String id) {
        UserInfoBean userinfo = UserManager.getInstance().getUserInfo();
        // Nothing is sent when no user info is available.
        if (userinfo != null) {
            ApiClient.getInstance().receiveFreeRecharge(this, userinfo.getUsername(), userinfo.getToken(), id, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<String>>() {
                    }.getType();
                    BaseBean<String> result = new Gson().fromJson(data, type);

                    // On success, initData reloads the whole tab.
                    if (result.isStateOK()) {
                        ToastUtil.show("领取成功！");
                        initData();
                    } else {
                        // Only the states "err" and "mobile_no_bound" get a reaction; any other
                        // failing state is silent.
                        if ("err".equals(result.getState())) {
                            ToastUtil.show(result.getMsg());
                        } else if ("mobile_no_bound".equals(result.getState())) {
                            showBindPhoneDialogTips();
                        }
                    }
                }
            });
        }
    }

    /**
     * 领取 优惠券
     *
     * @param id
     */
    private void getCouponTarget(String id, int target) {
        UserInfoBean userinfo = UserManager.getInstance().getUserInfo();
        // Unlike getFreeRecharge, this request goes out even without user info, with an empty
        // username and token.
        String username = "";
        String token = "";
        if (userinfo != null) {
            username = userinfo.getUsername();
            token = userinfo.getToken();
        }
        // target is sent as its decimal string, so 3 becomes "3".
        ApiClient.getInstance().receiveCoupon(this, username, token, id, String.valueOf(target), new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<String>>() {
                }.getType();
                BaseBean<String> result = new Gson().fromJson(data, type);

                if (result.isStateOK()) {
                    ToastUtil.show("领取成功！");
                    initData();
                } else {
                    if ("err".equals(result.getState())) {
                        ToastUtil.show(result.getMsg());
                    } else if ("mobile_no_bound".equals(result.getState())) {
                        showBindPhoneDialogTips();
                    }
                }
            }
        });
    }
}

/*
 * Drives the H5 home tab: it requests an index payload with the current user's name and token,
 * caches the raw JSON, and parses it into a banner, a horizontal strip of played or boutique
 * games, and the main game list. setIndexGameCacheData handles both cached and freshly fetched
 * payloads, and it stores the parsed result in the inherited homeGameIndexBean. That field is
 * later read by the tab click listener and by the red-dot check. The header views must be bound in
 * initHeaderView before any payload is applied, because the strip and tab code uses those fields
 * directly. Switching tabs only restyles the two labels and rebuilds the strip from the list
 * already in memory, without a new request.
 */
package com.quavizo.btgame.ui.fragment.test;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.common.SettingsStore;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.HomeGameIndexBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.ui.adapter.GameListItem;
import com.quavizo.btgame.ui.activity.BrowserActivity;
import com.quavizo.btgame.ui.fragment.homepage.AbstractGameHomeFragment;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.cache.CacheManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameNewH5HomeFragment extends AbstractGameHomeFragment {

    /**
     * Header child views are looked up once in initHeaderView and stay null until then, or for
     * good if the header view is null at that point.
     */
    private LinearLayout mLlSwitchType;
    private View mViewTagPlayed;
    private View mViewTagBoutique;
    private TextView mTvTypePlayed;
    private TextView mTvTypeBoutique;
    private TextView mTvBoutiqueReference;
    private HorizontalScrollView mHsBoutiqueList;
    private LinearLayout mLlBoutiqueList;
    private LinearLayout mLlGameReferenceList;

    /**
     * Handles taps on the two tab labels. Taps are ignored until a payload has been parsed into
     * homeGameIndexBean. Each tap restyles both labels and then rebuilds the strip from
     * game_history or jingpin, so switching always shows the list that belongs to the selected
     * tab.
     */
    View.OnClickListener ReferenceTagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (homeGameIndexBean != null) {
                switch (v.getId()) {
                    case R.id.tv_type_played:
                        onTypePlayedClick();
                        List<GameInfoBean> list1 = homeGameIndexBean.getGame_history();
                        setPlayedAndBoutiqueListData(list1);
                        break;
                    case R.id.tv_type_boutique:
                        onTypeBoutiqueClick();
                        List<GameInfoBean> list2 = homeGameIndexBean.getJingpin();
                        setPlayedAndBoutiqueListData(list2);
                        break;
                }
            }
        }
    };

    @Override
    protected View createHeaderView() {
        LayoutInflater lf = LayoutInflaterUtil.from(_mActivity);
        View headerView = lf.inflate(R.layout.layout_main_header_h5, null);
        return headerView;
    }

    /**
     * The child lookups and listeners are set only when mHeaderView is non-null, but
     * initSwitchTabView runs in either case.
     */
    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        if (mHeaderView != null) {
            mLlSwitchType = (LinearLayout) mHeaderView.findViewById(R.id.ll_switch_type);
            mViewTagPlayed = mHeaderView.findViewById(R.id.view_tag_played);
            mViewTagBoutique = mHeaderView.findViewById(R.id.view_tag_boutique);
            mTvTypePlayed = (TextView) mHeaderView.findViewById(R.id.tv_type_played);
            mTvTypeBoutique = (TextView) mHeaderView.findViewById(R.id.tv_type_boutique);
            mTvBoutiqueReference = (TextView) mHeaderView.findViewById(R.id.tv_boutique_reference);
            mHsBoutiqueList = (HorizontalScrollView) mHeaderView.findViewById(R.id.hs_boutique_list);
            mLlBoutiqueList = (LinearLayout) mHeaderView.findViewById(R.id.ll_boutique_list);
            mLlGameReferenceList = (LinearLayout) mHeaderView.findViewById(R.id.ll_game_reference_list);

            mTvTypePlayed.setOnClickListener(ReferenceTagListener);
            mTvTypeBoutique.setOnClickListener(ReferenceTagListener);
        }

        initSwitchTabView();
    }

    /**
     * Marks the played tab as selected: it shows that tab's underline view and gives it white text
     * on the primary rounded drawable. The boutique tab gets primary text on a white fill with a
     * 2px primary stroke and a 6px corner, all in raw pixels rather than dp. The played tab's
     * unselected style is set only by onTypeBoutiqueClick, so the two methods must be used as a
     * pair to keep the labels consistent.
     */
    private void onTypePlayedClick() {
        mViewTagPlayed.setVisibility(View.VISIBLE);
        mViewTagBoutique.setVisibility(View.INVISIBLE);
        mTvTypePlayed.setTextColor(ContextCompat.getColor(_mActivity, R.color.white));
        mTvTypeBoutique.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mTvTypePlayed.setBackgroundResource(R.drawable.shape_primary_radius);

        GradientDrawable boutiqueShape = new GradientDrawable();
        boutiqueShape.setCornerRadius(6);
        boutiqueShape.setColor(ContextCompat.getColor(_mActivity, R.color.white));
        boutiqueShape.setStroke(2, ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mTvTypeBoutique.setBackground(boutiqueShape);
    }

    private void onTypeBoutiqueClick() {
        mViewTagPlayed.setVisibility(View.INVISIBLE);
        mViewTagBoutique.setVisibility(View.VISIBLE);
        mTvTypePlayed.setTextColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mTvTypeBoutique.setTextColor(ContextCompat.getColor(_mActivity, R.color.white));
        mTvTypeBoutique.setBackgroundResource(R.drawable.shape_primary_radius);
        GradientDrawable playedShape = new GradientDrawable();
        playedShape.setCornerRadius(6);
        playedShape.setColor(ContextCompat.getColor(_mActivity, R.color.white));
        playedShape.setStroke(2, ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mTvTypePlayed.setBackground(playedShape);
    }

    /**
     * Chooses the strip layout from the two lists. If both are null or empty, the whole section is
     * hidden. If there is play history, the tab switch is shown and the played tab is selected.
     * Otherwise only the boutique label is shown, with the jingpin list. For example, with no
     * history and 3 boutique games, the label and 3 items appear with no tabs. A null bean changes
     * nothing.
     */
    private void setPlayedAndBoutiqueGameList(HomeGameIndexBean bean) {
        if (bean != null) {
            List<GameInfoBean> list1 = bean.getGame_history();
            List<GameInfoBean> list2 = bean.getJingpin();
            if ((list1 == null || list1.size() == 0) && (list2 == null || list2.size() == 0)) {
                mLlGameReferenceList.setVisibility(View.GONE);
                return;
            } else {
                mLlGameReferenceList.setVisibility(View.VISIBLE);
            }
            if (list1 != null && list1.size() != 0) {
                mLlSwitchType.setVisibility(View.VISIBLE);
                mTvBoutiqueReference.setVisibility(View.GONE);
                onTypePlayedClick();
                setPlayedAndBoutiqueListData(list1);
            } else {
                mTvBoutiqueReference.setVisibility(View.VISIBLE);
                mLlSwitchType.setVisibility(View.GONE);
                setPlayedAndBoutiqueListData(list2);
            }
        }
    }

    /**
     * Clearing the strip first stops a tab switch from appending to the previous items. For an
     * empty list the strip stays empty, but the scroll view's visibility is left as it was.
     */
    private void setPlayedAndBoutiqueListData(List<GameInfoBean> list) {
        mLlBoutiqueList.removeAllViews();
        if (list == null || list.size() == 0) {
            return;
        }
        mHsBoutiqueList.setVisibility(View.VISIBLE);
        setPlayedH5ListParams(list.size());
        for (GameInfoBean bean : list) {
            mLlBoutiqueList.addView(createPlayedH5View(bean));
        }
    }

    /**
     * Sizes the strip to fit every item: each item takes 92dp, and a quarter of one item's width
     * is added once as extra space. For example, at density 2 with 3 items, space = 46 and the
     * width = 46 + 552 = 598px.
     */
    private void setPlayedH5ListParams(int size) {
        DisplayMetrics dm = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float mDensity = dm.density;

        int space = (int) (92 * mDensity / 4);
        int lengthWidth = space + (int) (size * 92 * mDensity);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(lengthWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        mLlBoutiqueList.setLayoutParams(layoutParams1);
    }

    /**
     * Builds one strip item. A null bean gives an inflated but unbound view. The name is capped at
     * 60dp wide. The action label gets a 12dp rounded fill and opens BrowserActivity with the
     * download URL, name and id, but only when checkLogin passes. Tapping the rest of the item
     * opens the game detail, using this tab's game type.
     */
    private View createPlayedH5View(GameInfoBean gameInfoBean) {
        LayoutInflater mInflater = LayoutInflaterUtil.from(_mActivity);
        View view = mInflater.inflate(R.layout.item_palyed_h5_game, null);

        LinearLayout ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
        ImageView gameIconIV = (ImageView) view.findViewById(R.id.gameIconIV);
        TextView tv_game_name = (TextView) view.findViewById(R.id.tv_game_name);
        TextView tv_action_name = (TextView) view.findViewById(R.id.tv_action_name);

        float density = DensityUtil.getDensity(_mActivity);

        if (gameInfoBean != null) {
            ImageLoader.getInstance().load(gameInfoBean.getGameicon(), gameIconIV);
            tv_game_name.setMaxWidth((int) (60 * density));
            tv_game_name.setText(gameInfoBean.getGamename());
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(12 * density);
            gradientDrawable.setColor(Color.parseColor("#A882FE"));
            tv_action_name.setBackground(gradientDrawable);
            tv_action_name.setOnClickListener(v -> {
                if (checkLogin()) {
                    BrowserActivity.launch(_mActivity, gameInfoBean.getGame_download(), true, gameInfoBean.getGamename(), gameInfoBean.getGameid());
                }
            });
            ll_item.setOnClickListener(v -> {
                goGameDetail(gameInfoBean.getGameid(), getGame_type());
            });
        }

        return view;
    }

    @Override
    protected String getGame_type() {
        return "3";
    }

    @Override
    protected void setFirstPage() {
        this.firstPage = 2;
    }

    /**
     * The user name and token fall back to empty strings when no user info is available. The
     * fragment itself is passed as the first argument only when no cached data is present;
     * otherwise null is passed.
     */
    @Override
    protected void initData() {
        super.initData();
        String mUsername = "";
        String mToken = "";
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean != null) {
            mUsername = userInfoBean.getUsername();
            mToken = userInfoBean.getToken();
        }
        ApiClient.getInstance().getH5Index(hasCacheData ? null : this,
                mUsername,
                mToken,
                new DataCallback() {
                    @Override
                    public void onData(String data) {
                        // The raw response is cached before parsing, so the next
                        // getIndexGameCacheData call returns it even if parsing below fails.
                        CacheManager.getInstance().put("HOME_TAB_H5_INDEX_DATA", data);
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
        return CacheManager.getInstance().get("HOME_TAB_H5_INDEX_DATA");
    }

    /**
     * Applies a payload, whether it comes from the cache or the network. An empty string is
     * ignored. A non-OK state shows the server message as a toast. Any exception is printed and
     * swallowed, which leaves the previous screen as it was. The banner, strip and tabs are filled
     * before the list, and the adapter is cleared and then refilled, so each payload replaces the
     * list instead of adding to it.
     */
    @Override
    protected void setIndexGameCacheData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            Type type = new TypeToken<BaseBean<HomeGameIndexBean>>() {
            }.getType();
            BaseBean<HomeGameIndexBean> gameInfoBeanBaseBean = new Gson().fromJson(data, type);
            if (gameInfoBeanBaseBean.isStateOK()) {
                homeGameIndexBean = gameInfoBeanBaseBean.getData();
                if (homeGameIndexBean != null) {
                    initBanner(homeGameIndexBean.getLunbotu());
                    setPlayedAndBoutiqueGameList(homeGameIndexBean);
                    setSwitchTab();

                    List<GameListItem> list = new ArrayList<>();

                    setPlaqueAd(homeGameIndexBean);

                    if (homeGameIndexBean.getGengduoyouxi() != null) {
                        for (GameInfoBean gameInfoBean : homeGameIndexBean.getGengduoyouxi()) {
                            // Items with index_tutui == 2 get list item type 5 and all others get
                            // type 1. For example, flags [2, 0] produce types [5, 1].
                            if (gameInfoBean.getIndex_tutui() == 2) {
                                list.add(new GameListItem(5, gameInfoBean));
                            } else {
                                list.add(new GameListItem(1, gameInfoBean));
                            }
                        }
                    }
                    mAdapter.clearItems();
                    mAdapter.addItems(list);
                    mAdapter.notifyDataSetChanged();
                    hasMaxH5Gameid();
                }

            } else {
                ToastUtil.show(gameInfoBeanBaseBean.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the red dot when the server's largest H5 game id is greater than the stored one, which
     * defaults to 0, and saves the new value. For example, stored 120 and server 125 saves 125 and
     * shows the dot, and the next load with 125 hides it. If mViewRedDot is null, nothing is
     * compared or saved.
     */
    private void hasMaxH5Gameid() {
        int max_h5_gameid = homeGameIndexBean.getH5_max_gameid();
        if (mViewRedDot != null) {
            SettingsStore settingsStore = new SettingsStore(_mActivity, "BTGame_GeneralSettings");
            int cache_h5_gameid = settingsStore.getInt("max_h5_gameid", 0);
            if (max_h5_gameid > cache_h5_gameid) {
                settingsStore.putInt("max_h5_gameid", max_h5_gameid);
                mViewRedDot.setVisibility(View.VISIBLE);
            } else {
                mViewRedDot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getBaseFragmentTag() {
        return "首页--H5";
    }
}

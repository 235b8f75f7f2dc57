/*
 * Shows a home tab whose header carries a horizontally scrolling boutique row and two shortcut
 * buttons, above a mixed list of games with one ad entry. initData requests the home index. A
 * response that parses with a passing state is cached under HOME_INDEX_ALL_DATA, and every
 * response goes to setIndexGameCacheData, which fills the banner, then the boutique row, then the
 * adapter. The boutique row is rebuilt on each call: it is cleared, given a width derived from the
 * item count, and filled with one inflated view per game. initHeaderView must bind the header
 * fields before any response is applied.
 */
package com.quavizo.btgame.ui.fragment.test;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.IndexAdBean;
import com.quavizo.btgame.model.bean.innerbean.HomeGameIndexBean;
import com.quavizo.btgame.ui.adapter.GameListItem;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.gamelistpage.GameNewListFragment;
import com.quavizo.btgame.ui.fragment.homepage.AbstractGameHomeFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameNewBTHomeFragment extends AbstractGameHomeFragment {

    private TextView mTvCollectionPlay;
    private HorizontalScrollView mGameBoutiqueList;
    private LinearLayout mLlBoutiqueGamesList;
    private FrameLayout mFlNewGame;
    private TextView mTvBtGameClassification;

    @Override
    protected View createHeaderView() {
        View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_main_header_bt, null);
        // Inflating with a null parent leaves the root without layout params, so they are set here
        // to make the header screen-wide and as tall as its content.
        view.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(_mActivity), ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        if (mHeaderView != null) {
            mTvCollectionPlay = (TextView) mHeaderView.findViewById(R.id.tv_collection_play);
            mGameBoutiqueList = (HorizontalScrollView) mHeaderView.findViewById(R.id.game_boutique_list);
            mLlBoutiqueGamesList = (LinearLayout) mHeaderView.findViewById(R.id.ll_boutique_games_list);
            mFlNewGame = (FrameLayout) mHeaderView.findViewById(R.id.fl_new_game);
            mTvBtGameClassification = (TextView) mHeaderView.findViewById(R.id.tv_bt_game_classification);

            if (mTvBtGameClassification != null) {
                mTvBtGameClassification.setOnClickListener(v -> {
                    // Opens the game list screen for this fragment's game_type, with 1 as the
                    // second argument, inside FragmentHolderActivity.
                    FragmentHolderActivity.startFragment(_mActivity, GameNewListFragment.newInstance(game_type,1));
                });
            }

            if (mTvCollectionPlay != null) {
                mTvCollectionPlay.setOnClickListener(v -> {
                    // Passes "-1" as the game id, together with this tab's type, to goGameDetail.
                    goGameDetail("-1", getGame_type());
                });
            }
        }
    }

    @Override
    protected String getGame_type() {
        return "1";
    }

    @Override
    protected void initData() {
        super.initData();
        // The fragment itself is passed as the first argument only when there is no cached data;
        // otherwise null goes in its place.
        ApiClient.getInstance().getHomeIndex(hasCacheData ? null : this, new DataCallback() {
            @Override
            public void onData(String data) {
                // The raw response is cached only when it parses with a passing state and data, so
                // a failing state or bad JSON leaves the cached copy as it was.
                if (isIndexDataOK(data)) {
                    CacheManager.getInstance().put("HOME_INDEX_ALL_DATA", data);
                }
                // This runs even when the check above failed, so a failing state still reaches the
                // parser, which shows the server message as a toast.
                setIndexGameCacheData(data);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // After the base's own bookkeeping, the pull-to-refresh indicator is closed.
                afterLoadData();
                mXrecyclerView.refreshComplete();
            }
        });
    }

    /**
     * 设置精品游戏列表
     *
     * @param jingpinBeanList
     */
    private void setBoutiqueGameList(List<GameInfoBean> jingpinBeanList) {
        if (mLlBoutiqueGamesList != null) {
            // Old children are removed first so that a repeated load does not append a second copy
            // of the row.
            mLlBoutiqueGamesList.removeAllViews();

            setBoutiqueGameListParams(jingpinBeanList.size());

            for (GameInfoBean gameInfoBean : jingpinBeanList) {
                mLlBoutiqueGamesList.addView(createBoutiqueGame(gameInfoBean));
            }
        }
    }

    /**
     * 设置精品游戏列表 宽度
     *
     * @param size
     */
    private void setBoutiqueGameListParams(int size) {
        DisplayMetrics dm = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        // Each game takes 84 dp, and a quarter item is added once. With density 2 and three games,
        // 84*2/4 = 42 and 3*84*2 = 504, giving 546 px. The two parts are truncated to int
        // separately before they are added.
        int width = (int) (84 * density / 4) + (int) (size * 84 * density);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        mLlBoutiqueGamesList.setLayoutParams(layoutParams);
    }

    /**
     * 创建精品游戏item
     *
     * @param boutiqueItem
     * @return
     */
    private View createBoutiqueGame(GameInfoBean boutiqueItem) {
        View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_bt_game_boutique, null);

        LinearLayout ll_game_info = (LinearLayout) view.findViewById(R.id.ll_game_info);

        ImageView gameIconIV = (ImageView) view.findViewById(R.id.gameIconIV);
        TextView tv_game_name = (TextView) view.findViewById(R.id.tv_game_name);
        TextView tv_boutique_des = (TextView) view.findViewById(R.id.tv_boutique_des);

        // With a null bean, the inflated view is returned unfilled and without a click listener.
        if (boutiqueItem != null) {
            ImageLoader.getInstance().load(boutiqueItem.getGameicon(), gameIconIV);
            tv_game_name.setText(boutiqueItem.getGamename());

            tv_boutique_des.setText(boutiqueItem.getLabel());
            tv_boutique_des.setTextColor(Color.parseColor("#FFFFFF"));
            tv_boutique_des.setBackgroundResource(R.drawable.shape_primary_big_radius);
            // Padding is 4 by 3 dp scaled by density, e.g. 8 by 6 px at density 2. Here density is
            // a field not declared in this class, not the local variable of
            // setBoutiqueGameListParams.
            tv_boutique_des.setPadding((int) (4 * density), (int) (3 * density), (int) (4 * density), (int) (3 * density));

            // Only the info block is clickable; it opens the detail screen with this game's id.
            ll_game_info.setOnClickListener(v -> {
                goGameDetail(boutiqueItem.getGameid(), getGame_type());
            });
        }

        return view;
    }

    /**
     * Parses into the same type that setIndexGameCacheData uses. A parse exception, a null bean, a
     * failing state or absent data all yield false, so only usable responses are cached.
     */
    private boolean isIndexDataOK(String data) {
        try {
            Type type = new TypeToken<BaseBean<HomeGameIndexBean>>() {
            }.getType();
            BaseBean<HomeGameIndexBean> bean = new Gson().fromJson(data, type);
            return bean != null && bean.isStateOK() && bean.getData() != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected String getIndexGameCacheData() {
        return CacheManager.getInstance().get("HOME_INDEX_ALL_DATA");
    }

    @Override
    protected void setIndexGameCacheData(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                Type type = new TypeToken<BaseBean<HomeGameIndexBean>>() {
                }.getType();
                BaseBean<HomeGameIndexBean> allIndexBaseBean = new Gson().fromJson(data, type);
                // If the bean parses but fails the state check, the server message is shown as a
                // toast and the current list is left untouched.
                if (allIndexBaseBean.isStateOK()) {

                    HomeGameIndexBean indexBean = allIndexBaseBean.getData();

                    if (indexBean != null) {
                        initBanner(indexBean.getLunbotu());
                        // The banner loop starts right after the banner is filled.
                        startBannerLoop();

                        // With no boutique games, the whole scroll row is hidden rather than left
                        // empty.
                        if (indexBean.getJingpin() != null && indexBean.getJingpin().size() > 0) {
                            mGameBoutiqueList.setVisibility(View.VISIBLE);
                            setBoutiqueGameList(indexBean.getJingpin());
                        } else {
                            mGameBoutiqueList.setVisibility(View.GONE);
                        }

                        // The list is built in a fixed order: all zuixinshangjia games, then
                        // exactly one type-4 ad item, then all meizhouremen games.
                        List<GameListItem> mDatas = new ArrayList<>();

                        if (indexBean.getZuixinshangjia() != null) {
                            for (GameInfoBean item : indexBean.getZuixinshangjia()) {
                                // In this section only index_tutui 2 changes the item type, to 5;
                                // 1 or any other value gives type 1.
                                if (item.getIndex_tutui() == 2) {
                                    //置顶
                                    mDatas.add(new GameListItem(5, item));
                                } else {
                                    mDatas.add(new GameListItem(1, item));
                                }
                            }
                        }

                        // Only the first chapingguanggao entry is used; any later entries are
                        // ignored.
                        if (indexBean.getChapingguanggao() != null && indexBean.getChapingguanggao().size() > 0) {
                            IndexAdBean indexAdBean = indexBean.getChapingguanggao().get(0);
                            indexAdBean.setGame_type(getGame_type());
                            mDatas.add(new GameListItem(4, indexAdBean));
                        } else {
                            // Without an ad, a placeholder with id "-1" is still added, so the ad
                            // slot between the two sections is always present.
                            IndexAdBean indexAdBean = new IndexAdBean();
                            indexAdBean.setId("-1");
                            indexAdBean.setGame_type(getGame_type());
                            mDatas.add(new GameListItem(4, indexAdBean));
                        }

                        if (indexBean.getMeizhouremen() != null) {
                            for (GameInfoBean item : indexBean.getMeizhouremen()) {
                                // Unlike the section above, index_tutui 1 maps to type 2 here; 2
                                // maps to 5, and any other value maps to 1.
                                if (item.getIndex_tutui() == 1) {
                                    //热门 推荐
                                    mDatas.add(new GameListItem(2, item));

                                } else if (item.getIndex_tutui() == 2) {
                                    //置顶
                                    mDatas.add(new GameListItem(5, item));
                                } else {
                                    mDatas.add(new GameListItem(1, item));
                                }
                            }
                        }


                        // The adapter is emptied and refilled as a whole, so each parsed response
                        // replaces the previous list rather than extending it.
                        mAdapter.clearItems();
                        mAdapter.addItems(mDatas);
                        mAdapter.notifyDataSetChanged();
                    }

                } else {
                    ToastUtil.show(allIndexBaseBean.getMsg());
                }
            } catch (Exception e) {
                // Any exception during parsing or binding is only printed, and views already
                // updated stay as they are.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getBaseFragmentTag() {
        return "首页--BT";
    }
}

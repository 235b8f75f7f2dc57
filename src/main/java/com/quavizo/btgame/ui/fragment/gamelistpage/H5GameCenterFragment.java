/*
 * Shows a paged list of H5 games (game_type 3) that can be filtered by genre through a row of
 * tabs. On bind it requests the genre list and the first unfiltered page of games at the same
 * time. When the genres arrive, the tab titles are built with an extra "全部" entry (id "-1") at
 * index 0. Selecting a tab sets genre_id and reloads from page 1, and pull-to-refresh and
 * load-more move the page field. The grid screen returns an index that selects the linked
 * ViewPager page, which moves the tab and reloads the list.
 */
package com.quavizo.btgame.ui.fragment.gamelistpage;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.GameGenreBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.activity.game.H5GameDetailActivity;
import com.quavizo.btgame.ui.callback.GameDetailNavigator;
import com.quavizo.btgame.ui.fragment.SearchFragment;
import com.quavizo.btgame.ui.holder.H5GameListHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class H5GameCenterFragment extends BaseFragment implements GameDetailNavigator {

    private TabLayout mTabChannel;
    private XRecyclerView mXrecyclerViewH5List;
    private ImageView mIvH5Classification;
    private ImageView mIvH5Search;
    private List<String> strH5ClassificationList;
    private HolderAdapter mAdapter;
    private Map<String, String> params;
    /**
     * An empty value or "-1" sends no genre filter, so the first load before any tab is chosen
     * lists every genre.
     */
    private String genre_id = "";
    /**
     * Index of the selected tab. It is used to look up gameGenreBeanList, whose order matches the
     * tab titles.
     */
    private int pagePosition = 0;
    /**
     * One-based page number. It is set to -1 once a later page comes back empty, which turns off
     * load-more until initData resets it.
     */
    private int page = 1;
    /**
     * Number of games asked for per page request.
     */
    private int pageCount = 12;
    private ViewPager mVpContent;
    private List<GameGenreBean> gameGenreBeanList;

    @Override
    protected String getBaseFragmentTag() {
        return "H5分类";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("H5游戏分类");
        initViews();
        initList();

        // Both requests run at the same time, so the game list does not wait for the genres.
        getGameGenreList();
        initData();
    }

    private void initData() {
        // Going back to page 1 makes getGameList replace the adapter contents instead of
        // appending. It also clears the -1 end-of-list marker.
        this.page = 1;
        getGameList();
    }

    private void initViews() {
        mIvH5Search = (ImageView) findViewById(R.id.iv_h5_search);
        mTabChannel = (TabLayout) findViewById(R.id.tab_channel);
        mIvH5Classification = (ImageView) findViewById(R.id.iv_h5_classification);
        mXrecyclerViewH5List = (XRecyclerView) findViewById(R.id.xrecyclerView_h5_list);
        mVpContent = (ViewPager) findViewById(R.id.VpContent);

        // On first bind the title list is still null, so this returns at once. The tabs are built
        // later by the genre callback.
        initTabChannel();

        // Does nothing until the genres have loaded. Request code 0x55 is matched in
        // onFragmentResult.
        mIvH5Classification.setOnClickListener(v -> {
            if (strH5ClassificationList == null || strH5ClassificationList.size() == 0) {
                return;
            }
            String[] strings = new String[strH5ClassificationList.size()];

            for (int i = 0; i < strH5ClassificationList.size(); i++) {
                strings[i] = strH5ClassificationList.get(i);
            }
            startForResult(H5GameClassificationFragment.newInstance(strings), 0x55);
        });

        mIvH5Search.setOnClickListener(v -> {
            start(new SearchFragment());
        });
    }

    /**
     * Adds no views to the container, so isViewFromObject never matches a page. It only gives the
     * linked TabLayout its tab count and titles.
     */
    class TabPagerAdapter extends PagerAdapter {
        List<String> titles;

        public TabPagerAdapter(List<String> titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return titles.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * setupWithViewPager creates one tab per adapter page, and each tab then gets the custom
     * layout with its genre name.
     */
    private void initTabChannel() {
        if (strH5ClassificationList == null || strH5ClassificationList.size() == 0) {
            return;
        }
        TabPagerAdapter adapter = new TabPagerAdapter(strH5ClassificationList);
        mVpContent.setAdapter(adapter);

        mTabChannel.setSelectedTabIndicatorHeight(0);
        mTabChannel.setupWithViewPager(mVpContent);
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tabAt = mTabChannel.getTabAt(i);
            tabAt.setCustomView(R.layout.item_h5_classification_tab);

            // The selection listener is attached only after this loop, so the first tab's text is
            // marked selected by hand.
            if (i == 0) {
                tabAt.getCustomView().findViewById(R.id.tab_text).setSelected(true);
            }
            ((TextView) tabAt.getCustomView().findViewById(R.id.tab_text)).setText(strH5ClassificationList.get(i));
        }
        mTabChannel.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pagePosition = tab.getPosition();
                tab.getCustomView().findViewById(R.id.tab_text).setSelected(true);

                // Index 0 is the "全部" entry with id "-1", so choosing it clears the filter in
                // getGameList.
                if (gameGenreBeanList != null) {
                    GameGenreBean bean = gameGenreBeanList.get(pagePosition);
                    if (bean != null) {
                        genre_id = bean.getId();
                    }
                }
                initData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.tab_text).setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The adapter starts empty and is filled by getGameList. This fragment, as
     * GameDetailNavigator, is passed to it under R.id.tag_first.
     */
    private void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerViewH5List.setLayoutManager(linearLayoutManager);

        List<GameInfoBean> gameList = new ArrayList<>();
        mAdapter = new HolderAdapter<>(gameList, R.layout.item_game_h5_center, H5GameListHolder.class).setTagListener(R.id.tag_first, this);

        mXrecyclerViewH5List.setAdapter(mAdapter);

        mXrecyclerViewH5List.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                // A page of -1 means the end was already reached, so further load-more gestures
                // send no request.
                if (page >= 0) {
                    page++;
                    getGameList();
                }
            }
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // 0x44 is the result code H5GameClassificationFragment sets when an item is tapped. Its
        // "position" is an index into the same title order as the tabs.
        if (requestCode == 0x55 && resultCode == 0x44 && data != null) {
            int position = data.getInt("position");

            // Because the TabLayout is linked to this ViewPager, changing the page also selects
            // the matching tab, and that reloads the list through onTabSelected.
            mVpContent.setCurrentItem(position);
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_h5_game_center;
    }

    @Override
    public void goGameDetail(String json) {
        H5GameDetailActivity.start(_mActivity, json);
    }

    //分类
    private void getGameGenreList() {
        // Runs in a callback and rebuilds the tab row once the genre names are known.
        ApiClient.getInstance().getGameGenreList(null, new DataCallback() {
            @Override
            public void onData(String s) {
                Type type = new TypeToken<BaseBean<List<GameGenreBean>>>() {
                }.getType();
                BaseBean<List<GameGenreBean>> baseBean = new Gson().fromJson(s, type);
                // A new list on each response keeps it in the same order as the titles added
                // below.
                gameGenreBeanList = new ArrayList<>();
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    gameGenreBeanList.addAll((Collection) baseBean.getData());
                }
                // Added even when the request fails or returns no data, so at least one tab ("全部")
                // always exists once this callback runs.
                gameGenreBeanList.add(0, new GameGenreBean("-1", "全部"));

                if (strH5ClassificationList == null) {
                    strH5ClassificationList = new ArrayList<>();
                }
                for (GameGenreBean bean : gameGenreBeanList) {
                    strH5ClassificationList.add(bean.getName());
                }

                initTabChannel();
            }
        });
    }

    /**
     * Builds the query from the current page and genre_id and sends it. Page 1 replaces the list
     * and later pages append to it.
     */
    private void getGameList() {
        if (params == null) {
            params = new TreeMap<>();
        }
        // The reused map is cleared so a genre_id from an earlier request is not sent after
        // switching to "全部".
        params.clear();
        params.put("page", String.valueOf(page));
        params.put("pagecount", String.valueOf(pageCount));
        params.put("game_type", "3");//3: h5游戏
        if (!TextUtils.isEmpty(genre_id) && !"-1".equals(genre_id)) {
            params.put("genre_id", genre_id);
        }

        // A new first page may have more results again, so the no-more footer state is reset.
        if (page == 1) {
            mXrecyclerViewH5List.setNoMore(false);
        }
        // The page and genre at send time are kept so the response can be checked against the
        // state when it arrives.
        final int requestPage = page;
        final String requestGenreId = genre_id;
        ApiClient.getInstance().getGameList(this, params, new DataCallback() {
            @Override
            public void onData(String s) {
                // Drops replies that no longer match. For example, switching from genre A to B
                // while A's page 1 is loading leaves the page at 1, but the genre check still
                // discards A's reply.
                if (requestPage != page || !TextUtils.equals(requestGenreId, genre_id)) {
                    return;
                }
                Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                }.getType();
                BaseBean<List<GameInfoBean>> baseBean = new Gson().fromJson(s, type);
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    if (page == 1) {
                        mAdapter.clearData();
                    }
                    mAdapter.addData((List) baseBean.getData());
                    mAdapter.notifyDataSetChanged();
                } else if (baseBean.isStateOK() && baseBean.getData() == null) {
                    if (page == 1) {
                        mAdapter.clearData();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show("没有更多记录了");
                        page = -1;
                        View bottomView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_main_bottom, null);
                        mXrecyclerViewH5List.setNoMore(true, bottomView);
                    }
                } else {
                    // Any other response is a failure, and the server message is shown.
                    ToastUtil.show(baseBean.getMsg());
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (requestPage == 1) {
                    mXrecyclerViewH5List.refreshComplete();
                } else {
                    mXrecyclerViewH5List.loadMoreComplete();
                }
            }
        });
    }
}

/*
 * Shows a ranking screen for one genre, given as a fixed genre_id. Its first page is split between
 * a three-slot header of top games and a list holding the remaining games, and later pages are
 * appended to the list. bindView sets the filter, builds the header and the list, and then
 * refreshes. The loading listener moves the shared page field and calls getGameList, whose
 * callback fills top3GameList, calls setTop3GameInfo and adds rows to GameListAdapter. One header
 * tile opens GameListFragment in rebate mode, and the search button opens GameNewListFragment.
 */
package com.quavizo.btgame.ui.fragment.gamelistpage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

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
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.adapter.GameListAdapter;
import com.quavizo.btgame.ui.adapter.GameListItem;
import com.quavizo.btgame.ui.callback.GameDetailNavigator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameTagListFragment extends BaseFragment implements GameDetailNavigator {

    @BindView(R.id.lRecyclerView)
    XRecyclerView mLRecyclerView;
    @BindView(R.id.back_top)
    ImageView mBackTop;
    /**
     * Holds GameListItem rows; each wraps one game together with a view type chosen in
     * getGameList.
     */
    GameListAdapter mAdapter;
    private HolderAdapter specialAdapter;
    private RecyclerView recyclerView;

    /**
     * Null until the first successful page-1 reply, after which it holds the first games of that
     * reply, at most three, in order.
     */
    private List<GameInfoBean> top3GameList;

    /**
     * The rank and tile views are looked up from headerView in initHeaderView2 and stay null until
     * it runs, so setTop3GameInfo depends on that method having run first.
     */
    private LinearLayout mLlGameRank1;
    private ImageView mIvGameRank1;
    private TextView mTvGameNameRank1;
    private TextView mTvGamePlayRank1;
    private LinearLayout mLlGameRank2;
    private ImageView mIvGameRank2;
    private TextView mTvGameNameRank2;
    private TextView mTvGamePlayRank2;
    private LinearLayout mLlGameRank3;
    private ImageView mIvGameRank3;
    private TextView mTvGameNameRank3;
    private TextView mTvGamePlayRank3;

    private LinearLayout llGameTag1;
    private LinearLayout llGameTag2;

    private View headerView;

    private int page = 1;
    /**
     * Fifteen games per request; on page 1 up to three of them go to the header, so the list gains
     * at most twelve rows from that page.
     */
    private int pageCount = 15;

    /**
     * Unlike in GameListFragment, this map is never cleared: genre_id stays from bindView, while
     * page and pagecount are overwritten on every request.
     */
    private Map<String, String> params = new TreeMap<>();

    @Override
    protected String getBaseFragmentTag() {
        return "必玩游戏集合";
    }

    @Override
    public void goGameDetail(String gameId) {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Opens GameListFragment with TAG_TYPE_REBATE, so its requests carry the is_notbtgame flag.
     */
    public void gameTag1() {
        start(GameListFragment.newInstance("首充福利专区", GameListFragment.TAG_TYPE_REBATE));
    }

    public void gameTag2() {
        ToastUtil.show("精彩内容，敬请期待...");
    }

    /**
     * ButterKnife calls this when iv_game_search is clicked; it also overrides a method of the
     * same name from a supertype.
     */
    @Override
    @OnClick(R.id.iv_game_search)
    public void search() {
        start(GameNewListFragment.newInstance("1"));
    }

    /**
     * genre_id must be in params before the refresh, since getGameList reads it from the map for
     * each request; the header must exist before initL adds it.
     */
    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("排行榜");
        params.put("genre_id", "48");
        initHeaderView2();
        initL();
        mLRecyclerView.refresh();
    }

    private void initHeaderView2() {
        // All rank and tile views are found inside this header, which scrolls with the list,
        // rather than in the fragment layout.
        headerView = LayoutInflaterUtil.from(_mActivity).inflate(
                R.layout.layout_game_list_head_view_2, (ViewGroup) findViewById(R.id.rootView), false);

        mLlGameRank2 = (LinearLayout) headerView.findViewById(R.id.ll_game_rank_2);
        mIvGameRank2 = (ImageView) headerView.findViewById(R.id.iv_game_rank_2);
        mTvGameNameRank2 = (TextView) headerView.findViewById(R.id.tv_game_name_rank_2);
        mTvGamePlayRank2 = (TextView) headerView.findViewById(R.id.tv_game_play_rank_2);

        mLlGameRank1 = (LinearLayout) headerView.findViewById(R.id.ll_game_rank_1);
        mIvGameRank1 = (ImageView) headerView.findViewById(R.id.iv_game_rank_1);
        mTvGameNameRank1 = (TextView) headerView.findViewById(R.id.tv_game_name_rank_1);
        mTvGamePlayRank1 = (TextView) headerView.findViewById(R.id.tv_game_play_rank_1);

        mLlGameRank3 = (LinearLayout) headerView.findViewById(R.id.ll_game_rank_3);
        mIvGameRank3 = (ImageView) headerView.findViewById(R.id.iv_game_rank_3);
        mTvGameNameRank3 = (TextView) headerView.findViewById(R.id.tv_game_name_rank_3);
        mTvGamePlayRank3 = (TextView) headerView.findViewById(R.id.tv_game_play_rank_3);

        llGameTag1 = (LinearLayout) headerView.findViewById(R.id.ll_game_tag_1);
        llGameTag2 = (LinearLayout) headerView.findViewById(R.id.ll_game_tag_2);

        llGameTag1.setOnClickListener(v -> {
            gameTag1();
        });
        llGameTag2.setOnClickListener(v -> {
            gameTag2();
        });
    }

    /**
     * Fills only as many slots as there are games. With two games, slots 1 and 2 get an icon, a
     * name and click handlers, while slot 3 keeps whatever it showed before. Each handler captures
     * its own bean, and setting a new handler replaces the old one.
     */
    private void setTop3GameInfo() {
        if (top3GameList != null) {
            if (top3GameList.size() > 0) {
                GameInfoBean gameInfoBean = top3GameList.get(0);
                ImageLoader.getInstance().load(gameInfoBean.getGameicon(), mIvGameRank1);
                mTvGameNameRank1.setText(gameInfoBean.getGamename());
                // The icon and the play text both open the same game, passing its id and its game
                // type.
                mIvGameRank1.setOnClickListener(view -> {
                    goGameDetail(gameInfoBean.getGameid(), gameInfoBean.getGame_type());
                });
                mTvGamePlayRank1.setOnClickListener(view -> {
                    goGameDetail(gameInfoBean.getGameid(), gameInfoBean.getGame_type());
                });
            }
            if (top3GameList.size() > 1) {
                GameInfoBean gameInfoBean = top3GameList.get(1);
                ImageLoader.getInstance().load(gameInfoBean.getGameicon(), mIvGameRank2);
                mTvGameNameRank2.setText(gameInfoBean.getGamename());
                mIvGameRank2.setOnClickListener(view -> {
                    goGameDetail(gameInfoBean.getGameid(), gameInfoBean.getGame_type());
                });
                mTvGamePlayRank2.setOnClickListener(view -> {
                    goGameDetail(gameInfoBean.getGameid(), gameInfoBean.getGame_type());
                });
            }
            if (top3GameList.size() > 2) {
                GameInfoBean gameInfoBean = top3GameList.get(2);
                ImageLoader.getInstance().load(gameInfoBean.getGameicon(), mIvGameRank3);
                mTvGameNameRank3.setText(gameInfoBean.getGamename());
                mIvGameRank3.setOnClickListener(view -> {
                    goGameDetail(gameInfoBean.getGameid(), gameInfoBean.getGame_type());
                });
                mTvGamePlayRank3.setOnClickListener(view -> {
                    goGameDetail(gameInfoBean.getGameid(), gameInfoBean.getGame_type());
                });
            }
        }
    }

    /**
     * Wires the list the same way as GameListFragment, using GameListAdapter; the header is added
     * after the adapter has been set.
     */
    private void initL() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        mLRecyclerView.setLayoutManager(layoutManager);
        List<GameListItem> list = new ArrayList<>();
        mAdapter = new GameListAdapter(_mActivity, this, list);
        mLRecyclerView.setAdapter(mAdapter);

        mLRecyclerView.setRefreshProgressStyle(3);
        mLRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);

        mLRecyclerView.addHeaderView(headerView);

        mLRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                page = 1;
                getGameList();
            }

            @Override
            public void onLoadMore() {
                // Once the end has set page to -1, scrolls to the end send no request until
                // onRefresh sets page back to 1.
                if (page >= 0) {
                    page++;
                    getGameList();
                }
            }
        });

        mLRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                selectItem(layoutManager, mBackTop);
            }
        });

        mBackTop.setOnClickListener(view -> {
            mLRecyclerView.scrollToPosition(0);
        });
    }


    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_tag_list;
    }

    /**
     * Reads each query value back from params: order, gamename and word are never put, so get
     * returns null for them, and the first argument is also passed as null.
     */
    private void getGameList() {
        if (params != null) {
            params.put("page", String.valueOf(page));
            params.put("pagecount", String.valueOf(pageCount));
            if (page == 1) {
                mLRecyclerView.setNoMore(false);
            }

            ApiClient.getInstance().getGameList(this, null, params.get("order"), params.get("gamename"), params.get("word"),
                    params.get("genre_id"), params.get("page"), params.get("pagecount"), new DataCallback() {
                        // Each request has its own callback object, so this flag marks only that
                        // request's failure for onAfter.
                        private boolean failed = false;

                        @Override
                        public void onData(String data) {
                            Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                            }.getType();
                            BaseBean<List<GameInfoBean>> baseBean = new Gson().fromJson(data, type);
                            if (baseBean.isStateOK() && baseBean.getData() != null) {
                                // Page 1 resets both the list and the header: 15 games put games 0
                                // to 2 in the header and add games 3 to 14 as list rows.
                                if (page == 1) {
                                    mAdapter.clearItems();
                                    if (top3GameList == null) {
                                        top3GameList = new ArrayList<>();
                                    }
                                    top3GameList.clear();
                                    if (baseBean.getData().size() > 0) {
                                        top3GameList.add(baseBean.getData().get(0));
                                    }
                                    if (baseBean.getData().size() > 1) {
                                        top3GameList.add(baseBean.getData().get(1));
                                    }
                                    if (baseBean.getData().size() > 2) {
                                        top3GameList.add(baseBean.getData().get(2));
                                    }
                                    setTop3GameInfo();

                                    // With three or fewer games, no rows are added and the games
                                    // appear only in the header.
                                    if (baseBean.getData().size() > 3) {
                                        List<GameInfoBean> subGameList = baseBean.getData().subList(3, baseBean.getData().size());
                                        List<GameListItem> itemList = new ArrayList<>();
                                        for (GameInfoBean g : subGameList) {
                                            // An index_tutui of 2 gives view type 5, and any other
                                            // value gives view type 1; the loop for later pages
                                            // below uses the same rule.
                                            if (g.getIndex_tutui() == 2) {
                                                itemList.add(new GameListItem(5, g));
                                            } else {
                                                itemList.add(new GameListItem(1, g));
                                            }
                                        }
                                        mAdapter.addItems(itemList);
                                    }
                                } else {
                                    // Later pages add every game as a row, because the header is
                                    // filled only from page 1.
                                    List<GameListItem> itemList = new ArrayList<>();
                                    for (GameInfoBean g : baseBean.getData()) {
                                        if (g.getIndex_tutui() == 2) {
                                            itemList.add(new GameListItem(5, g));
                                        } else {
                                            itemList.add(new GameListItem(1, g));
                                        }
                                    }
                                    mAdapter.addItems(itemList);
                                }
                                mAdapter.notifyDataSetChanged();
                            } else if (baseBean.isStateOK() && baseBean.getData() == null) {
                                // On page 1 this clears the rows but leaves top3GameList and the
                                // header slots as they were.
                                if (page == 1) {
                                    mAdapter.clearItems();
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.show("没有更多记录了");
                                    page = -1;
                                    mLRecyclerView.setNoMore(true);
                                }
                            } else {
                                // A non-OK state shows the server message and leaves the list
                                // unchanged; onAfter steps a later page back.
                                failed = true;
                                ToastUtil.show(baseBean.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            failed = true;
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // This reads the current page rather than the requested one: a failed
                            // page 2 still ends load more, because the step back to 1 comes after
                            // this check.
                            if (page == 1) {
                                mLRecyclerView.refreshComplete();
                            } else {
                                mLRecyclerView.loadMoreComplete();
                            }
                            // Stepping back after a failure makes the next onLoadMore ask for the
                            // same page again; page 1 is never stepped back.
                            if (failed && page > 1) {
                                page--;
                            }
                        }
                    });
        }
    }

}

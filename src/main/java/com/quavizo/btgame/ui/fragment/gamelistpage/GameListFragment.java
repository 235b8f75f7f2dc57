/*
 * Shows a paged, pull-to-refresh list of games fetched through ApiClient.getGameList, with a title
 * and a type passed in through newInstance. bindView reads those arguments, builds the header and
 * the list, and then refreshes; onRefresh and onLoadMore adjust the shared page field and call
 * getGameList. The page field is reset to 1 on refresh and advanced on load more. It is set to -1
 * when the server has no further data, and stepped back when a later page fails.
 */
package com.quavizo.btgame.ui.fragment.gamelistpage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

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
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.callback.GameDetailNavigator;
import com.quavizo.btgame.ui.holder.GameListHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameListFragment extends BaseFragment implements GameDetailNavigator {

    private String title;
    /**
     * Compared with TAG_TYPE_REBATE in getGameList; any other value, including 0 when no arguments
     * were given, sends no extra filter.
     */
    private int type;

    /**
     * 返利版游戏
     */
    public static final int TAG_TYPE_REBATE = 1;

    @BindView(R.id.lRecyclerView)
    XRecyclerView mLRecyclerView;
    @BindView(R.id.back_top)
    ImageView mBackTop;
    HolderAdapter mAdapter;

    View headerView;

    /**
     * Next page to ask for, starting at 1; -1 marks that the end was reached and blocks onLoadMore
     * until a refresh resets it.
     */
    private int page = 1;
    private int pageCount = 12;

    /**
     * Cleared and rebuilt by each getGameList call, so it carries only page, pagecount and the
     * optional rebate flag.
     */
    private Map<String, String> params = new TreeMap<>();

    public static GameListFragment newInstance(String title,int type) {
        GameListFragment gameListFragment = new GameListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("type", type);
        gameListFragment.setArguments(bundle);
        return gameListFragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "游戏列表";
    }

    public void goNewGameDetail(String gameId, String gameType) {
        goGameDetail(gameId, gameType);
    }

    @Override
    public void goGameDetail(String gameId) {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Order matters: the header must exist before initL adds it, and the adapter and loading
     * listener must be set before the closing refresh call.
     */
    @Override
    public void bindView(Bundle savedInstanceState) {
        if (getArguments() != null) {
            title = getArguments().getString("title");
            type = getArguments().getInt("type");
        }
        initActionBackBarAndTitle(title);
        initHeadView();
        initL();
        mLRecyclerView.refresh();
    }


    private void initHeadView() {
        // Inflated against rootView only for its layout parameters; attachToRoot is false, so it
        // enters the list only through addHeaderView.
        headerView = LayoutInflaterUtil.from(_mActivity).inflate(
                R.layout.layout_head_view_game_list, (ViewGroup) findViewById(R.id.rootView), false);
    }


    private void initL() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        mLRecyclerView.setLayoutManager(layoutManager);
        List<GameInfoBean> list = new ArrayList<>();
        // The adapter starts empty and gets its rows from getGameList; this fragment is registered
        // as the GameDetailNavigator under the tag_first key.
        mAdapter = new HolderAdapter(list, R.layout.item_game_center, GameListHolder.class)
                .setTagListener(R.id.tag_first, (GameDetailNavigator) this);
        mLRecyclerView.setAdapter(mAdapter);

        mLRecyclerView.addHeaderView(headerView);

        mLRecyclerView.setRefreshProgressStyle(3);
        mLRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        mLRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                page = 1;
                getGameList();
            }

            @Override
            public void onLoadMore() {
                // If page 3 comes back empty, page becomes -1 and later scrolls to the end send
                // nothing until onRefresh sets page back to 1.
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
        return R.layout.fragment_game_list;
    }

    /**
     * Sends one page request; on success the callback replaces the rows for page 1 and appends
     * them otherwise, and onAfter ends the matching animation.
     */
    private void getGameList() {
        if (params != null) {
            params.clear();
            params.put("page", String.valueOf(page));
            params.put("pagecount", String.valueOf(pageCount));
            if(type==TAG_TYPE_REBATE){
                params.put("is_notbtgame", "1");
            }
            if (page == 1) {
                // Turns load more back on after an earlier page marked the end, since a fresh
                // first page may have more after it.
                mLRecyclerView.setNoMore(false);
            }
            final int requestPage = page;

            ApiClient.getInstance().getGameList(this, params, new DataCallback() {
                @Override
                public void onData(String data) {
                    // This local type hides the type field; the rebate check above has already
                    // read the field.
                    Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                    }.getType();
                    BaseBean<List<GameInfoBean>> baseBean = new Gson().fromJson(data, type);
                    if (baseBean.isStateOK() && baseBean.getData() != null) {
                        if (page == 1) {
                            mAdapter.clearData();
                        }
                        mAdapter.addData(baseBean.getData());
                        mAdapter.notifyDataSetChanged();
                    } else if (baseBean.isStateOK() && baseBean.getData() == null) {
                        // An OK reply with no data means an empty list on page 1, or the end on a
                        // later page: asking for page 4 of a three-page list shows the toast and
                        // sets page to -1.
                        if (page == 1) {
                            mAdapter.clearData();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show("没有更多记录了");
                            mLRecyclerView.setNoMore(true);
                            page = -1;
                        }
                    } else {
                        // A non-OK state shows the server message and steps page back so the
                        // same page is asked for again.
                        ToastUtil.show(baseBean.getMsg());
                        if (page > 1) {
                            page--;
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // A failed page 3 leaves page at 2, so the next scroll to the end asks for
                    // page 3 again.
                    if (page > 1) {
                        page--;
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // This reads the page that was requested, so a page just set to -1 or stepped
                    // back after a failure still takes the second branch.
                    if (requestPage == 1) {
                        mLRecyclerView.refreshComplete();
                    } else {
                        mLRecyclerView.loadMoreComplete();
                    }
                }
            });
        }
    }

}

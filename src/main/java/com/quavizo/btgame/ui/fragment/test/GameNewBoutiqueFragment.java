/*
 * Shows a paged list of boutique games, with no header and no cached copy. initData and
 * getMoreIndexGames both call getGameData, which requests ten games for the current page. Page 1
 * replaces the adapter's items, and later pages append to them. An empty later page ends paging:
 * page is set to -1, an end item is added, and the recycler is told there is no more.
 */
package com.quavizo.btgame.ui.fragment.test;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.adapter.GameListItem;
import com.quavizo.btgame.ui.fragment.homepage.AbstractGameHomeFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameNewBoutiqueFragment extends AbstractGameHomeFragment {

    @Override
    protected View createHeaderView() {
        return null;
    }

    @Override
    protected String getGame_type() {
        return "0";
    }

    @Override
    protected void initData() {
        super.initData();
        getGameData();
    }

    @Override
    protected void getMoreIndexGames() {
        getGameData();
    }

    private void getGameData() {
        // page is shared with the base class and is only read here, never advanced; 10 is the page
        // size.
        ApiClient.getInstance().getBoutiqueGameList(null, page, 10, new DataCallback() {
            @Override
            public void onData(String data) {

                Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                }.getType();
                BaseBean<List<GameInfoBean>> bean = new Gson().fromJson(data, type);

                if (bean != null) {
                    if (bean.isStateOK()) {

                        if (bean.getData() != null) {
                            // Only the first page clears old items, so a refresh replaces the list
                            // and a load-more appends to it.
                            if (page == 1) {
                                mAdapter.clearItems();
                            }

                            List<GameListItem> mDatas = new ArrayList<>();

                            for (GameInfoBean item : bean.getData()) {
                                mDatas.add(new GameListItem(6, item));
                            }
                            mAdapter.addItems(mDatas);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            //加载到了最后
                            if (page != 1) {
                                // Null data on page 1 leaves the list as it was; only on later
                                // pages does it mark the end.
                                page = -1;
                                List<GameListItem> mDatas = new ArrayList<>();
                                // This item is built from its type alone, with no game attached.
                                mDatas.add(new GameListItem(3));
                                mAdapter.addItems(mDatas);
                                mAdapter.notifyDataSetChanged();

                                mXrecyclerView.setNoMore(true);
                            }
                        }
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }
                }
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
        // Returning null here, with setIndexGameCacheData left empty, means this tab keeps no
        // cached response.
        return null;
    }

    @Override
    protected void setIndexGameCacheData(String data) {

    }

    @Override
    protected String getBaseFragmentTag() {
        return "首页--精品游戏";
    }
}

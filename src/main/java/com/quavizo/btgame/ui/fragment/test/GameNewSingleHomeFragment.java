/*
 * Drives the single-player home tab: it requests an index payload without user credentials, caches
 * the raw JSON under its own key, and parses it into a banner and the main game list. Unlike the
 * H5 tab, it has no played or boutique strip, no tab switch and no red dot. setIndexGameCacheData
 * handles both cached and fresh payloads, and it stores the result in the inherited
 * homeGameIndexBean.
 */
package com.quavizo.btgame.ui.fragment.test;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.innerbean.HomeGameIndexBean;
import com.quavizo.btgame.ui.adapter.GameListItem;
import com.quavizo.btgame.ui.fragment.homepage.AbstractGameHomeFragment;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.cache.CacheManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameNewSingleHomeFragment extends AbstractGameHomeFragment {
    @Override
    protected View createHeaderView() {
        LayoutInflater lf = LayoutInflaterUtil.from(_mActivity);
        View headerView = lf.inflate(R.layout.layout_main_header_single, null);
        return headerView;
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
    }

    @Override
    protected String getGame_type() {
        // This game type is what the base fragment receives for this tab.
        return "4";
    }

    /**
     * The fragment is passed as the first argument only when there is no cached data. The raw
     * response is cached before parsing, so it is kept even if parsing fails.
     */
    @Override
    protected void initData() {
        super.initData();

        ApiClient.getInstance().getSingleIndex(hasCacheData ? null : this,
                new DataCallback() {
                    @Override
                    public void onData(String data) {
                        CacheManager.getInstance().put("HOME_TAB_SIGNLE_INDEX_DATA", data);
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
        return CacheManager.getInstance().get("HOME_TAB_SIGNLE_INDEX_DATA");
    }

    /**
     * An empty payload is ignored, a non-OK state shows the server message as a toast, and any
     * parse or binding exception is printed and swallowed. Items from getGamelist with index_tutui
     * == 2 become list item type 5 and the rest type 1. The adapter is cleared and then refilled,
     * so each payload replaces the list instead of adding to it.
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

                    List<GameListItem> list = new ArrayList<>();

                    if (homeGameIndexBean.getGamelist() != null) {
                        for (GameInfoBean gameInfoBean : homeGameIndexBean.getGamelist()) {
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
                }

            } else {
                ToastUtil.show(gameInfoBeanBaseBean.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getBaseFragmentTag() {
        return "首页--单机";
    }
}

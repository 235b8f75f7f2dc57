/*
 * Loads the transfer games page by page from ApiClient, parses each JSON reply with Gson into a
 * BaseBean holding a list of GameInfoBean, and inflates one two-line row per game into a
 * LinearLayout. The page field is shared by the load-more tap and the reply callback: loadMore
 * advances it before the request, and a rejected reply or an error steps it back, so the next tap
 * asks for the same page again. Tapping a row opens TransferGameFragment for that game. The "my
 * transfers" link opens TransferCountsFragment only when checkLogin passes.
 */
package com.quavizo.btgame.ui.fragment.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 转游中心: the games that take transfers (转游), one page at a time. A game opens its transfer
 * page with the rewards to apply for; "my transfers" lists the user's transfer points.
 */
public class TransferHomePageFragment extends BaseFragment {

    @BindView(R.id.ll_transfer_game_list)
    LinearLayout mLlTransferGameList;
    @BindView(R.id.tv_load_more)
    TextView mTvLoadMore;
    @BindView(R.id.tv_no_data)
    TextView mTvNoData;

    /**
     * Next page to request, counted from 1. When a reply arrives for page 1, the rows already
     * shown are cleared before the new ones are added.
     */
    private int page = 1;
    /**
     * Page size sent with each request, and also the threshold for showing "more". A page of
     * exactly 20 rows still shows it, so the next tap may return an empty page; that empty page
     * then hides "more".
     */
    private final int pageCount = 20;

    @Override
    protected String getBaseFragmentTag() {
        return "转游中心";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_transfer_home_page;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("转游中心");
        getTransferGameList();
    }

    @OnClick(R.id.tv_my_transfers)
    public void myTransfers() {
        if (checkLogin()) {
            start(new TransferCountsFragment());
        }
    }

    @OnClick(R.id.tv_load_more)
    public void loadMore() {
        // Advanced before the request goes out. The callback undoes this on failure, so a failed
        // page is not skipped.
        page++;
        getTransferGameList();
    }

    /**
     * Page 1 replaces the list, later pages append. "More" shows while the last page was full.
     */
    private void getTransferGameList() {
        ApiClient.getInstance().getTransferGameList(this, page, pageCount, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<GameInfoBean>>>() {
                }.getType();
                BaseBean<List<GameInfoBean>> baseBean = new Gson().fromJson(data, type);
                // A rejected reply on a later page steps the page back. Example: loading page 3
                // fails, page returns to 2, and the next tap requests page 3 again. Page 1 is
                // never stepped below 1.
                if (!baseBean.isStateOK()) {
                    if (page > 1) {
                        page--;
                    }
                    ToastUtil.show(baseBean.getMsg());
                    return;
                }
                if (page == 1) {
                    mLlTransferGameList.removeAllViews();
                }
                List<GameInfoBean> list = baseBean.getData();
                if (list != null) {
                    for (GameInfoBean game : list) {
                        addGameRow(game);
                    }
                }
                // "More" is shown only while the last reply filled a whole page. A null list
                // counts as a short page.
                mTvLoadMore.setVisibility(list != null && list.size() >= pageCount ? View.VISIBLE : View.GONE);
                // The check uses the row count, not the reply's size, so an empty later page does
                // not show "no data" over rows that are already listed.
                mTvNoData.setVisibility(mLlTransferGameList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A network error rolls the page back in the same way as a rejected reply. The
                // base callback's handling runs first.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    private void addGameRow(final GameInfoBean game) {
        // Inflated with the list as parent but not attached, so the row keeps the layout params
        // from item_two_line. addView at the end attaches it.
        View row = LayoutInflater.from(_mActivity).inflate(R.layout.item_two_line, mLlTransferGameList, false);
        ((TextView) row.findViewById(R.id.tv_item_title)).setText(game.getGamename());
        ((TextView) row.findViewById(R.id.tv_item_subtitle)).setText(game.getGenre_name());
        // The lambda captures this row's game, so each row opens its own game id and game type.
        row.setOnClickListener(v -> start(TransferGameFragment.newInstance(game.getGameid(), game.getGame_type())));
        mLlTransferGameList.addView(row);
    }
}

/*
 * Shows a game's gift packs: bindView reads the game id from the arguments, then getGameInfo
 * fetches the game detail, fills the header views and the card list, and switches between the
 * content page, the error page and the empty-state view. The views and the adapter must exist
 * before the first response arrives, because the response handler writes into both. getCard needs
 * a login, requests a code for one card and shows it in a dialog that can copy it or open
 * MyGiftFragment. showGiftDetail reuses a single dialog that it builds on first use. A failed
 * detail request shows the error page, whose refresh button repeats the request.
 */
package com.quavizo.btgame.ui.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.util.ClipboardUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.CardInfo;
import com.quavizo.btgame.ui.holder.GiftHolder;
import com.quavizo.btgame.widget.CenterDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameGiftFragment extends BaseFragment {

    private ImageView ivGameImage;
    private TextView tvGameName, tvGiftCount;
    private RecyclerView recyclerViewGift;
    /**
     * Stays null when the fragment has no arguments, and is still sent with both the detail and
     * the gift-code requests.
     */
    private String gameid;
    private HolderAdapter mAdapter;
    /**
     * The first four are reassigned on every showGiftDialog call, so they always point at the most
     * recently built code dialog.
     */
    private TextView          tvGift, tvCopy, tvClose, tvGiftRecord, tvClose2;
    private TextView          cardCode, tvGiftContent, tvGiftUsage, tvGiftTime;
    /**
     * Built on the first showGiftDetail call and kept for all later calls.
     */
    CenterDialog cardDetailDialog;
    @BindView(R.id.fl_error_page)
    FrameLayout         flErrorPage;
    @BindView(R.id.fl_correct_page)
    FrameLayout         flCorrectPage;

    /**
     * Retries the same detail request; its result decides which page is shown next.
     */
    @OnClick(R.id.tv_refresh)
    public void onClickErrorPage() {
        getGameInfo();
    }

    @BindView(R.id.layout_no_data)
    View layoutNoData;
    @BindView(R.id.iv_no_data)
    ImageView iv_no_data;

    /**
     * Stores the id under "gameid", the same key that bindView reads back.
     */
    public static GameGiftFragment newInstance(String gameid) {
        GameGiftFragment gameGiftFragment = new GameGiftFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gameid", gameid);
        gameGiftFragment.setArguments(bundle);
        return gameGiftFragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "游戏内页_礼包";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("领取礼包");
        // Starts on the content page, so the layout is visible while the first request is pending.
        flErrorPage.setVisibility(View.GONE);
        flCorrectPage.setVisibility(View.VISIBLE);
        if (getArguments() != null) {
            gameid = getArguments().getString("gameid");
        }
        // Order matters: initViews must find recyclerViewGift before initList configures it, and
        // initList must create mAdapter before initData's response fills it.
        initViews();
        initList();
        initData();
    }

    private void showCorrectPage() {
        flErrorPage.setVisibility(View.GONE);
        flCorrectPage.setVisibility(View.VISIBLE);
    }

    private void showErrorPage() {
        flErrorPage.setVisibility(View.VISIBLE);
        flCorrectPage.setVisibility(View.GONE);
    }

    private void initData() {
        getGameInfo();
    }

    private void initList() {
        LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
        recyclerViewGift.setLayoutManager(manager);
        List<GameInfoBean.CardlistBean> list = new ArrayList<>();
        // The list starts empty and is only filled from the detail response; the tag listener
        // hands this fragment to the holders under R.id.tag_first.
        mAdapter = new HolderAdapter<>(list, R.layout.item_gift, GiftHolder.class)
                .setTagListener(R.id.tag_first, this);
        recyclerViewGift.setAdapter(mAdapter);
    }

    private void initViews() {
        tvGiftRecord = (TextView) findViewById(R.id.tv_gift_record);
        ivGameImage = (ImageView) findViewById(R.id.iv_game_image);
        tvGameName = (TextView) findViewById(R.id.tv_game_name);
        tvGiftCount = (TextView) findViewById(R.id.tv_gift_count);
        recyclerViewGift = (RecyclerView) findViewById(R.id.recyclerView_gift);
    }

    private void setGameDetailViews(GameInfoBean gameInfoBean) {
        if (gameInfoBean != null) {
            ImageLoader.getInstance().load(gameInfoBean.getGameicon(), ivGameImage);
            tvGameName.setText(gameInfoBean.getGamename());
            // Shows "0" when the card list is null, otherwise the list size.
            tvGiftCount.setText(gameInfoBean.getCardlist() == null ? String.valueOf(0) : String.valueOf(gameInfoBean.getCardlist().size()));
            // A null list leaves the adapter's current items in place rather than clearing them.
            if (gameInfoBean.getCardlist() != null) {
                mAdapter.clearData();
                mAdapter.addData(gameInfoBean.getCardlist());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_get_gift;
    }

    /**
     * Reads the adapter count, so it must run after setGameDetailViews has loaded the cards.
     */
    private void setEmptyImage() {
        if (mAdapter.getItemCount() == 0) {
            layoutNoData.setVisibility(View.VISIBLE);
            iv_no_data.setImageResource(R.mipmap.ic_no_gift);
        } else {
            layoutNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new dialog on every call. Its width is the screen width minus 24dp; for example, a
     * 1080px screen at density 3 gives 1080 - 72 = 1008px.
     */
    private void showGiftDialog(String cardC) {
        View mView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_card, null);
        final CenterDialog dialog = new CenterDialog(_mActivity, mView, ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px(_mActivity, 24.0F), ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        // Touching outside does not close it; only the buttons below do.
        dialog.setCanceledOnTouchOutside(false);
        tvGift = (TextView) dialog.findViewById(R.id.tv_gift);
        cardCode = (TextView) dialog.findViewById(R.id.card_code);
        tvCopy = (TextView) dialog.findViewById(R.id.tv_copy);
        tvClose = (TextView) dialog.findViewById(R.id.tv_close);
        cardCode.setText(cardC);

        // Closes the dialog first, then opens the gift record screen.
        tvGift.setOnClickListener(view -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            start(new MyGiftFragment());
        });
        tvCopy.setOnClickListener(view -> {
            // The toast appears only when the copy reports success.
            if (ClipboardUtil.copyToClipboard(_mActivity, cardC)) {
                ToastUtil.show("礼包码已复制");
            }
        });
        tvClose.setOnClickListener(view -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The dialog and its text views are created once; each later call only rewrites the three
     * texts and shows it again.
     */
    public void showGiftDetail(GameInfoBean.CardlistBean cardlistBean) {
        if (cardDetailDialog == null) {
            View mView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_gift_detail, null);
            cardDetailDialog = new CenterDialog(_mActivity, mView, ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px(_mActivity, 24.0F), ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            cardDetailDialog.setCanceledOnTouchOutside(false);
            tvGiftContent = (TextView) cardDetailDialog.findViewById(R.id.tv_gift_content);
            tvGiftUsage = (TextView) cardDetailDialog.findViewById(R.id.tv_gift_usage);
            tvGiftTime = (TextView) cardDetailDialog.findViewById(R.id.tv_gift_time);
            tvClose2 = (TextView) cardDetailDialog.findViewById(R.id.tv_close);
            tvClose2.setOnClickListener(view -> {
                if (cardDetailDialog != null && cardDetailDialog.isShowing()) {
                    cardDetailDialog.dismiss();
                }
            });
        }
        tvGiftContent.setText(cardlistBean.getCardcontent());
        tvGiftUsage.setText(cardlistBean.getCardusage());
        tvGiftTime.setText(cardlistBean.getYouxiaoqi());
        cardDetailDialog.show();
    }

    @OnClick(R.id.tv_gift_record)
    public void tvGiftRecord() {
        // The record screen opens only when checkLogin returns true.
        if (checkLogin()) {
            start(new MyGiftFragment());
        }
    }

    public void getGameInfo() {
        ApiClient.getInstance().getGameDetail(this, gameid, null, null, "1", new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<GameInfoBean>>() {
                }.getType();
                BaseBean<GameInfoBean> temp = new Gson().fromJson(data, type);
                // A successful state shows the content page even when the data is null, because
                // setGameDetailViews skips a null bean and setEmptyImage then reports from the
                // adapter as it stands.
                if (temp.isStateOK()) {
                    showCorrectPage();
                    setGameDetailViews(temp.getData());
                    setEmptyImage();
                } else {
                    // A rejected state shows the error page and the server message, so the refresh
                    // button can retry.
                    showErrorPage();
                    ToastUtil.show(temp.getMsg());
                }
            }

            @Override
            public void onError(Throwable error) {
                // The base handling runs first; then the error page replaces the content.
                super.onError(error);
                showErrorPage();
            }
        });
    }

    public void getCard(String cardid, int position) {
        // The user info is read only after checkLogin passes, and its username and token go with
        // the request.
        if (checkLogin()) {
            UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
            ApiClient.getInstance().getGiftCode(this, userInfoBean.getUsername(), userInfoBean.getToken(), cardid, gameid, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<CardInfo>>() {
                    }.getType();
                    BaseBean<CardInfo> temp = new Gson().fromJson(data, type);
                    // Both a successful state and non-null data are required; otherwise the server
                    // message is shown and no dialog opens.
                    if (temp.isStateOK() && temp.getData() != null) {
                        showGiftDialog(temp.getData().getCard());
                    } else {
                        ToastUtil.show(temp.getMsg());
                    }
                }
            });
        }
    }
}

/*
 * Shows one game's transfer rewards: it reads the game id and type from its arguments, builds the
 * collapsing header, the screenshot views and a reward list with an inflated header, then asks
 * ApiClient for the transfer info. When the reply parses as OK, setViewValue stores gameInfoBean
 * and fills the header, screenshots and list. An AppBar offset listener switches the toolbar
 * between a transparent expanded look and a white collapsed look, and slides the scroll view's top
 * margin. transferApply opens TransferActionFragment with request code 200. A 202 result from it
 * is passed back to the previous page and this page closes.
 */
package com.quavizo.btgame.ui.fragment.transfer;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.donkingliang.imageselector.PreviewActivity;
import com.donkingliang.imageselector.entry.Image;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.innerbean.transfer.TransferGameInfo;
import com.quavizo.btgame.model.bean.innerbean.transfer.TransferRewardsInfo;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.ui.holder.TransferRewardsHolder;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.imageview.BaseImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 转游戏页面
 */
public class TransferGameFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsing;

    private BaseImageView mIvTransfer1;
    private BaseImageView mIvTransfer2;
    private BaseImageView mIvTransfer3;

    private LinearLayout mFlTopTitle;
    private ImageView mIcActionbarBack;
    private NestedScrollView mNestScrollView;
    private XRecyclerView mXrecyclerViewTransfer;
    private Button mBtnGameDetail;

    private View mHeaderView;
    private ImageView mGameIconIV;
    private TextView mTvGameName;
    private FrameLayout mFlDiscount;
    private TextView mTvGameDiscount;
    private TextView mTvGameType;
    private TextView mTvTransferDetail;
    private LinearLayout mLlMyTransfers;
    private TextView mTvTransferCount;

    private String gameid;
    private String game_type;

    private GameInfoBean gameInfoBean;

    private HolderAdapter mTransferAdapter;

    private List<String> picList;

    /**
     * The bundle keys "gameid" and "game_type" must match the ones bindView reads back.
     */
    public static TransferGameFragment newInstance(String gameid,String gameType) {
        TransferGameFragment fragment = new TransferGameFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gameid", gameid);
        bundle.putString("game_type", gameType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the fragment has to be created through
        // newInstance.
        gameid = getArguments().getString("gameid");
        game_type = getArguments().getString("game_type");
        setImmersiveStatusBar(true, 0xCCCCCC);
        initActionBackBarAndTitle("");

        // Order matters: initViews inflates mHeaderView (via initHeaderView), initList then
        // attaches it to the list, and initData runs last so the network callback finds every view
        // already bound.
        initViews();
        initList();
        initData();
    }

    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        mCollapsing = (CollapsingToolbarLayout) findViewById(R.id.collapsing);

        mIvTransfer1 = (BaseImageView) findViewById(R.id.iv_transfer_1);
        mIvTransfer2 = (BaseImageView) findViewById(R.id.iv_transfer_2);
        mIvTransfer3 = (BaseImageView) findViewById(R.id.iv_transfer_3);

        mFlTopTitle = (LinearLayout) findViewById(R.id.fl_top_title);
        mIcActionbarBack = (ImageView) findViewById(R.id.ic_actionbar_back);
        mNestScrollView = (NestedScrollView) findViewById(R.id.nestScrollView);
        mXrecyclerViewTransfer = (XRecyclerView) findViewById(R.id.xrecyclerView_transfer);

        mBtnGameDetail = (Button) findViewById(R.id.btn_game_detail);

        mAppBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {

            CoordinatorLayout.LayoutParams layoutParams;

            {
                // The instance initializer reads the scroll view's CoordinatorLayout params once.
                // Each offset change edits that same object and assigns it back.
                layoutParams = (CoordinatorLayout.LayoutParams) mNestScrollView.getLayoutParams();
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                // Expanded look: transparent bar, light back icon, empty title. IDLE changes
                // nothing, so mid-scroll the bar keeps whichever look it had last.
                if (state == AppBarState.EXPANDED) {//展开状态
                    mFlTopTitle.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.transparent));
                    mIcActionbarBack.setImageResource(R.mipmap.ic_actionbar_back);

                    setStatusBar(0xCCCCCC);
                    setTitle("");
                } else if (state == AppBarState.COLLAPSED) {
                    setTitleView();
                }
            }

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The super call must run first; it tracks the state and fires onStateChanged.
                super.onOffsetChanged(appBarLayout, verticalOffset);
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // alpha is the fraction of the scroll range still showing, for example range 300
                // and offset -150 gives 0.5, offset 0 gives 1 and offset -300 gives 0.
                float alpha = ((1.0f * (totalScrollRange - Math.abs(verticalOffset))) / totalScrollRange) * 1.0f;

                // AppBarLayout reports offsets of 0 or below, so the second branch is the one that
                // runs. With density 2 and alpha 0.5 the margin is 0.5 * -(2 * 12) = -12 px, so
                // the scroll view overlaps the header by 12 dp when fully expanded and by nothing
                // when collapsed.
                if (verticalOffset > 0) {
                    //往下移动
                    layoutParams.setMargins(0, (int) (alpha * (density * (8 + 4))), 0, 0);
                } else if (verticalOffset <= 0) {
                    //向上移动
                    layoutParams.setMargins(0, (int) (alpha * (0 - density * (8 + 4))), 0, 0);
                }
                // Assigning the params again is what makes the new margin take effect in layout.
                mNestScrollView.setLayoutParams(layoutParams);
            }
        });

        initHeaderView();

        // The page starts in the collapsed look. gameInfoBean is still null here, so no title is
        // set until data arrives.
        setTitleView();

        // Both buttons read game_type when tapped, so they pick up the value from the server once
        // setGameInfoValue replaces it.
        mBtnGameDetail.setOnClickListener(v -> goGameDetail(gameid,game_type));
        mTvTransferDetail.setOnClickListener(v -> goGameDetail(gameid,game_type));
    }

    /**
     * Collapsed look: white bar, dark back icon and status bar color. The game name becomes the
     * title only once gameInfoBean has loaded.
     */
    private void setTitleView() {
        mFlTopTitle.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.white));
        mIcActionbarBack.setImageResource(R.mipmap.ic_actionbar_back_black);
        setStatusBar(0xFFCCCCCC);
        if (gameInfoBean != null) {
            setTitle(gameInfoBean.getGamename());
        }
    }

    private void initHeaderView() {
        // The layout is inflated with no parent, so it has no layout params until initList sets
        // them.
        mHeaderView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_transfer_game_detail, null);
        mGameIconIV = mHeaderView.findViewById(R.id.gameIconIV);
        mTvGameName = mHeaderView.findViewById(R.id.tv_game_name);
        mFlDiscount = mHeaderView.findViewById(R.id.fl_discount);
        mTvGameDiscount = mHeaderView.findViewById(R.id.tv_game_discount);
        mTvGameType = mHeaderView.findViewById(R.id.tv_game_type);
        mTvTransferDetail = mHeaderView.findViewById(R.id.tv_transfer_detail);
        mLlMyTransfers = mHeaderView.findViewById(R.id.ll_my_transfers);
        mTvTransferCount = mHeaderView.findViewById(R.id.tv_transfer_count);

        mLlMyTransfers.setOnClickListener(v -> start(new TransferCountsFragment()));
    }

    private void initList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setSmoothScrollbarEnabled(true);
        // Nested scrolling is turned off so that the outer NestedScrollView and app bar handle
        // scrolling instead of the list.
        mXrecyclerViewTransfer.setNestedScrollingEnabled(false);
        mXrecyclerViewTransfer.setLayoutManager(layoutManager);

        // The list starts empty; setViewValue fills it after the request returns.
        List<TransferRewardsInfo> list = new ArrayList<>();


        // The reward rows are bound by TransferRewardsHolder, and this fragment is registered as
        // the listener under R.id.tag_first.
        mTransferAdapter = new HolderAdapter<>(list, R.layout.item_transfer_game_reward, TransferRewardsHolder.class).setTagListener(R.id.tag_first, this);
        mXrecyclerViewTransfer.setAdapter(mTransferAdapter);
        // A header inflated without a parent needs explicit params; full width and content height
        // keep it from being laid out with default sizing.
        mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mXrecyclerViewTransfer.addHeaderView(mHeaderView);

        // Pull-to-refresh and load-more are both turned off, which is why the listener bodies
        // below are empty.
        mXrecyclerViewTransfer.setPullRefreshEnabled(false);
        mXrecyclerViewTransfer.setLoadingMoreEnabled(false);

        mXrecyclerViewTransfer.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    /**
     * Does nothing until gameInfoBean has loaded, because the game name is passed on to the next
     * page.
     */
    public void transferApply(TransferRewardsInfo item) {
        if (gameInfoBean == null) {
            return;
        }

        if (item == null) {
            return;
        }
        String explainStr;
        // A null or empty ex_more is passed on as "", so the next page never receives null.
        if (!TextUtils.isEmpty(item.getEx_more())) {
            explainStr = item.getEx_more();
        } else {
            explainStr = "";
        }

        // Request code 200 is the one onFragmentResult checks for.
        startForResult(TransferActionFragment.newInstance(item.getIndex_id(), gameInfoBean.getGamename(), item.getReward_content(), explainStr), 200);
    }

    private void initData() {
        getTransferInfo(gameid);
    }

    /**
     * A null reply changes nothing. The rewards are replaced only when the list is non-null;
     * otherwise the old rows stay on screen.
     */
    private void setViewValue(TransferGameInfo transferGameInfo) {
        if (transferGameInfo != null) {

            mTvTransferCount.setText(transferGameInfo.getUser_points());

            // This must be assigned before setGameInfoValue, which reads the field.
            gameInfoBean = transferGameInfo.getGameinfo();

            setGameInfoValue();

            if (transferGameInfo.getTransfer_reward_list() != null) {
                mTransferAdapter.clearData();
                mTransferAdapter.addData(transferGameInfo.getTransfer_reward_list());
                mTransferAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setGameInfoValue() {
        if (gameInfoBean != null) {
            ImageLoader.getInstance().load(gameInfoBean.getGameicon(), mGameIconIV);
            mTvGameName.setText(gameInfoBean.getGamename());
            setTitle(gameInfoBean.getGamename());

            // The server's game type replaces the argument only when it is non-empty.
            if(!TextUtils.isEmpty(gameInfoBean.getGame_type())){
                game_type = gameInfoBean.getGame_type();
            }

            // The discount badge is shown only when the hide flag is not 1 and the discount text
            // is non-empty. For example, flag 0 with a non-empty discount shows it, while flag 1
            // hides it whatever the text.
            if (gameInfoBean.getHide_discount_label() == 1) {
                mFlDiscount.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(gameInfoBean.getDiscount())) {
                    mFlDiscount.setVisibility(View.GONE);
                } else {
                    mFlDiscount.setVisibility(View.VISIBLE);
                    mTvGameDiscount.setText(gameInfoBean.getDiscount());
                }
            }

            mTvGameType.setText(gameInfoBean.getGenre_name());

            if (picList == null) {
                picList = new ArrayList<>();
            }

            // Clearing the list keeps repeat loads from growing it. It always holds three entries,
            // in the order of the three image views, even when a URL is empty.
            picList.clear();

            picList.add(gameInfoBean.getScreenshot1());
            picList.add(gameInfoBean.getScreenshot2());
            picList.add(gameInfoBean.getScreenshot3());

            ImageLoader.getInstance().load(gameInfoBean.getScreenshot1(), mIvTransfer1, R.mipmap.ic_placeholder_vertical);
            ImageLoader.getInstance().load(gameInfoBean.getScreenshot2(), mIvTransfer2, R.mipmap.ic_placeholder_vertical);
            ImageLoader.getInstance().load(gameInfoBean.getScreenshot3(), mIvTransfer3, R.mipmap.ic_placeholder_vertical);

            // Click handlers are attached only here, so tapping a screenshot before the data has
            // loaded does nothing.
            mIvTransfer1.setOnClickListener(picClickListener);
            mIvTransfer2.setOnClickListener(picClickListener);
            mIvTransfer3.setOnClickListener(picClickListener);
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_transfer_game;
    }

    /**
     * 子页面返回结果 202 时，将结果传回上一页并关闭本页
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only 202 from request 200 is passed up (with no data) before closing this page. Every
        // other result is ignored.
        if (requestCode == 200 && resultCode == 202) {
            setFragmentResult(resultCode, null);
            pop();
        }
    }

    private void getTransferInfo(String gameid) {
        ApiClient.getInstance().getTransferGameInfo(this, gameid, new DataCallback() {
            @Override
            public void onData(String data) {
                // The TypeToken keeps the generic TransferGameInfo type so that Gson can fill
                // BaseBean's data field.
                Type type = new TypeToken<BaseBean<TransferGameInfo>>() {
                }.getType();
                BaseBean<TransferGameInfo> baseBean = new Gson().fromJson(data, type);
                // A failed state or missing data shows the server message as a toast, and the
                // views stay as they were.
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    setViewValue(baseBean.getData());
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    /**
     * Turns the tapped view into a start index (0 to 2), wraps all three screenshot URLs as
     * URL-type images, and opens the preview at that index. It reads picList when the tap happens,
     * not when the field is created.
     */
    View.OnClickListener picClickListener = v -> {
        if (picList != null) {
            // An id that matches none of the cases opens the preview at the first image.
            int index = 0;
            switch (v.getId()) {
                case R.id.iv_transfer_1:
                    index = 0;
                    break;
                case R.id.iv_transfer_2:
                    index = 1;
                    break;
                case R.id.iv_transfer_3:
                    index = 2;
                    break;
            }
            ArrayList<Image> images = new ArrayList<>();

            for (String url : picList) {
                Image image = new Image();
                image.setType(Image.TYPE_URL);
                image.setPath(url);
                images.add(image);
            }
            PreviewActivity.openActivity(_mActivity, images, true, index, true);
        }
    };

    /**
     * Appbar状态变化监听事件
     */
    abstract static class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

        /**
         * Starting at IDLE means the first callback at offset 0 fires EXPANDED, while a first
         * callback in mid-range fires nothing.
         */
        private AppBarState state = AppBarState.IDLE;

        /**
         * Sorts each offset into a state and calls onStateChanged only when the state differs from
         * the last one, so repeated offsets in the same state stay quiet.
         */
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (verticalOffset == 0) {//展开状态
                if (state != AppBarState.EXPANDED) {
                    onStateChanged(appBarLayout, AppBarState.EXPANDED);
                }
                state = AppBarState.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {//折叠状态
                if (state != AppBarState.COLLAPSED) {
                    onStateChanged(appBarLayout, AppBarState.COLLAPSED);
                }
                state = AppBarState.COLLAPSED;
            } else {//过渡状态
                // Any offset between the two ends counts as IDLE, and only entering it fires a
                // callback.
                if (state != AppBarState.IDLE) {
                    onStateChanged(appBarLayout, AppBarState.IDLE);
                }
                state = AppBarState.IDLE;
            }
        }

        public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);

        public enum AppBarState {
            /**
             * 展开
             */
            EXPANDED,
            /**
             * 折叠
             */
            COLLAPSED,
            /**
             * 中间状态
             */
            IDLE
        }
    }
}

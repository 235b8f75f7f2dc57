/*
 * Shows the detail page for one game, whose id arrives in the fragment arguments. bindView looks
 * up the views, then fetches the game detail through ApiClient. The JSON reply is parsed with Gson
 * into a BaseBean of GameInfoBean, and setGameDetailViews fills the header, the screenshot strip
 * and the expandable description from it. Pull-to-refresh runs the same fetch again. An app bar
 * offset listener fades the title bar from transparent to white as the header collapses. It swaps
 * the back icon and title at the expanded and collapsed ends, and turns refresh off unless the bar
 * is fully expanded.
 */
package com.quavizo.btgame.ui.platform;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.donkingliang.imageselector.PreviewActivity;
import com.donkingliang.imageselector.entry.Image;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.ui.listener.AppBarOffsetListener;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.MoreTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PlatformGameDetailFragment extends BaseFragment{
    /**
     * Last successfully loaded detail, set by setGameDetailViews. It is null until the first good
     * reply, so setCollapsedTitleView only shows the game name once this is set.
     */
    protected GameInfoBean gameInfoBean;

    /**
     * Filled from the fetched bean's game type rather than from the arguments. The value "3" hides
     * the size text and the middle divider.
     */
    protected String game_type;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsing;
    private ImageView mIvGameBg;
    private ImageView mGameIconIV;
    private TextView mTvGameName;
    private TextView mTvGameSize;
    private View mViewMidLine;
    private TextView mTvGameIntro;
    private LinearLayout mLlGameTitle;
    private FrameLayout mFlStatusBar;
    private ImageView mIcActionbarBack;
    private TextView mIcActionbarTitle;
    private LinearLayout mLlNewGameDetailGameInfo;
    private LinearLayout mLlGameInfoPic;
    private MoreTextView mMtvGameInfo;
    private LinearLayout mLlGameInfoMore;
    private TextView mTvGameInfoMoreTextAction;
    private ImageView mIvGameInfoMoreTextAction;


    /**
     * Puts both values into the arguments bundle under "gameid" and "game_type". Only "gameid" is
     * read back, in bindView.
     */
    public static PlatformGameDetailFragment newInstance(String gameid,String type) {
        PlatformGameDetailFragment fragment = new PlatformGameDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putString("gameid", gameid);
        bundle.putString("game_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Read from the arguments in bindView. getGameInfo refuses to send a request when this is null
     * or empty.
     */
    private String gameid;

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
        // initViews must run before initData and before the refresh setup below, because both use
        // the view fields it assigns.
        initActionBackBarAndTitle("");

        gameid = getArguments().getString("gameid");

        initViews();
        initData();
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary
                , android.R.color.holo_blue_bright
                , android.R.color.holo_green_light
                , android.R.color.holo_orange_light
                , android.R.color.holo_red_light);

//        设置下拉出现小圆圈是否是缩放出现，出现的位置，最大的下拉位置
        mSwipeRefreshLayout.setProgressViewOffset(true, -20, 100);

        // A pull-to-refresh repeats the full detail request; the spinner is stopped in the
        // request's onAfter.
        mSwipeRefreshLayout.setOnRefreshListener(
                this::refreshData
        );
    }

    private void refreshData() {
        initData();
    }

    private void initData() {
        // Always asks for the loading indicator, including on pull-to-refresh.
        getGameInfo(true);
    }

    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        mCollapsing = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
        mIvGameBg = (ImageView) findViewById(R.id.iv_game_bg);
        mGameIconIV = (ImageView) findViewById(R.id.gameIconIV);
        mTvGameName = (TextView) findViewById(R.id.tv_game_name);
        mTvGameSize = (TextView) findViewById(R.id.tv_game_size);
        mViewMidLine = findViewById(R.id.view_mid_line);
        mTvGameIntro = (TextView) findViewById(R.id.tv_game_intro);
        mLlGameTitle = (LinearLayout) findViewById(R.id.ll_game_title);
        mFlStatusBar = (FrameLayout) findViewById(R.id.fl_status_bar);
        mIcActionbarBack = (ImageView) findViewById(R.id.ic_actionbar_back);
        mIcActionbarTitle = (TextView) findViewById(R.id.ic_actionbar_title);
        mLlNewGameDetailGameInfo = (LinearLayout) findViewById(R.id.ll_new_game_detail_game_info);
        mLlGameInfoPic = (LinearLayout) findViewById(R.id.ll_game_info_pic);
        mMtvGameInfo = (MoreTextView) findViewById(R.id.mtv_game_info);
        mLlGameInfoMore = (LinearLayout) findViewById(R.id.ll_game_info_more);
        mTvGameInfoMoreTextAction = (TextView) findViewById(R.id.tv_game_info_more_text_action);
        mIvGameInfoMoreTextAction = (ImageView) findViewById(R.id.iv_game_info_more_text_action);

        // The description text is disabled and its own arrow hidden, so expanding is driven only
        // by the "more" row. The expand listener keeps that row's label and icon matching the
        // text's state.
        if (mLlGameInfoMore != null && mMtvGameInfo != null) {
            mLlGameInfoMore.setOnClickListener(v -> {
                //展开收起
                mMtvGameInfo.toggle();
            });
            mMtvGameInfo.setEnabled(false);
            mMtvGameInfo.setArrowVisible(false);
            mMtvGameInfo.setOnExpandListener(isExpand -> {
                expandLlGameInfoMore(isExpand);
            });
        }

        mAppBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                /**
                 * 解决与刷新控件的冲突问题，使其在两个控件滑动的时候不会出现刷新，
                 *
                 * 体验优化
                 */
                if (verticalOffset >= 0) {
                    // An offset of 0 means the app bar is fully expanded. Any negative offset
                    // means it is partly scrolled away, and refresh stays off so a downward drag
                    // scrolls the bar instead of refreshing.
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }

                // Alpha is the scrolled fraction scaled to 0 to 255. For example, range 300 and
                // offset -150 give 150/300*255 = 127.5, which rounds to 128, hex "80", colour
                // "#80FFFFFF". Offset -3 gives 2.55, which rounds to 3, hex "3", then padded to
                // "03".
                float toolbarHeight = appBarLayout.getTotalScrollRange();
                //用于滑动距离在255范围内的比例
                int percentage = Math.round(Math.abs(verticalOffset) / toolbarHeight * 255);
                //转换成16进制
                String hex = Integer.toHexString(percentage).toUpperCase();
                if (hex.length() == 1) {
                    //16进制数不足两位，补高位0
                    hex = "0" + hex;
                }
                // The two-digit alpha is followed by fixed white RGB, giving an eight-digit ARGB
                // string that Color.parseColor accepts.
                String color = "#" + hex + "FFFFFF";

                //设置toolbar背景颜色，渐变范围为[0x00FFFFFF,0xFFFFFFFF]
                mLlGameTitle.setBackgroundColor(Color.parseColor(color));
                super.onOffsetChanged(appBarLayout, verticalOffset);
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                // Only the two end states restyle the bar. Any in-between (IDLE) position just
                // clears the title.
                switch (state) {
                    case EXPANDED:
                        //Expanded
                        setExpandedTitleView();
                        break;
                    case COLLAPSED:
                        setCollapsedTitleView();
                        break;
                    case IDLE:
                        setTitle("");
                        break;
                    default:
                        break;
                }
            }
        });

        // The bar starts expanded, so the transparent style is applied before any offset callback
        // arrives.
        setExpandedTitleView();

    }

    /**
     * Sets the "more" row label and arrow icon: "查看全部简介" with a down arrow when collapsed, "收起"
     * with an up arrow when expanded.
     */
    private void expandLlGameInfoMore(boolean isExpand){
        if (mTvGameInfoMoreTextAction != null && mTvGameInfoMoreTextAction != null) {
            if (!isExpand) {
                mTvGameInfoMoreTextAction.setText("查看全部简介");
                mIvGameInfoMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_down);
            } else {
                mTvGameInfoMoreTextAction.setText("收起");
                mIvGameInfoMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_up);
            }
        }
    }

    /**
     * Expanded style: transparent bar, the non-black back icon, and status bar value 0xCCCCCC.
     */
    private void setExpandedTitleView() {
        mLlGameTitle.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.transparent));
        mIcActionbarBack.setImageResource(R.mipmap.ic_actionbar_back);
        setStatusBar(0xCCCCCC);
    }

    /**
     * Collapsed style: white bar, black back icon, and status bar value 0xFFCCCCCC. The dark title
     * text is set only when detail data is present.
     */
    private void setCollapsedTitleView() {
        mLlGameTitle.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.white));
        mIcActionbarBack.setImageResource(R.mipmap.ic_actionbar_back_black);
        setStatusBar(0xFFCCCCCC);
        if (gameInfoBean != null) {
            setTitleColor(ContextCompat.getColor(_mActivity, R.color.color_1b1b1b));
            setTitle(gameInfoBean.getGamename());
        }
    }


    @Override
    public int getContentLayout() {
        return R.layout.fragment_platform_game_detail;
    }

    /**
     * Validates the id, optionally shows loading, and posts a single "gameid" parameter. onAfter
     * always stops the refresh spinner if it is spinning and ends the loading state.
     */
    protected void getGameInfo(final boolean isShowLoading) {
        if (TextUtils.isEmpty(gameid)) {
            ToastUtil.show("未知gameid");
            return;
        }
        if (isShowLoading) {
            loading();
        }
        Map<String, String> params = new TreeMap<>();
        params.put("gameid", gameid);
        ApiClient.getInstance().getGameDetail(null, params, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<GameInfoBean>>() {
                }.getType();
                // The TypeToken keeps the generic GameInfoBean type so Gson can build the nested
                // data object.
                BaseBean<GameInfoBean> bean = new Gson().fromJson(data, type);
                // The views are filled only when the state is OK and data is present; otherwise
                // the server's message is shown as a toast.
                if (bean.isStateOK() && bean.getData() != null) {
                    setGameDetailViews(bean.getData());
                } else {
                    ToastUtil.show(bean.getMsg());
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                loadingComplete();
            }
        });
    }

    /**
     * Each block checks its own view for null, so a layout that lacks some of these views still
     * renders the rest.
     */
    private void setGameDetailViews(GameInfoBean item) {
        gameInfoBean = item;
        game_type = gameInfoBean.getGame_type();
        if (item != null) {

            if (mViewMidLine != null) {
                mViewMidLine.setVisibility(View.VISIBLE);
            }
            if (mGameIconIV != null) {
                ImageLoader.getInstance().load(gameInfoBean.getGameicon(), mGameIconIV);
            }

            if (mIvGameBg != null) {
                // The icon is loaded a second time as a raw Bitmap so setBlurImage can draw a
                // blurred copy as the header background.
                Glide.with(this)
                        .load(gameInfoBean.getGameicon())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                if (resource != null) {
                                    setBlurImage(_mActivity, mIvGameBg, resource);
                                }
                            }
                        });
            }

            if (mTvGameName != null) {
                mTvGameName.setText(gameInfoBean.getGamename());
            }

            if (mTvGameSize != null) {
                // "M" is appended before the checks. The size and divider are then hidden when the
                // game type is "3" or the size is empty, so "M" alone is never shown.
                mTvGameSize.setText(gameInfoBean.getApksize() + "M");
                if ("3".equals(game_type) || TextUtils.isEmpty(gameInfoBean.getApksize())) {
                    if(mViewMidLine !=null){
                        mViewMidLine.setVisibility(View.GONE);
                    }
                    mTvGameSize.setVisibility(View.GONE);
                }
            }

            if (mTvGameIntro != null) {
                // The intro is wrapped in quotes. An empty intro also hides the divider, even if
                // the size is visible.
                mTvGameIntro.setText("\"" + gameInfoBean.getGame_intro() + "\"");
                if (TextUtils.isEmpty(gameInfoBean.getGame_intro())) {
                    mViewMidLine.setVisibility(View.GONE);
                }
            }

            if(mLlGameInfoPic!=null){
                setGameInfoPics(gameInfoBean.getGame_shoot_list());
            }

            if (mMtvGameInfo != null && mLlGameInfoMore != null) {
                mMtvGameInfo.setText(gameInfoBean.getGamedes());
                // Each new description starts collapsed, so the row label is reset to its
                // collapsed form first.
                expandLlGameInfoMore(false);
                // The "more" row appears only when the text reaches the view's maximum line count,
                // meaning there is more to reveal.
                if(mMtvGameInfo.getMoreTextLineCount() < mMtvGameInfo.getMaxLine()){
                    mLlGameInfoMore.setVisibility(View.GONE);
                }else{
                    mLlGameInfoMore.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * A null or empty list returns early and leaves any earlier screenshots in place. Otherwise
     * the strip is cleared and rebuilt.
     */
    private void setGameInfoPics(List<String> game_shoot_list){
        if (game_shoot_list != null && game_shoot_list.size() > 0) {
            mLlGameInfoPic.removeAllViews();
            DisplayMetrics dm = new DisplayMetrics();
            _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            // The strip width is 152dp per screenshot plus a quarter of 152dp extra. For example,
            // with 3 screenshots at density 2: 152*3*2 = 912 plus 76 gives 988 px, and each child
            // is 304 px wide.
            int pWidth2 = (int) (152 * game_shoot_list.size() * density) + (int) (152 * density / 4);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pWidth2, ViewGroup.LayoutParams.MATCH_PARENT);
            mLlGameInfoPic.setLayoutParams(params);
            for (int i = 0; i < game_shoot_list.size(); i++) {
                View pictureView = createGameInfoPicView(game_shoot_list, i);
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams((int)(152 * density), ViewGroup.LayoutParams.MATCH_PARENT);
                mLlGameInfoPic.addView(pictureView, childParams);
            }
        }
    }

    private View createGameInfoPicView(final List<String> lists, final int position) {
        View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_game_info_pic, null);
        String url = lists.get(position);
        ImageView mPic = (ImageView) view.findViewById(R.id.pic);
        ImageLoader.getInstance().load(url, mPic,R.mipmap.ic_placeholder_vertical);
        // Each picture captures the whole list and its own index, so a tap can open the preview at
        // that screenshot.
        mPic.setOnClickListener(v -> onGameInfoPicClick(lists, position, v));
        return view;
    }

    /**
     * Turns every URL string into a URL-type Image and opens the preview at the tapped position.
     */
    private void onGameInfoPicClick(List lists, int position, View v) {
        if (lists != null) {
            ArrayList<Image> images = new ArrayList<>();
            for (Object list : lists) {
                Image image = new Image();
                image.setType(Image.TYPE_URL);
                image.setPath((String) list);
                images.add(image);
            }
            PreviewActivity.openActivity(_mActivity, images, true, position, Boolean.valueOf(true));
        }
    }

}

/*
 * Shows the detail page of an H5 game. start and startFromWeb pass the game id and an isFromWebH5
 * flag; bindView reads the flag, loads the tag palette, looks up the views, creates empty adapters
 * for activities, servers and more games, and opens the gift or info tab. The bindGameInfo
 * override then fills the header, tag cloud, activity list, feature frames and server list from a
 * GameInfoBean. When an Intent is delivered to the existing instance, onNewIntent takes the new id
 * and flag, reloads, and scrolls back to the top. switchTab hides all three tabs and then shows
 * one, and the activity list shows three items until the expand toggle is used.
 */
package com.quavizo.btgame.ui.activity.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.activity.BrowserActivity;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.ActivityInfoFragment;
import com.quavizo.btgame.ui.fragment.ApplyNewRewardFragment;
import com.quavizo.btgame.ui.fragment.WelfareAssociationFragment;
import com.quavizo.btgame.ui.holder.MoreGameHolder;
import com.quavizo.btgame.ui.holder.NewsHolder;
import com.quavizo.btgame.ui.holder.ServerHolder2;
import com.quavizo.btgame.widget.tag.TagCloudLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @description H5游戏详情页
 */

public class H5GameDetailActivity extends AbstractGameDownloadActivity {

    /**
     * Plain launch: isFromWebH5 is false, so the info tab opens first.
     */
    public static void start(Activity activity, String gameId) {
        startFromWeb(activity, gameId, false);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void startFromWeb(Activity activity, String gameId, boolean isFromWebH5) {
        Intent intent = new Intent(activity, H5GameDetailActivity.class);
        intent.putExtra("gameid", gameId);
        intent.putExtra("isFromWebH5", isFromWebH5);
        activity.startActivity(intent);
    }

    private boolean isFromWebH5;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // The default is the field's current value, false on a fresh instance, so a missing extra
        // means the info tab.
        isFromWebH5 = getIntent().getBooleanExtra("isFromWebH5", isFromWebH5);
        // colorList must be loaded before any bindGameInfo call, because createTagView reads it
        // through getTagColor.
        colorList = Arrays.asList(getResources().getStringArray(R.array.color_list));
        showTitleBar("");
        // Order matters: initGiftList sets adapters on RecyclerViews found by bindViews, and
        // switchTab needs the tab views, so bindViews runs first.
        bindViews();
        initGiftList();
        initEmpty();
        if (isFromWebH5) {
            switchTab(giftTab);
        } else {
            switchTab(gameInfoTab);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Glide's in-memory image cache is emptied before the new game is loaded into the same
        // views.
        com.bumptech.glide.Glide.get(this).clearMemory();
        super.onNewIntent(intent);
        // The inherited gameId is replaced before loadGameInfo is called.
        gameId = intent.getStringExtra("gameid");
        // Here the default is the previous flag, so an Intent without the extra keeps the tab
        // choice of the earlier launch.
        isFromWebH5 = intent.getBooleanExtra("isFromWebH5", isFromWebH5);
        loadGameInfo();
        initEmpty();
        // The collapsing app bar is reopened with animation so the header of the new game shows.
        appBarLayout.setExpanded(true, true);
        // Posting defers the scroll until the view's queued work has run, rather than scrolling
        // the old content at once.
        nestedScrollView.post(() -> {
            scrollToTop();
        });

        if (isFromWebH5) {
            switchTab(giftTab);
        } else {
            switchTab(gameInfoTab);
        }
    }

    /**
     * FOCUS_UP makes fullScroll jump to the top of the NestedScrollView's content.
     */
    final void scrollToTop() {
        nestedScrollView.fullScroll(NestedScrollView.FOCUS_UP);
    }

    /**
     * 游戏图片
     */
    private ImageView gameIconView;
    /**
     * 游戏名称
     */
    private TextView gameNameView;
    /**
     * 游戏类型
     */
    private TextView gameTypeView;
    /**
     * 游戏大小
     */
    private TextView gameSizeView;
    /**
     * 游戏介绍
     */
    private TextView gameDescView;
    /**
     * 单游折扣
     */
    private TextView gameDiscountView;
    /**
     * 游戏标签云
     */
    private TagCloudLayout tagCloudLayout;
    /**
     * 游戏信息-tab
     */
    private TextView gameInfoTab;
    private View gameInfoLine;
    /**
     * 游戏礼包-tab
     */
    private TextView giftTab;
    private View giftTabLine;
    /**
     * 游戏开服-tab
     */
    private TextView serverTab;
    private View serverTabLine;
    /**
     * 游戏信息-布局
     */
    private FrameLayout infoLayout;
    /**
     * 游戏礼包-布局
     */
    private FrameLayout giftLayout;
    /**
     * 游戏开服-布局
     */
    private FrameLayout serverLayout;
    /**
     * game info-tab
     */
    private FrameLayout gameInfoLayout;

    /**
     * game gift-tab
     */
    private FrameLayout giftTabLayout;

    /**
     * game server-tab
     */
    private FrameLayout serverTabLayout;

    /**
     * 开始玩H5游戏
     */
    private FrameLayout playH5Layout;

    private LinearLayout activitiesLayout;//游戏活动-layout
    private RecyclerView activityRecyclerView;//游戏活动-RecyclerView

    private RecyclerView serverRecyclerView;//游戏开服信息-RecyclerView

    private RecyclerView moreGameRecyclerView;

    private AppBarLayout appBarLayout;

    private NestedScrollView nestedScrollView;

    private TextView applyRewardView;//申请新游

    private TextView unfurledView;//展开
    /**
     * false means the activity list is collapsed to three items; bindGameInfo resets it to false
     * on every bind.
     */
    private boolean expanded = false;

    private LinearLayout discountLayoutLl;
    private LinearLayout shouchongLayout;

    private LinearLayout moreGameLayout;

    private TextView freeRechargeView;

    /**
     * 单游折扣
     */
    private FrameLayout discountLayout;

    private ImageView noDataServerView;//暂无开服信息展示


    /**
     * The three adapters are created with empty lists in initGiftList and refilled later; using
     * them before that throws NullPointerException.
     */
    HolderAdapter newsAdapter;
    HolderAdapter serverAdapter;
    HolderAdapter moreGameAdapter;

    /**
     * Palette of tag colour strings from R.array.color_list, indexed by tag position through
     * getTagColor.
     */
    private List<String> colorList;

    private void bindViews() {
        gameIconView = (ImageView) findViewById(R.id.gameIconIV);
        gameNameView = (TextView) findViewById(R.id.tv_game_name);
        gameTypeView = (TextView) findViewById(R.id.tv_game_type);
        gameSizeView = (TextView) findViewById(R.id.tv_game_size);
        gameDescView = (TextView) findViewById(R.id.tv_game_des);
        gameDiscountView = (TextView) findViewById(R.id.tv_game_discount);
        tagCloudLayout = (TagCloudLayout) findViewById(R.id.tag_cloud_layout);

        gameInfoLayout = (FrameLayout) findViewById(R.id.fl_game_info);
        gameInfoTab = (TextView) findViewById(R.id.tv_game_info);
        gameInfoLine = (View) findViewById(R.id.line_tab_1);

        giftTabLayout = (FrameLayout) findViewById(R.id.fl_game_gift);
        giftTab = (TextView) findViewById(R.id.tv_game_gift);
        giftTabLine = (View) findViewById(R.id.line_tab_2);

        serverTabLayout = (FrameLayout) findViewById(R.id.fl_game_server);
        serverTab = (TextView) findViewById(R.id.tv_game_server);
        serverTabLine = (View) findViewById(R.id.line_tab_3);

        infoLayout = (FrameLayout) findViewById(R.id.fl_bt_info);
        giftLayout = (FrameLayout) findViewById(R.id.fl_gift);
        serverLayout = (FrameLayout) findViewById(R.id.fl_server);

        playH5Layout = (FrameLayout) findViewById(R.id.fl_play_h5);

        activitiesLayout = (LinearLayout) findViewById(R.id.ll_activities);//游戏活动-layout
        activityRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_activity);//游戏活动-RecyclerView
        serverRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_server);//开服信息-RecyclerView
        moreGameRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_more_game);//更多游戏-RecyclerView

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestScrollView);

        applyRewardView = (TextView) findViewById(R.id.tv_h5_apply_reward);//申请新游

        unfurledView = (TextView) findViewById(R.id.tv_unfurled);//展开

        discountLayoutLl = (LinearLayout) findViewById(R.id.ll_discount_layout);
        shouchongLayout = (LinearLayout) findViewById(R.id.ll_shouchong_layout);

        moreGameLayout = (LinearLayout) findViewById(R.id.ll_more_game);

        freeRechargeView = (TextView) findViewById(R.id.tv_get_free_recharge);
        discountLayout = (FrameLayout) findViewById(R.id.fl_discount);

        noDataServerView = (ImageView) findViewById(R.id.iv_no_data_server);

        // This activity is the listener for all four views, so their clicks reach onClick below.
        applyRewardView.setOnClickListener(this);
        unfurledView.setOnClickListener(this);
        playH5Layout.setOnClickListener(this);
        freeRechargeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own ids first; the switch then handles only this page's four
        // ids.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.fl_play_h5: {//play game
                // Play needs both a true checkLogin() and a loaded gameInfo; it opens
                // game_download in BrowserActivity with the game name and id.
                if (checkLogin() && null != gameInfo) {
                    BrowserActivity.launch(this, gameInfo.getGame_download(), true, gameInfo.getGamename(), gameId);
                }
            }
            break;
            case R.id.tv_h5_apply_reward: {//申请新游
                if (checkLogin()) {
                    FragmentHolderActivity.startFragment(H5GameDetailActivity.this, ApplyNewRewardFragment.newInstance("3"));
                }
            }
            break;
            case R.id.tv_unfurled: {//展开
                // Flips between collapsed and expanded and rebuilds the activity list at once.
                expanded = !expanded;
                initDownloadViews();
            }
            break;
            case R.id.tv_get_free_recharge: {//领取免费充值
                FragmentHolderActivity.startFragment(H5GameDetailActivity.this, new WelfareAssociationFragment());
            }
            break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the activity list from newsList and sets the toggle's label and arrow; it needs
     * newsAdapter from initGiftList and does nothing while newsList is null.
     */
    private void initDownloadViews() {
        if (newsList != null) {
            List<GameInfoBean.NewslistBean> list = new ArrayList<>();

            newsAdapter.clearData();
            // Collapsed shows at most the first three items: with five activities items 0 to 2 are
            // shown with the down arrow, and expanding shows all five with the up arrow.
            if (!expanded) {
                unfurledView.setText("展开");
                Drawable drawableDown = this.getResources().getDrawable(R.mipmap.ic_game_detail_arrow_down);
                unfurledView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableDown, null);
                if (newsList.size() > 3) {
                    // addAll copies the three elements out of the subList view into the new list.
                    list.addAll(newsList.subList(0, 3));
                } else {
                    list.addAll(newsList);
                }
            } else {
                unfurledView.setText("收起");
                Drawable drawableUP = this.getResources().getDrawable(R.mipmap.ic_game_detail_arrow_up);
                unfurledView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableUP, null);
                list.addAll(newsList);
            }

            // The list passed here is new on every call, so the adapter never shares newsList
            // itself.
            newsAdapter.addData(list);
            newsAdapter.notifyDataSetChanged();
        }
    }

    private void initGiftList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        activityRecyclerView.setLayoutManager(layoutManager);

        List<GameInfoBean.NewslistBean> newsList = new ArrayList<>();
        newsAdapter = new HolderAdapter(newsList, R.layout.item_game_news, NewsHolder.class);
        activityRecyclerView.setAdapter(newsAdapter);
        // Item clicks go to onNewsClick with the clicked object.
        newsAdapter.setOnItemClickListener(this::onNewsClick);

        LinearLayoutManager serverLayout = new LinearLayoutManager(this);
        serverLayout.setSmoothScrollbarEnabled(true);
        serverLayout.setAutoMeasureEnabled(true);
        serverRecyclerView.setLayoutManager(serverLayout);
        serverRecyclerView.setHasFixedSize(true);
        // With nested scrolling off, the server list scrolls with the outer NestedScrollView
        // instead of scrolling alone.
        serverRecyclerView.setNestedScrollingEnabled(false);

        List<GameInfoBean.ServerlistBean> serverList = new ArrayList<>();
        serverAdapter = new HolderAdapter(serverList, R.layout.item_h5_server, ServerHolder2.class);
        serverRecyclerView.setAdapter(serverAdapter);


        // More games are laid out three per row.
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 3);
        layoutManager2.setSmoothScrollbarEnabled(true);
        layoutManager2.setAutoMeasureEnabled(true);

        moreGameRecyclerView.setLayoutManager(layoutManager2);
        moreGameRecyclerView.setHasFixedSize(true);
        moreGameRecyclerView.setNestedScrollingEnabled(false);

        List<GameInfoBean> gameList = new ArrayList<>();
        moreGameAdapter = new HolderAdapter(gameList, R.layout.item_more_game, MoreGameHolder.class)
                .setTagListener(R.id.tag_first, "3");
        moreGameRecyclerView.setAdapter(moreGameAdapter);

        // Clicking a more-game item opens that game's detail page through onServerClick.
        moreGameAdapter.setOnItemClickListener(this::onServerClick);
    }

    final void onNewsClick(View view, int position, Object object) {
        // The instanceof test also rejects null, so only news items open ActivityInfoFragment,
        // with the item id and "3".
        if (null != object && object instanceof GameInfoBean.NewslistBean) {
            FragmentHolderActivity.startFragment(this, ActivityInfoFragment
                    .newInstance(((GameInfoBean.NewslistBean) object).getId(), "3"));
        }
    }

    //h5游戏详情更多H5游戏跳转h5详情游戏
    private void onServerClick(View view, int position, Object object) {
        // Starts this activity for the clicked game with isFromWebH5 false, so its info tab opens
        // first.
        if (object != null && object instanceof GameInfoBean) {
            H5GameDetailActivity.start(H5GameDetailActivity.this,
                    ((GameInfoBean) object).getGameid());
        }
    }

    @OnClick({R.id.tv_game_info, R.id.tv_game_gift, R.id.tv_game_server})
    public void switchTab(View view) {
        // Hides all tab lines and layouts first, so exactly one tab is visible after a matching
        // id; an unknown id leaves all three hidden.
        initGameShotViews();
        switch (view.getId()) {
            case R.id.tv_game_info: {
                gameInfoLine.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.tv_game_gift: {
                giftTabLine.setVisibility(View.VISIBLE);
                giftLayout.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.tv_game_server: {
                serverTabLine.setVisibility(View.VISIBLE);
                serverLayout.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 隐藏所有tab的下划线和内容布局
     */
    private void initGameShotViews() {
        // Only the underlines and content frames are hidden; the tab labels and their frames stay
        // visible.
        gameInfoLine.setVisibility(View.GONE);
        giftTabLine.setVisibility(View.GONE);
        serverTabLine.setVisibility(View.GONE);

        infoLayout.setVisibility(View.GONE);
        giftLayout.setVisibility(View.GONE);
        serverLayout.setVisibility(View.GONE);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_h5_game_detail;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void bindGameInfo(GameInfoBean gameInfoBean) {
        // Unlike the discount page there is no null check, so a null bean reaches super and then
        // getGamename.
        super.bindGameInfo(gameInfoBean);
        showTitleBar(gameInfoBean.getGamename());
        ImageLoader.getInstance().load(gameInfoBean.getGameicon(), gameIconView);
        gameNameView.setText(gameInfoBean.getGamename());
        gameTypeView.setText(gameInfoBean.getGenre_name());
        gameDescView.setText(gameInfoBean.getGame_intro());
        gameDiscountView.setText(gameInfoBean.getDiscount());

        // hide_discount_label of 1 hides the discount frame; any other value shows it.
        if (gameInfoBean.getHide_discount_label() == 1) {
            discountLayout.setVisibility(View.GONE);
        } else {
            discountLayout.setVisibility(View.VISIBLE);
        }

        List<View> tagViewList = new ArrayList<>();
        // A null or empty tag list hides the cloud, and an empty view list is still passed to
        // setTagViews, so tags of a previous game are replaced.
        if (null == gameInfoBean.getBiaoqianarr() || gameInfoBean.getBiaoqianarr().size() <= 0) {
            //隐藏标签TagCloudLayout布局
            tagCloudLayout.setVisibility(View.GONE);
        } else {
            tagCloudLayout.setVisibility(View.VISIBLE);
            View view;
            for (int i = 0; i < gameInfoBean.getBiaoqianarr().size(); i++) {
                // The loop index picks each tag's fallback colour from the palette.
                view = createTagView(gameInfoBean.getBiaoqianarr().get(i), i);
                tagViewList.add(view);
            }
        }
        tagCloudLayout.setTagViews(tagViewList);

        // With activities present, the list restarts collapsed; the toggle is shown only when
        // there are more than three, so with exactly three it stays hidden.
        if (gameInfoBean.getYouxihuodong() != null && gameInfoBean.getYouxihuodong().size() > 0) {
            activitiesLayout.setVisibility(View.VISIBLE);
            newsList = gameInfoBean.getYouxihuodong();
            expanded = false;
            initDownloadViews();
            if (newsList.size() <= 3) {
                unfurledView.setVisibility(View.GONE);
            } else {
                unfurledView.setVisibility(View.VISIBLE);
            }
        } else {
            // Without activities only the section is hidden; newsList keeps the list from any
            // earlier bind.
            activitiesLayout.setVisibility(View.GONE);
        }

        // Each frame is shown only when its flag is exactly 1; the apply-reward view needs
        // fl_shenqingtianshu above 0.
        discountLayoutLl.setVisibility(gameInfoBean.getHas_discount() == 1 ? View.VISIBLE : View.GONE);
        shouchongLayout.setVisibility(gameInfoBean.getHas_shouchong() == 1 ? View.VISIBLE : View.GONE);
        applyRewardView.setVisibility(gameInfoBean.getFl_shenqingtianshu() > 0 ? View.VISIBLE : View.GONE);


        // Without servers the adapter is emptied and the placeholder image is switched on.
        if (gameInfoBean.getServerlist() != null && gameInfoBean.getServerlist().size() > 0) {
            serverAdapter.clearData();
            serverAdapter.addData(gameInfoBean.getServerlist());
            serverAdapter.notifyDataSetChanged();
            noDataServerView.setVisibility(View.GONE);
        } else {
            serverAdapter.clearData();
            serverAdapter.notifyDataSetChanged();
            noDataServerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one tag: its text is the tag name, and its stroke and text share one colour drawn
     * from the bean or from the palette.
     */
    private View createTagView(GameInfoBean.BiaoqianBean bean, int index) {
        View view = LayoutInflaterUtil.from(this).inflate(R.layout.layout_tagview, null);
        TextView tag_btn = (TextView) view.findViewById(R.id.tag_btn);

        tag_btn.setText(bean.getBiaoqian());

        GradientDrawable myGrad = new GradientDrawable();

        // An empty bgcolor uses the palette colour for this index.
        if (TextUtils.isEmpty(bean.getBgcolor())) {
            myGrad.setStroke(2, Color.parseColor(getTagColor(index)));
            tag_btn.setTextColor(Color.parseColor(getTagColor(index)));
        } else {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such
            // as "zzz"; the catch then falls back to the palette colour.
            try {
                myGrad.setStroke(2, Color.parseColor(bean.getBgcolor()));
                tag_btn.setTextColor(Color.parseColor(bean.getBgcolor()));
            } catch (Exception e) {
                e.printStackTrace();
                myGrad.setStroke(2, Color.parseColor(getTagColor(index)));
                tag_btn.setTextColor(Color.parseColor(getTagColor(index)));
            }
        }
        // The tag fill is always white with a 2-pixel coloured outline and 4-pixel corners.
        myGrad.setColor(Color.parseColor("#FFFFFF"));
        myGrad.setCornerRadius(4f);
        tag_btn.setBackgroundDrawable(myGrad);
        return view;
    }

    /**
     * Wraps the index around the palette: with five colours, index 7 gives 7 % 5 = 2; colorList
     * must be loaded and non-empty, since an empty list makes the modulo throw
     * ArithmeticException.
     */
    public String getTagColor(int index) {
        if (index < colorList.size()) {
            return colorList.get(index);
        } else {
            return colorList.get(index % colorList.size());
        }
    }

    /**
     * The activities of the most recent bind that had any; null until then, and read by
     * initDownloadViews.
     */
    List<GameInfoBean.NewslistBean> newsList;

    private void initEmpty() {
        if (TextUtils.isEmpty(gameId)) {
        }
    }
}

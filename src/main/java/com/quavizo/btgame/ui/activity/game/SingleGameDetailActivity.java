/*
 * Shows the detail page for a single game and fills it from a GameInfoBean. bindView loads the tag
 * colour palette, looks up the header, tab and news views, attaches an empty news adapter and
 * selects the info tab. bindGameInfo then fills the header text, tag chips, news section and the
 * discount and first-charge rows. The news section depends on newsList and expanded:
 * initGameShotViews rebuilds the adapter from both, and the unfold text flips expanded and
 * rebuilds. Tab clicks hide both tab contents, then reveal only the chosen one.
 */
package com.quavizo.btgame.ui.activity.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.ActivityInfoFragment;
import com.quavizo.btgame.ui.holder.NewsHolder;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.widget.tag.TagCloudLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 游戏详情--单机游戏
 */
public class SingleGameDetailActivity extends AbstractGameDownloadActivity {

    private ImageView gameIcon;
    private TextView gameName, gameSize, gameDes, gameDiscount;
    private TextView gameType2;
    private FrameLayout gameInfoLayout, giftLayout, discountLayout;
    private FrameLayout btInfoLayout, giftContentLayout;
    private TagCloudLayout tagCloudLayout;
    private TextView gameInfoTab, giftTab;
    private View gameInfoLine, giftLine;

    /**
     * Created empty in initDownloadViews; initGameShotViews clears and refills it whenever the
     * news list or the expanded state changes.
     */
    HolderAdapter adapter;
    private RecyclerView activityRecycler;
    private TextView unfurledTv;
    private LinearLayout activitiesLayout, discountContainer, shouchongLayout;

    /**
     * Full news list from the latest bindGameInfo; it stays null until a game with news is bound,
     * and while null initGameShotViews does nothing.
     */
    List<GameInfoBean.NewslistBean> newsList;
    /**
     * Palette of colour strings from R.array.color_list, loaded in bindView; getTagColor reads it,
     * so it must be loaded before any tag view is built.
     */
    private List<String> colorList;

    /**
     * 页面跳转
     *
     * @param mContext
     * @param gameid
     */

    public static void start4(Activity mContext, String gameid) {
        // The id travels under the extra key "gameid".
        Intent intent = new Intent(mContext, SingleGameDetailActivity.class);
        intent.putExtra("gameid", gameid);
        mContext.startActivity(intent);
    }

    /**
     * When false, at most three news items are listed; when true, all are. bindGameInfo resets it
     * to false for each game that has news.
     */
    private boolean expanded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // Loaded first so that the palette is ready before bindGameInfo builds tag views.
        colorList = Arrays.asList(getResources().getStringArray(R.array.color_list));
        // Empty title for now; bindGameInfo replaces it with the game name.
        showTitleBar("");
        initTopButtons();
        initDownloadViews();
        // Must run after initTopButtons, because switchTab uses the tab lines and layouts looked
        // up there; it opens on the info tab.
        switchTab(gameInfoTab);
    }

    private void initTopButtons() {
        gameIcon = ButterKnife.findById(this, R.id.gameIconIV);
        gameName = ButterKnife.findById(this, R.id.tv_game_name);
        gameType2 = ButterKnife.findById(this, R.id.tv_game_type);
        gameSize = ButterKnife.findById(this, R.id.tv_game_size);
        gameDes = ButterKnife.findById(this, R.id.tv_game_des);
        gameDiscount = ButterKnife.findById(this, R.id.tv_game_discount);
        tagCloudLayout = ButterKnife.findById(this, R.id.tag_cloud_layout);

        gameInfoLayout = ButterKnife.findById(this, R.id.fl_game_info);
        gameInfoTab = ButterKnife.findById(this, R.id.tv_game_info);
        gameInfoLine = findViewById(R.id.line_tab_1);

        giftLayout = ButterKnife.findById(this, R.id.fl_game_gift);
        giftTab = ButterKnife.findById(this, R.id.tv_game_gift);
        giftLine = findViewById(R.id.line_tab_2);

        btInfoLayout = ButterKnife.findById(this, R.id.fl_bt_info);

        giftContentLayout = ButterKnife.findById(this, R.id.fl_gift);
        activityRecycler = ButterKnife.findById(this, R.id.recyclerView_activity);//游戏近报

        discountLayout = ButterKnife.findById(this, R.id.fl_discount);

        unfurledTv = ButterKnife.findById(this, R.id.tv_unfurled);//展开、收起
        activitiesLayout = ButterKnife.findById(this, R.id.ll_activities);//游戏近报
        discountContainer = ButterKnife.findById(this, R.id.ll_discount_layout);//平台折扣
        shouchongLayout = ButterKnife.findById(this, R.id.ll_shouchong_layout);//游戏首充

        // The listener is this activity, and onClick reacts to this view's id.
        unfurledTv.setOnClickListener(this);
    }

    private void initDownloadViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        activityRecycler.setLayoutManager(layoutManager);

        List<GameInfoBean.NewslistBean> moduleList = new ArrayList<>();
        // Starts from an empty list; the rows are supplied later by initGameShotViews.
        adapter = new HolderAdapter(moduleList, R.layout.item_game_news, NewsHolder.class);
        activityRecycler.setAdapter(adapter);

        adapter.setOnItemClickListener(this::onNewsItemClick);
    }

    private void onNewsItemClick(View view, int position, Object data) {
        // Opens ActivityInfoFragment inside FragmentHolderActivity for the tapped news item,
        // passing its id and the literal "4"; items of any other type are ignored.
        if (data != null && data instanceof GameInfoBean.NewslistBean) {
            GameInfoBean.NewslistBean item = (GameInfoBean.NewslistBean) data;
            FragmentHolderActivity.startFragment(this, ActivityInfoFragment.newInstance(item.getId(), "4"));
        }
    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first, so clicks it handles still work alongside the unfold
        // toggle below.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_unfurled://展开、收起
                // Flip, then rebuild: with five news items, a collapsed list of three becomes all
                // five, and a second tap returns it to three.
                expanded = !expanded;
                initGameShotViews();
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.tv_game_info, R.id.tv_game_gift})
    public void switchTab(View v) {
        // Both lines and both contents are hidden first, so after the switch only the chosen tab
        // is visible; an unknown id leaves both hidden.
        initGiftList();

        switch (v.getId()) {
            case R.id.tv_game_info:
                gameInfoLine.setVisibility(View.VISIBLE);
                btInfoLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_game_gift:
                giftLine.setVisibility(View.VISIBLE);
                giftContentLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initGiftList() {
        gameInfoLine.setVisibility(View.GONE);
        giftLine.setVisibility(View.GONE);
        btInfoLayout.setVisibility(View.GONE);
        giftContentLayout.setVisibility(View.GONE);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_single_game_detail;
    }

    private void initGameShotViews() {
        // Does nothing before news has been bound.
        if (newsList != null) {
            List<GameInfoBean.NewslistBean> adapterList = new ArrayList<>();
            // Cleared before adding, so repeated toggles replace the rows instead of appending
            // duplicates.
            adapter.clearData();
            if (!expanded) {
                unfurledTv.setText("展开");
                unfurledTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_game_detail_arrow_down), null);
                // Collapsed with 5 items shows subList(0, 3), the first three; with 2 items both
                // are shown.
                if (newsList.size() > 3) {
                    adapterList.addAll(newsList.subList(0, 3));
                } else {
                    adapterList.addAll(newsList);
                }
            } else {
                unfurledTv.setText("收起");
                unfurledTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_game_detail_arrow_up), null);
                adapterList.addAll(newsList);
            }
            adapter.addData(adapterList);
            // Full refresh after replacing the data, so the list redraws.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化游戏信息
     *
     * @param gameInfoBean
     */
    @Override
    protected void bindGameInfo(GameInfoBean gameInfoBean) {
        super.bindGameInfo(gameInfoBean);
        // The title bar shown empty in bindView now gets the game name.
        showTitleBar(gameInfoBean.getGamename());

        ImageLoader.getInstance().load(gameInfoBean.getGameicon(), gameIcon);
        gameName.setText(gameInfoBean.getGamename());
        gameType2.setText(gameInfoBean.getGenre_name());
        gameDes.setText(gameInfoBean.getGame_intro());
        gameDiscount.setText(gameInfoBean.getDiscount());
        // A value of 1 hides the discount label; any other value shows it.
        if (gameInfoBean.getHide_discount_label() == 1) {
            discountLayout.setVisibility(View.GONE);
        } else {
            discountLayout.setVisibility(View.VISIBLE);
        }

        //标签
        List<View> viewTagList = new ArrayList<>();
        // Each tag keeps its index i, which selects its fallback palette colour when it has no
        // usable bgcolor.
        if (gameInfoBean.getBiaoqianarr() != null && gameInfoBean.getBiaoqianarr().size() > 0) {
            for (int i = 0; i < gameInfoBean.getBiaoqianarr().size(); i++) {
                viewTagList.add(createTagView(gameInfoBean.getBiaoqianarr().get(i), i));
            }
        }
        // Always set, even when the list is empty, so tags from a previous bind are replaced.
        tagCloudLayout.setTagViews(viewTagList);

        //游戏近报
        if (gameInfoBean.getYouxihuodong() != null && gameInfoBean.getYouxihuodong().size() > 0) {
            activitiesLayout.setVisibility(View.VISIBLE);
            newsList = gameInfoBean.getYouxihuodong();
            // Reset so that each newly bound game starts collapsed, and the unfold text shows its
            // collapsed state.
            expanded = false;
            initGameShotViews();
            // The toggle is hidden for three items or fewer, since collapsing would show the same
            // rows.
            if (newsList.size() <= 3) {
                unfurledTv.setVisibility(View.GONE);
            } else {
                unfurledTv.setVisibility(View.VISIBLE);
            }
        } else {
            activitiesLayout.setVisibility(View.GONE);
        }
        //平台折扣
        discountContainer.setVisibility(gameInfoBean.getHas_discount() == 1 ? View.VISIBLE : View.GONE);
        //游戏首充
        shouchongLayout.setVisibility(gameInfoBean.getHas_shouchong() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflates one tag chip, sets its text and gives it a rounded background in the tag's own
     * colour or a palette colour.
     */
    private View createTagView(GameInfoBean.BiaoqianBean biaoqianBean, int i) {
        View tagView = LayoutInflaterUtil
                .from(this)
                .inflate(R.layout.layout_tagview, null);
        TextView tagBtn = (TextView) tagView.findViewById(R.id.tag_btn);
        tagBtn.setText(biaoqianBean.getBiaoqian());

        GradientDrawable gd = new GradientDrawable();//创建drawable
        // An empty bgcolor uses the palette colour at index i. A bgcolor that Color.parseColor
        // rejects, because its format is invalid, also falls back to that palette colour.
        if (TextUtils.isEmpty(biaoqianBean.getBgcolor())) {
            gd.setColor(Color.parseColor(getTagColor(i)));
        } else {
            try {
                gd.setColor(Color.parseColor(biaoqianBean.getBgcolor()));
            } catch (Exception e) {
                e.printStackTrace();
                gd.setColor(Color.parseColor(getTagColor(i)));
            }
        }
        // GradientDrawable takes this radius in pixels, not dp.
        gd.setCornerRadius(4);
        tagBtn.setBackgroundDrawable(gd);
        return tagView;
    }

    /**
     * Maps a tag index onto the palette, wrapping around: with 5 colours, index 2 gives entry 2
     * and index 7 gives 7 % 5 = 2.
     */
    public String getTagColor(int posion) {
        String color = "";
        if (posion < colorList.size()) {
            color = colorList.get(posion);
        } else {
            color = colorList.get(posion % colorList.size());
        }
        return color;
    }
}

/*
 * Shows the detail page of a discounted game: static starters put the game id and optional SDK
 * origin extras into an Intent, bindView looks up the views and opens the gift or info tab, and
 * the bindGameInfo override fills the header, discount badge and a one-row server grid from a
 * GameInfoBean. bindView must run before switchTab or bindGameInfo, since both use the view fields
 * that initDownloadViews looks up. A mode flag from AppConfig hides the discount frames in
 * initTopButtons and also stops bindGameInfo from changing the discount frame's visibility, so
 * once hidden they stay hidden.
 */
package com.quavizo.btgame.ui.activity.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.StrategyDiscountFragment;
import com.quavizo.btgame.ui.holder.GameServerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 折扣游戏详情页
 */

public class DiscountGameDetailActivity extends AbstractGameDownloadActivity {

    public static int DEFAULT_CODE = 1193046;

    /**
     * Starts the page for a result, delivered to the caller's onActivityResult under the given
     * request code; unlike startFromSdk it puts only the gameid extra, so the isFromSDK and
     * SDKPackageName extras are absent.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void startForResult(Activity activity, String gameId, int code) {
        Intent intent = new Intent(activity, DiscountGameDetailActivity.class);
        intent.putExtra("gameid", gameId);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Plain launch: delegates to startFromSdk with fromSdk false and an empty package name, so the
     * info tab is the one opened.
     */
    public static void start(Activity activity, String gameId) {
        startFromSdk(activity, gameId, false, "");
    }

    /**
     * Puts three extras under the keys "gameid", "isFromSDK" and "SDKPackageName"; these keys are
     * the contract with whatever reads the Intent.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void startFromSdk(Activity activity, String gameId, boolean fromSdk, String sdkPackageName) {
        Intent intent = new Intent(activity, DiscountGameDetailActivity.class);
        intent.putExtra("gameid", gameId);
        intent.putExtra("isFromSDK", fromSdk);
        intent.putExtra("SDKPackageName", sdkPackageName);
        activity.startActivity(intent);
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
     * 服务器列表控件
     */
    private RecyclerView serverRecyclerView;

    /**
     * 游戏信息-tab
     */
    private TextView infoTabView;
    private View infoTabLine;
    /**
     * 游戏礼包-tab
     */
    private TextView giftTabView;
    private View giftTabLine;
    /**
     * 游戏信息-布局
     */
    private FrameLayout infoLayout;
    /**
     * 游戏礼包-布局
     */
    private FrameLayout giftLayout;
    /**
     * 单游折扣
     **/
    private FrameLayout discountLayout;

    /**
     * Built anew on each bindGameInfo call with the trimmed server list, replacing any earlier
     * adapter on the RecyclerView.
     */
    HolderAdapter serverAdapter;

    @Override
    protected void setupStatusBarPadding() {
        super.setupStatusBarPadding();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // gameType is assigned only after super.onCreate returns, so anything that runs inside
        // super.onCreate and reads gameType still sees its earlier value.
        super.onCreate(savedInstanceState);
        gameType = "2";
    }

    /**
     * ButterKnife routes clicks on both tab labels here; bindView also calls it directly with a
     * label view, and the case is chosen by that view's id only.
     */
    @OnClick({R.id.tv_game_info, R.id.tv_game_gift})
    public void switchTab(View view) {
        switch (view.getId()) {
            case R.id.tv_game_info:
                infoTabLine.setVisibility(View.VISIBLE);
                giftTabLine.setVisibility(View.GONE);

                infoLayout.setVisibility(View.VISIBLE);
                giftLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_game_gift:
                infoTabLine.setVisibility(View.GONE);
                giftTabLine.setVisibility(View.VISIBLE);

                infoLayout.setVisibility(View.GONE);
                giftLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 折扣规则
     */
    @OnClick({R.id.page_discount})
    public void toDiscountRule() {
        // The discount-rules page is a StrategyDiscountFragment hosted by FragmentHolderActivity,
        // not a separate activity.
        FragmentHolderActivity.startFragment(DiscountGameDetailActivity.this, new StrategyDiscountFragment());
    }

    /**
     * This page uses no presenter and returns null to the base class.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // The title starts empty; bindGameInfo later sets it to the game name through
        // setTitleText.
        showTitleBar("");
        // Views must be looked up first: switchTab below dereferences the tab lines and layouts
        // and would throw NullPointerException on null fields.
        initDownloadViews();
        // fromSdk is an inherited field; when set, the gift tab opens first, otherwise the info
        // tab.
        if (fromSdk) {
            switchTab(giftTabView);
        } else {
            switchTab(infoTabView);
        }

        initTopButtons();
    }

    /**
     * Hides both discount containers when AppConfig.isReviewMode() returns true; each lookup is
     * null-checked so a layout lacking either id is tolerated.
     */
    private void initTopButtons() {
        final FrameLayout fl_discount = (FrameLayout) findViewById(R.id.fl_discount);
        if (AppConfig.isReviewMode() && fl_discount != null) {
            fl_discount.setVisibility(View.GONE);
        }

        // The second container has its own id and is a LinearLayout, so it needs a separate lookup
        // and cast.
        final LinearLayout linearLayout_fl_discount = (LinearLayout) findViewById(R.id.fl_discount_2);
        if (AppConfig.isReviewMode() && linearLayout_fl_discount != null) {
            linearLayout_fl_discount.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化下载相关视图
     */
    private void initDownloadViews() {
        // Each cast must match the widget type in activity_discount_game_detail, or a
        // ClassCastException is thrown here.
        gameIconView = (ImageView) findViewById(R.id.gameIconIV);
        gameNameView = (TextView) findViewById(R.id.tv_game_name);
        gameTypeView = (TextView) findViewById(R.id.tv_game_type);
        gameSizeView = (TextView) findViewById(R.id.tv_game_size);
        gameDescView = (TextView) findViewById(R.id.tv_game_des);
        gameDiscountView = (TextView) findViewById(R.id.tv_game_discount);
        serverRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_server);

        infoTabView = (TextView) findViewById(R.id.tv_game_info);
        infoTabLine = (View) findViewById(R.id.line_tab_1);
        giftTabView = (TextView) findViewById(R.id.tv_game_gift);
        giftTabLine = (View) findViewById(R.id.line_tab_2);

        infoLayout = (FrameLayout) findViewById(R.id.fl_bt_info);
        giftLayout = (FrameLayout) findViewById(R.id.fl_gift);
        // Same view as the fl_discount frame that initTopButtons may hide; bindGameInfo toggles it
        // only when the AppConfig mode flag is false.
        discountLayout = (FrameLayout) findViewById(R.id.fl_discount);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_discount_game_detail;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void bindGameInfo(GameInfoBean gameInfoBean) {
        // A null bean returns before super.bindGameInfo, leaving every view as it was.
        if (null == gameInfoBean) return;
        super.bindGameInfo(gameInfoBean);
        ImageLoader.getInstance().load(gameInfoBean.getGameicon(), gameIconView);
        setTitleText(gameInfoBean.getGamename());

        // In the flagged mode this block is skipped, so a frame hidden by initTopButtons is not
        // made visible again.
        if (!AppConfig.isReviewMode()) {
            // Reads the inherited gameInfo field rather than the argument; a hide_discount_label
            // of 1 hides the frame, any other value shows it.
            if (gameInfo.getHide_discount_label() == 1) {
                discountLayout.setVisibility(View.GONE);
            } else {
                discountLayout.setVisibility(View.VISIBLE);
            }
        }

        if (gameInfoBean.getServerlist() != null) {
            List<GameInfoBean.ServerlistBean> gameServerList = new ArrayList<>();
            // At most two servers are shown: a list of five keeps only items 0 and 1, a list of
            // two or fewer is copied whole, and an empty list yields an empty grid.
            if (gameInfoBean.getServerlist().size() > 2) {
                gameServerList.add(gameInfoBean.getServerlist().get(0));
                gameServerList.add(gameInfoBean.getServerlist().get(1));
            } else {
                gameServerList.addAll(gameInfoBean.getServerlist());
            }
            // The span count equals the number of shown servers (at least one), so they fill a
            // single row: two servers give two columns.
            GridLayoutManager layoutManager = new GridLayoutManager(this, Math.max(1, gameServerList.size()));
            serverRecyclerView.setLayoutManager(layoutManager);
            serverAdapter = new HolderAdapter(gameServerList, R.layout.item_game_server, GameServerHolder.class);
            serverRecyclerView.setAdapter(serverAdapter);
        }

        gameNameView.setText(gameInfoBean.getGamename());
        gameTypeView.setText(gameInfoBean.getGenre_name());
        // The size is shown with an "M" suffix appended by string concatenation, so an apksize of
        // 120 reads "120M".
        gameSizeView.setText(gameInfoBean.getApksize() + "M");
        gameDescView.setText(gameInfoBean.getGame_intro());
        gameDiscountView.setText(gameInfoBean.getDiscount());
    }
}

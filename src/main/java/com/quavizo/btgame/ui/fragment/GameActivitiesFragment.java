/*
 * Shows one game event or rebate page built from the arguments bundle: a game header, a title, an
 * optional time row, an HTML body in a WebView, and one action button. newInstance attaches the
 * bundle; bindView looks up the views and then fills them from the argument keys. A gamecategory
 * of "other" turns the action into contacting customer service, and only then do clicks do
 * anything.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.utils.image.ImageLoader;

public class GameActivitiesFragment extends BaseFragment {

    private ImageView ivGameImage;
    private TextView tvGameName;
    private TextView tvGameType;
    private TextView tvGameSize;
    private TextView tvGameRate;
    private TextView tvApplyReward;
    private TextView tvTitle;
    private TextView tvTime;
    private WebView tvContent;
    private ImageView ivIcon;
    private View llActivityTime;

    /**
     * Set in setViewValue from the category; doClick checks it.
     */
    private boolean isOther=false;

    @Override
    protected String getBaseFragmentTag() {
        return "游戏内页_返利申请";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * The bundle must carry the string keys that setViewValue reads.
     */
    public static GameActivitiesFragment newInstance(Bundle bundle) {
        GameActivitiesFragment fragment = new GameActivitiesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initViews();
        setViewValue();
    }

    @OnClick({R.id.iv_icon, R.id.tv_apply_reward})
    public void doClick() {
        // Clicks on the icon or label act only in the "other" category; in every other case the
        // button does nothing here.
        if (isOther)
            goToNewKefu();
    }

    private void initViews() {
        ivGameImage = (ImageView) findViewById(R.id.iv_game_image);
        tvGameName = (TextView) findViewById(R.id.tv_game_name);
        tvGameType = (TextView) findViewById(R.id.tv_game_type);
        tvGameSize = (TextView) findViewById(R.id.tv_game_size);
        tvGameRate = (TextView) findViewById(R.id.tv_game_rate);
        tvApplyReward = (TextView) findViewById(R.id.tv_apply_reward);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (WebView) findViewById(R.id.tv_content);

        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        llActivityTime = findViewById(R.id.ll_activities_time);
    }

    private void setViewValue() {
        // Each value is read by key, and a missing key yields null; getArguments relies on the
        // bundle set in newInstance.
        String gameName = getArguments().getString("gamename");
        String gameIcon = getArguments().getString("gameicon");
        String gametype = getArguments().getString("gametype");
        String gamesize = getArguments().getString("gamesize");
        String gamerate = getArguments().getString("gamerate");
        String title = getArguments().getString("title");
        String time = getArguments().getString("time");
        String content = getArguments().getString("content");
        String gameCategory = getArguments().getString("gamecategory");

        initActionBackBarAndTitle(gameName);
        tvGameName.setText(gameName);
        ImageLoader.getInstance().load(gameIcon, ivGameImage);
        tvGameType.setText(gametype);
        // Suffixes are added to the raw strings: a size of "120" shows as "120M", and a rate of
        // "10" shows as "1:10".
        tvGameSize.setText(gamesize + "M");
        tvGameRate.setText("1:" + gamerate);
        tvTitle.setText(title);
        // An empty or missing time hides the whole time row, not just the text.
        if (TextUtils.isEmpty(time)) {
            llActivityTime.setVisibility(View.GONE);
        } else {
            llActivityTime.setVisibility(View.VISIBLE);
            tvTime.setText(time);
        }
        showHtmlPage(content);

        // Calling equals on the literal means a null category falls through to the rebate branch.
        if ("other".equals(gameCategory)) {
            isOther = true;
            ivIcon.setImageResource(R.mipmap.ic_round_kefu);
            tvApplyReward.setText("联系客服");
        } else {
            isOther = false;
            ivIcon.setImageResource(R.mipmap.ic_apply_reward);
            tvApplyReward.setText("申请奖励");
        }
    }

    /**
     * Renders the content string as HTML with JavaScript off, zoom disabled and single-column
     * layout; app cache is enabled only after the load call.
     */
    private void showHtmlPage(String content) {
        WebSettings webSettings = tvContent.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
        // A null base URL loads the string directly as UTF-8 text/html, with no history URL.
        tvContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        webSettings.setAppCacheEnabled(true);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_activities;
    }
}

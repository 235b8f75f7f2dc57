/*
 * Shows one activity, fetched by id, as a title, a publish time, an optional game card and an HTML
 * body in a WebView. bindView reads "id" and an optional "game_type" from the arguments, binds the
 * views, shows the content page and sends the request. A successful response fills the views
 * through setViewValue. A server-side failure or network error switches to the error page, whose
 * reload button repeats the same request.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.ActivitiesInfoBean;
import com.quavizo.btgame.ui.activity.game.BTGameDetailActivity;

import java.lang.reflect.Type;

public class ActivityInfoFragment extends BaseFragment {

    /**
     * Activity id sent to getActivityInfo. It stays null if the fragment has no arguments.
     */
    private String id;
    /**
     * Null when the one-argument factory is used. Then it matches none of "1", "3" or "4", so the
     * game card is neither hidden in initViews nor filled in setViewValue.
     */
    private String game_type;

    @Override
    protected String getBaseFragmentTag() {
        return "活动详情页";
    }

    public static ActivityInfoFragment newInstance(String id) {
        ActivityInfoFragment fragment = new ActivityInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Used when the caller knows the game type, which decides whether the game card is hidden or
     * filled.
     */
    public static ActivityInfoFragment newInstance(String id, String gameType) {
        ActivityInfoFragment fragment = new ActivityInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("game_type", gameType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_activity_info;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("详情");
        if (getArguments() != null) {
            id = getArguments().getString("id");
            game_type = getArguments().getString("game_type");
        }

        initViews();

        // The content page is shown before the request; the response or error decides what stays
        // visible.
        flCorrectPage.setVisibility(View.VISIBLE);
        flErrorPage.setVisibility(View.GONE);

        getActivityContent();

    }

    private ScrollView flCorrectPage;

    private TextView tvTitle;
    private TextView tvTime;

    private LinearLayout llGameInfo;
    private ImageView ivGameImage;
    private TextView tvGameName;
    private TextView tvGameType;
    private TextView tvGameSize;
    private TextView tvGameRate;
    private TextView tvGameDetail;

    private WebView webView;

    private FrameLayout flErrorPage;

    private void initViews() {
        flCorrectPage = (ScrollView) findViewById(R.id.fl_correct_page);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        ivGameImage = (ImageView) findViewById(R.id.iv_game_image);
        tvGameName = (TextView) findViewById(R.id.tv_game_name);
        tvGameType = (TextView) findViewById(R.id.tv_game_type);
        tvGameSize = (TextView) findViewById(R.id.tv_game_size);
        tvGameRate = (TextView) findViewById(R.id.tv_game_rate);
        tvGameDetail = (TextView) findViewById(R.id.tv_game_detail);

        webView = (WebView) findViewById(R.id.webView);

        flErrorPage = (FrameLayout) findViewById(R.id.fl_error_page);

        llGameInfo = (LinearLayout) findViewById(R.id.ll_game_info);

        // Game types "3" and "4" never show the game card. "x".equals(game_type) also handles a
        // null game_type.
        if("3".equals(game_type) || "4".equals(game_type)){
            llGameInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Repeats the same id request. The error page stays up until a response calls showCorrectPage.
     */
    @OnClick(R.id.btn_reLoad)
    public void reLoad() {
        getActivityContent();
    }

    /**
     * showCorrectPage and showErrorPage always show one of the two pages and hide the other.
     */
    private void showCorrectPage() {
        flErrorPage.setVisibility(View.GONE);
        flCorrectPage.setVisibility(View.VISIBLE);
    }

    private void showErrorPage() {
        flErrorPage.setVisibility(View.VISIBLE);
        flCorrectPage.setVisibility(View.GONE);
    }

    private void setViewValue(ActivitiesInfoBean bean) {
        if (bean == null) {
            return;
        }
        tvTitle.setText(bean.getTitle());
        // fabutime holds seconds, so it is multiplied by 1000 to get the milliseconds formatTime
        // expects; for example, "1600000000" becomes 1600000000000. A null or non-numeric value
        // throws NumberFormatException here.
        long time = Long.parseLong(bean.getFabutime()) * 1000L;
        tvTime.setText(DensityUtil.formatTime(time, "yyyy-MM-dd HH:mm"));

        // A game id of "0" hides the card. Otherwise the card is shown and filled only for game
        // type "1"; for any other type its visibility is left as it was.
        if("0".equals(bean.getGameid())){
            llGameInfo.setVisibility(View.GONE);
        }else if ("1".equals(game_type)){
            llGameInfo.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().load(bean.getGameicon(),ivGameImage);
            tvGameName.setText(bean.getGamename());
            tvGameType.setText(bean.getGenre_name());
            tvGameSize.setText(bean.getApksize() + "M");
            // Shows the rate as a ratio; for example, a payrate of 10 appears as "1:10".
            tvGameRate.setText("1:" + bean.getPayrate());

            tvGameDetail.setOnClickListener(v -> onGameDetailClick(bean, v));
        }
        showHtmlPage(bean.getContent());
    }

    /**
     * If the previous fragment is already a GameDetailFragment, this goes back to it instead of
     * opening a second detail screen.
     */
    final void onGameDetailClick(ActivitiesInfoBean bean, View v) {
        if (getPreFragment() instanceof GameDetailFragment){
            pop();
        }else{
            BTGameDetailActivity.start(_mActivity, bean.getGameid());
        }
    }

    private void showHtmlPage(String content) {

        // A null base URL in loadDataWithBaseURL makes relative links in the HTML resolve against
        // about:blank.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);//不支持js
        webSettings.setAllowFileAccess(true);//允许访问文件
        webSettings.setBuiltInZoomControls(false);//不显示缩放控件
        webSettings.setSupportZoom(false);//不支持放大
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //加载html文本
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    private void getActivityContent() {
        ApiClient.getInstance().getActivityInfo(this, id, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<ActivitiesInfoBean>>() {
                }.getType();
                BaseBean<ActivitiesInfoBean> result = new Gson().fromJson(data, type);
                // Success fills the page even if the data is null, because setViewValue then
                // returns early and leaves the views empty.
                if (result.isStateOK()) {
                    showCorrectPage();
                    setViewValue(result.getData());
                } else {
                    ToastUtil.show(result.getMsg());
                    showErrorPage();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showErrorPage();
            }
        });
    }


}

package com.quavizo.btgame.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseActivity;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.PayManager;
import com.quavizo.btgame.ui.JavaScriptInterface;

/**
 * A web page in the app: an article or activity link, or an H5 game. A page's title follows the
 * page; an H5 game keeps the game's name as title. Pages of the opened link's site reach the
 * app's pay bridge (JavaScriptInterface). Links to other sites, and of other schemes (WeChat,
 * Alipay, tel ...), go to the app that handles them.
 */
public class BrowserActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_IS_H5_GAME = "isH5Game";
    private static final String EXTRA_GAME_NAME = "gamename";
    private static final String EXTRA_GAME_ID = "gameid";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private JavaScriptInterface jsInterface;
    private boolean isH5Game;
    /** The host of the opened link; only its pages stay in the web view. */
    private String pageHost;

    /** Opens {@code url} as a web page. */
    public static void launch(Context context, String url) {
        launch(context, url, false, null, null);
    }

    /**
     * Opens {@code url}; with isH5Game it is the H5 game {@code gameId}, titled {@code gameName}.
     */
    public static void launch(Context context, String url, boolean isH5Game, String gameName,
            String gameId) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_IS_H5_GAME, isH5Game);
        intent.putExtra(EXTRA_GAME_NAME, gameName);
        intent.putExtra(EXTRA_GAME_ID, gameId);
        context.startActivity(intent);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_browser;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        isH5Game = intent.getBooleanExtra(EXTRA_IS_H5_GAME, false);
        showTitleBar(isH5Game ? intent.getStringExtra(EXTRA_GAME_NAME) : "");

        mWebView = (WebView) findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                return openOutside(link);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!isH5Game) {
                    setTitleText(title);
                }
            }
        });

        jsInterface = new JavaScriptInterface(this, mWebView);
        mWebView.addJavascriptInterface(jsInterface, JavaScriptInterface.NAME);

        if (url != null) {
            pageHost = Uri.parse(url).getHost();
            mWebView.loadUrl(url);
        }
    }

    /**
     * http(s) links on the opened link's host stay in the page (false). Other hosts and other
     * schemes open in the app that handles them; when no app does, the link is dropped.
     */
    private boolean openOutside(String link) {
        if ((link.startsWith("http://") || link.startsWith("https://"))
                && TextUtils.equals(Uri.parse(link).getHost(), pageHost)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /** Back goes back in the page's history first. */
    @Override
    public void onBackPressedSupport() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onDestroy() {
        // A WeChat result arriving later must not reach this closed page.
        if (PayManager.getInstance().getJsInterface() == jsInterface) {
            PayManager.getInstance().setJsInterface(null);
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}

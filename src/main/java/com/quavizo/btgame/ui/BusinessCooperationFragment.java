/*
 * Shows the business-cooperation page from the app's bundled assets in a WebView with JavaScript
 * and zoom on. It uses no presenter, and its title comes from getBaseFragmentTag.
 */
package com.quavizo.btgame.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

/**
 * <p>文件描述：商务合作说明Fragment<p/>
 */

public class BusinessCooperationFragment extends BaseFragment {

    private WebView mWebView;

    @Override
    protected String getBaseFragmentTag() {
        return "商务合作";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle(getBaseFragmentTag());

        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);

        mWebView.loadUrl("file:///android_asset/BusinessCooperation.html");
        // A plain WebViewClient makes links on the page open inside this WebView rather than in an
        // external browser.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_business_cooperation;
    }
}

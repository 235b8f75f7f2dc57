/*
 * Shows the user agreement by loading a bundled HTML asset into a WebView under a back bar with a
 * title.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.webkit.WebView;

import butterknife.BindView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

public class AgreementFragment extends BaseFragment {

    @BindView(R.id.webView)
    public WebView mWebView;

    @Override
    protected String getBaseFragmentTag() {
        return "用户服务协议";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_agreement;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("用户协议");
        mWebView.loadUrl("file:///android_asset/agreement.html");
    }
}

/*
 * Shows the money-saving guide with an immersive status bar and a back bar titled from a fixed
 * string. The finish button pops the fragment. initViews can fill two labels from the shared
 * tv_btgame_1 and tv_btgame_2 HTML resources.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import butterknife.OnClick;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

public class StrategyFragment extends BaseFragment{
    private TextView tvBtgame1, tvBtgame2;
    private Button btnFinish;

    @Override
    protected String getBaseFragmentTag() {
        return "省钱攻略";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @OnClick(R.id.btn_finish)
    public void btnFinish(){
        pop();
    }

    @Override
    public void bindView(Bundle bundle) {
        // The immersive status bar is requested before the title bar is set up.
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("省钱攻略");
    }

    private void initViews() {
        tvBtgame1 = (TextView) findViewById(R.id.tv_btgame_1);
        tvBtgame2 = (TextView) findViewById(R.id.tv_btgame_2);
        btnFinish = (Button) findViewById(R.id.btn_finish);

        // The HTML markup in these resources is turned into styled text.
        tvBtgame1.setText(Html.fromHtml(_mActivity.getResources().getString(R.string.tv_btgame_1)));
        tvBtgame2.setText(Html.fromHtml(_mActivity.getResources().getString(R.string.tv_btgame_2)));
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_strategy_new;
    }
}

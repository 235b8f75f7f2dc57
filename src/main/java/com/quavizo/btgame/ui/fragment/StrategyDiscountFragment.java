/*
 * Shows the discount rules page with a normal-text-colored title and a black back arrow. The
 * finish button pops the fragment. initViews can fill two labels from HTML string resources.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import butterknife.OnClick;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

public class StrategyDiscountFragment extends BaseFragment {

    private TextView tvBtgame1, tvBtgame2;
    private Button btnFinish;

    @Override
    protected String getBaseFragmentTag() {
        return "折扣规则";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @OnClick(R.id.btn_finish)
    public void btnFinish() {
        pop();
    }

    @Override
    public void bindView(Bundle bundle) {
        initActionBackBarAndTitle("折扣规则");
        // The title color and back icon are applied after the title bar is initialized.
        setTitleColor(ContextCompat.getColor(_mActivity, R.color.text_color_normal));
        setActionBackBar(R.mipmap.ic_actionbar_back_black);
    }

    /**
     * Finds the two labels and the button by id, then fills the labels from string resources
     * tv_btgame_1 and tv_btgame_2, the same strings StrategyFragment uses.
     */
    private void initViews() {
        tvBtgame1 = (TextView) findViewById(R.id.tv_btgame_1);
        tvBtgame2 = (TextView) findViewById(R.id.tv_btgame_2);
        btnFinish = (Button) findViewById(R.id.btn_finish);

        // Html.fromHtml turns the tags in the resource text into styled spans before it is shown.
        tvBtgame1.setText(Html.fromHtml(_mActivity.getResources().getString(R.string.tv_btgame_1)));
        tvBtgame2.setText(Html.fromHtml(_mActivity.getResources().getString(R.string.tv_btgame_2)));
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_strategy_discount_new;
    }
}

package com.quavizo.btgame.ui.fragment.transaction;

import android.os.Bundle;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

/**
 * 如何使用: how a bought game account is used (the text is in the layout).
 */
public class TransactionInstructionsFragment extends BaseFragment {

    @Override
    protected String getBaseFragmentTag() {
        return "交易_如何使用";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_transaction_instructions;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("如何使用");
    }
}

/*
 * Recharge screen that hosts tab fragments in one child container. tabClick lazily creates the
 * fragment for the pressed tab and hands it to changeTabFragment, which hides the current child
 * and adds or shows the target in a single transaction, then records it in mContent. bindView
 * first recovers a restored first-tab child, then selects the first tab and hides the tab group.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

public class RechargeFragment extends BaseFragment {

    @BindView(R.id.tab_ptb_recharge)
    RadioButton tabPtbRecharge;
    @BindView(R.id.rg)
    RadioGroup rg;

    private PayBaseFragment ptbRechargeFragment;
    private PayBaseFragment coinMarketFragment;
    /**
     * The child now shown in the container; null until the first switch, so nothing is hidden on
     * that first call.
     */
    private Fragment mContent;

    @Override
    protected String getBaseFragmentTag() {
        return "APP充值界面";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @OnClick({R.id.tab_ptb_recharge, R.id.tab_coin_market})
    public void tabClick(View view) {
        switch (view.getId()) {
            case R.id.tab_ptb_recharge:
                if (ptbRechargeFragment == null) {
                    ptbRechargeFragment = new PtbRechargeFragment();
                }
                changeTabFragment(ptbRechargeFragment);
                break;
            case R.id.tab_coin_market:
                if (coinMarketFragment == null) {
                    coinMarketFragment = new CoinMarketFragment();
                }
                changeTabFragment(coinMarketFragment);
                break;
            default:
                break;
        }
    }

    private void changeTabFragment(Fragment to) {
        // Choosing the tab that is already active does nothing.
        if (mContent != to) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                if (mContent != null) {
                    transaction.hide(mContent);
                }
                // 隐藏当前的fragment，add下一个
                transaction.add(R.id.fragment_container, to).commit();
            } else {
                if (mContent != null) {
                    transaction.hide(mContent);
                }
                // 隐藏当前的fragment，显示下一个
                transaction.show(to).commit();
            }
            // Updated only after commit so the next switch hides this child.
            mContent = to;
        }
    }


    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("金币充值");
        if (savedInstanceState != null) {
            // After recreation the child manager already holds the shown child; reusing it sends
            // changeTabFragment down the show branch instead of adding a second copy.
            Fragment restored = getChildFragmentManager().findFragmentById(R.id.fragment_container);
            if (restored instanceof PtbRechargeFragment) {
                ptbRechargeFragment = (PtbRechargeFragment) restored;
            }
        }
        // Passing the button itself routes through its id to the first tab.
        tabClick(tabPtbRecharge);
        tabPtbRecharge.setChecked(true);
        rg.setVisibility(View.GONE);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_recharge;
    }
}

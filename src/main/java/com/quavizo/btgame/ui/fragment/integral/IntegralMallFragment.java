package com.quavizo.btgame.ui.fragment.integral;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

/**
 * 积分商城: the user's points and what they are spent on. Points are exchanged for cash on the
 * withdrawal page; the detail page lists what came in and went out. The points are fetched again
 * when the user comes back from the withdrawal page.
 */
public class IntegralMallFragment extends BaseFragment {

    private static final int ACTION_WITHDRAWAL = 3201;

    @BindView(R.id.tv_integral_count)
    TextView mTvIntegralCount;

    @Override
    protected String getBaseFragmentTag() {
        return "积分商城";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_integral_mall;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("积分商城");
        showUserIntegral();
    }

    private void showUserIntegral() {
        getUserIntegral(integral -> mTvIntegralCount.setText(String.valueOf(integral)));
    }

    @OnClick(R.id.ll_integral_withdrawal)
    public void withdrawal() {
        if (checkLogin()) {
            startForResult(new IntegralWithdrawalFragment(), ACTION_WITHDRAWAL);
        }
    }

    @OnClick(R.id.ll_integral_detail)
    public void integralDetail() {
        if (checkLogin()) {
            start(new IntegralDetailFragment());
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == ACTION_WITHDRAWAL) {
            showUserIntegral();
        }
    }
}

package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.bean.GameInfoBean;

/**
 * 充值礼包: what a recharge gift holds, how it is used and how long it lasts. It is not received
 * with a code like the other gifts: after recharging, the user applies for it through the
 * self-service reward application of the game's type.
 */
public class PayCardInfoFragment extends BaseFragment {

    @BindView(R.id.tv_card_name)
    TextView mTvCardName;
    @BindView(R.id.tv_card_content)
    TextView mTvCardContent;
    @BindView(R.id.tv_card_usage)
    TextView mTvCardUsage;
    @BindView(R.id.tv_card_validity)
    TextView mTvCardValidity;

    private String game_type;

    public static PayCardInfoFragment newInstance(String game_type, GameInfoBean.CardlistBean cardlistBean) {
        PayCardInfoFragment fragment = new PayCardInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("game_type", game_type);
        bundle.putSerializable("cardlistBean", cardlistBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "充值礼包";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_pay_card_info;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        game_type = getArguments().getString("game_type");
        initActionBackBarAndTitle("充值礼包");
        GameInfoBean.CardlistBean card = (GameInfoBean.CardlistBean) getArguments().getSerializable("cardlistBean");
        if (card != null) {
            mTvCardName.setText(card.getCardname());
            mTvCardContent.setText(card.getCardcontent());
            mTvCardUsage.setText(card.getCardusage());
            mTvCardValidity.setText(card.getYouxiaoqi());
        }
    }

    @OnClick(R.id.btn_apply)
    public void apply() {
        start(ApplyNewRewardFragment.newInstance(game_type));
    }
}

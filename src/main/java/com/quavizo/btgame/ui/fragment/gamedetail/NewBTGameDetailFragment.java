/*
 * Game detail screen that adds two collapsible HTML sections, game welfare and recharge rebate, to
 * the welfare tab of AbstractGameDetailFragment. getViewWelfare inflates that tab. initOtherView
 * looks up each section's views inside viewWelfare and wires their expand toggles.
 * setGameDetailViews then lets the superclass fill the shared views before filling both sections
 * from gameInfoBean. Each setter checks its views for null, so data applied before initOtherView
 * has run changes nothing.
 */
package com.quavizo.btgame.ui.fragment.gamedetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.ApplyNewRewardFragment;
import com.quavizo.btgame.widget.MoreTextView;

public class NewBTGameDetailFragment extends AbstractGameDetailFragment {

    public static NewBTGameDetailFragment newInstance(String gameId) {
        return newInstance(gameId, false, "");
    }

    /**
     * game_type is always "1" here; the one-argument overload passes false and an empty package
     * name.
     */
    public static NewBTGameDetailFragment newInstance(String gameId, boolean isFromSDK, String SDKPackageName) {
        NewBTGameDetailFragment fragment = new NewBTGameDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gameid", gameId);
        bundle.putString("game_type", "1");
        bundle.putBoolean("isFromSDK", isFromSDK);
        bundle.putString("SDKPackageName", SDKPackageName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_new_btgame_detail;
    }

    @Override
    protected void initOtherView() {
        // When viewWelfare is null both sections keep null fields, and the later setters skip
        // them.
        if (viewWelfare != null) {
            initBTWelfareView();
            initRechargeRebateView();
        }
    }

    //-------------------------------游戏福利---------------------------------------
    private LinearLayout mLlNewGameDetailBtWelfare;
    /**
     * Views inside the welfare section; each stays null if the layout lacks it.
     */
    private MoreTextView mMtvBtWelfare;
    private LinearLayout mLlBtWelfareRebateMore;
    private TextView mTvWelfareMoreTextAction;
    private ImageView mIvWelfareMoreTextAction;

    private void initBTWelfareView() {
        mLlNewGameDetailBtWelfare = viewWelfare.findViewById(R.id.ll_new_game_detail_bt_welfare);
        mMtvBtWelfare = viewWelfare.findViewById(R.id.mtv_bt_welfare);
        mLlBtWelfareRebateMore = viewWelfare.findViewById(R.id.ll_bt_welfare_rebate_more);
        mTvWelfareMoreTextAction = viewWelfare.findViewById(R.id.tv_welfare_more_text_action);
        mIvWelfareMoreTextAction = viewWelfare.findViewById(R.id.iv_welfare_more_text_action);

        // Listeners are attached only when the more row and the text both exist. The text is
        // disabled with its own arrow hidden, so expansion goes through the more row's toggle, and
        // the expand callback relabels that row.
        if (mLlBtWelfareRebateMore != null && mMtvBtWelfare != null) {
            mLlBtWelfareRebateMore.setOnClickListener(view -> {
                mMtvBtWelfare.toggle();
            });

            mMtvBtWelfare.setEnabled(false);
            mMtvBtWelfare.setArrowVisible(false);
            mMtvBtWelfare.setOnExpandListener(isExpand -> {
                expandBTWelfareMore(isExpand);
            });
        }
    }

    /**
     * Collapsed shows "查看全部福利" (view all welfare) with a down icon; expanded shows "收起" (collapse)
     * with an up icon.
     */
    private void expandBTWelfareMore(boolean isExpand) {
        if (mTvWelfareMoreTextAction != null && mIvWelfareMoreTextAction != null) {
            if (!isExpand) {
                mTvWelfareMoreTextAction.setText("查看全部福利");
                mIvWelfareMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_down);
            } else {
                mTvWelfareMoreTextAction.setText("收起");
                mIvWelfareMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_up);
            }
        }
    }

    //-------------------------------充值返利---------------------------------------
    private LinearLayout mLlNewGameDetailRechargeRebate;
    private TextView mTvApplyRebate;
    private MoreTextView mMtvRechargeRebate;
    private LinearLayout mLlRechargeRebateMore;
    private TextView mTvRechargeRebateMoreTextAction;
    private ImageView mIvRechargeRebateMoreTextAction;

    /**
     * Mirrors initBTWelfareView for the rebate section and also wires the apply link.
     */
    private void initRechargeRebateView() {
        mLlNewGameDetailRechargeRebate = viewWelfare.findViewById(R.id.ll_new_game_detail_recharge_rebate);
        mTvApplyRebate = viewWelfare.findViewById(R.id.tv_apply_rebate);
        mMtvRechargeRebate = viewWelfare.findViewById(R.id.mtv_recharge_rebate);
        mLlRechargeRebateMore = viewWelfare.findViewById(R.id.ll_recharge_rebate_more);
        mTvRechargeRebateMoreTextAction = viewWelfare.findViewById(R.id.tv_recharge_rebate_more_text_action);
        mIvRechargeRebateMoreTextAction = viewWelfare.findViewById(R.id.iv_recharge_rebate_more_text_action);

        if (mLlRechargeRebateMore != null && mMtvRechargeRebate != null) {
            mLlRechargeRebateMore.setOnClickListener(view -> {
                mMtvRechargeRebate.toggle();
            });

            mMtvRechargeRebate.setEnabled(false);
            mMtvRechargeRebate.setArrowVisible(false);
            mMtvRechargeRebate.setOnExpandListener(isExpand -> {
                expandRechargeRebateMore(isExpand);
            });
        }

        if (mTvApplyRebate != null) {
            mTvApplyRebate.setOnClickListener(view -> {
                // The apply link opens ApplyNewRewardFragment with "1" inside
                // FragmentHolderActivity.
                FragmentHolderActivity.startFragment(_mActivity, ApplyNewRewardFragment.newInstance("1"));
            });
        }
    }

    private void expandRechargeRebateMore(boolean isExpand) {
        if (mTvRechargeRebateMoreTextAction != null && mIvRechargeRebateMoreTextAction != null) {
            if (!isExpand) {
                mTvRechargeRebateMoreTextAction.setText("查看全部返利");
                mIvRechargeRebateMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_down);
            } else {
                mTvRechargeRebateMoreTextAction.setText("收起");
                mIvRechargeRebateMoreTextAction.setImageResource(R.mipmap.ic_new_game_detail_more_txt_up);
            }
        }
    }

    @Override
    protected View getViewWelfare() {
        // Inflated with no parent; each call returns a new view.
        return LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_new_game_detail_tab_welfare_bt, null);
    }

    @Override
    protected void setGameDetailViews(GameInfoBean gameInfoBean) {
        // The superclass runs first so the shared views are filled before the two sections.
        super.setGameDetailViews(gameInfoBean);

        setBTWelfare();
        setRechargeRebate();
    }

    private void setBTWelfare() {
        // If gameInfoBean or any needed view is null nothing changes, and the section keeps the
        // visibility set by its layout.
        if (gameInfoBean != null && mLlNewGameDetailBtWelfare != null && mMtvBtWelfare != null && mLlBtWelfareRebateMore != null) {

            String zhuanshuyouxifuli = gameInfoBean.getZhuanshuyouxifuli();

            if (!TextUtils.isEmpty(zhuanshuyouxifuli)) {
                mLlNewGameDetailBtWelfare.setVisibility(View.VISIBLE);

                // The welfare text is HTML and is rendered through Html.fromHtml.
                mMtvBtWelfare.setText(Html.fromHtml(zhuanshuyouxifuli));

                // Resets the more row's label and icon to the collapsed state each time data
                // arrives.
                expandBTWelfareMore(false);
                // The more row appears only when the line count reaches the maximum. For example,
                // with a max of 5, three lines hide it and five lines show it.
                if (mMtvBtWelfare.getMoreTextLineCount() < mMtvBtWelfare.getMaxLine()) {
                    mLlBtWelfareRebateMore.setVisibility(View.GONE);
                } else {
                    mLlBtWelfareRebateMore.setVisibility(View.VISIBLE);
                }

            } else {
                // A null or empty welfare string hides the whole section.
                mLlNewGameDetailBtWelfare.setVisibility(View.GONE);
            }
        }
    }

    private void setRechargeRebate() {
        // Same guard as setBTWelfare: missing data or views leave the rebate section untouched.
        if (gameInfoBean != null && mLlNewGameDetailRechargeRebate != null && mMtvRechargeRebate != null && mLlRechargeRebateMore != null) {

            String zhuanshuchongzhifanli = gameInfoBean.getZhuanshuchongzhifanli();

            if (!TextUtils.isEmpty(zhuanshuchongzhifanli)) {

                mLlNewGameDetailRechargeRebate.setVisibility(View.VISIBLE);

                mMtvRechargeRebate.setText(Html.fromHtml(zhuanshuchongzhifanli));

                // Collapsed label first, then the same line-count rule decides whether the more
                // row shows.
                expandRechargeRebateMore(false);
                if (mMtvRechargeRebate.getMoreTextLineCount() < mMtvRechargeRebate.getMaxLine()) {
                    mLlRechargeRebateMore.setVisibility(View.GONE);
                } else {
                    mLlRechargeRebateMore.setVisibility(View.VISIBLE);
                }

            } else {
                // A null or empty rebate string hides the whole rebate section.
                mLlNewGameDetailRechargeRebate.setVisibility(View.GONE);
            }
        }
    }
}

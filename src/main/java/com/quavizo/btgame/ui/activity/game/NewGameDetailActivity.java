/*
 * Shows the detail page for game types chosen by the caller, with a discount row and a voucher row
 * whose visibility comes from the loaded game info. Two static launchers put the game id, the game
 * type and either a web flag or the SDK extras into the intent. onInitFinished binds the rows and
 * wires clicks that open fragments inside FragmentHolderActivity. onGameInfoLoaded then shows or
 * hides the rows.
 */
package com.quavizo.btgame.ui.activity.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.StrategyFragment;
import com.quavizo.btgame.ui.fragment.WelfareAssociationFragment;
import com.quavizo.btgame.utils.LayoutInflaterUtil;

public class NewGameDetailActivity extends NewAbstractGameActivity {

    private LinearLayout discountLayout;
    private LinearLayout voucherLayout;
    private TextView pickUpVoucherText;

    /**
     * Opens the page with the web flag set to false.
     */
    public static void open(Activity activity, String gameid, String game_type) {
        open(activity, gameid, game_type, false);
    }

    public static void open(Activity activity, String gameid, String game_type, boolean isFromWebH5) {
        Intent intent = new Intent(activity, NewGameDetailActivity.class);
        intent.putExtra("gameid", gameid);
        intent.putExtra("game_type", game_type);
        intent.putExtra("isFromWebH5", isFromWebH5);
        activity.startActivity(intent);
    }

    public static void openFromSdk(Activity activity, String gameid, String game_type, boolean isFromSdk, String SDKPackageName) {
        Intent intent = new Intent(activity, NewGameDetailActivity.class);
        intent.putExtra("gameid", gameid);
        intent.putExtra("game_type", game_type);
        intent.putExtra("isFromSDK", isFromSdk);
        intent.putExtra("SDKPackageName", SDKPackageName);
        activity.startActivity(intent);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {

    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_new_game_detail;
    }

    @Override
    protected void onInitFinished() {
        if (rootView != null) {
            discountLayout = (LinearLayout) rootView.findViewById(R.id.ll_recharge_discount);
            voucherLayout = (LinearLayout) rootView.findViewById(R.id.ll_recharge_voucher);
            pickUpVoucherText = (TextView) rootView.findViewById(R.id.tv_pick_up_voucher);
        }

        if (discountLayout != null) {
            // Clicking the discount row opens StrategyFragment inside FragmentHolderActivity.
            discountLayout.setOnClickListener(this::onWifiTipDismiss);
        }

        if (pickUpVoucherText != null) {
            // Clicking the voucher text opens WelfareAssociationFragment.
            pickUpVoucherText.setOnClickListener(this::onCommentRuleDismiss);
        }
    }

    private void onWifiTipDismiss(View view) {
        FragmentHolderActivity.startFragment(this, new StrategyFragment());
    }

    private void onCommentRuleDismiss(View view) {
        FragmentHolderActivity.startFragment(this, new WelfareAssociationFragment());
    }

    @Override
    protected View createWelfareTabView() {
        View view = LayoutInflaterUtil.from(this).inflate(R.layout.layout_new_game_detail_tab_welfare_common, null);
        return view;
    }

    @Override
    protected void onGameInfoLoaded(GameInfoBean gameInfo) {
        super.onGameInfoLoaded(gameInfo);

        // A flag value of 1 hides the discount row outright, without parsing the discount.
        if (gameInfo.getHide_discount_label() == 1) {
            discountLayout.setVisibility(View.GONE);
        } else {
            try {
                // A discount strictly between 0 and 10 shows the row. For example, "8.5" shows it,
                // while "10" or "0" hides it. If the value cannot be parsed, or is null, the
                // exception is caught and the row keeps its current visibility.
                float discount = Float.parseFloat(gameInfo.getDiscount());
                if (discount > 0 && discount < 10) {
                    discountLayout.setVisibility(View.VISIBLE);
                } else {
                    discountLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only a value of 1 shows the voucher row; any other value hides it.
        if (gameInfo.getHas_coupon() == 1) {
            voucherLayout.setVisibility(View.VISIBLE);
        } else {
            voucherLayout.setVisibility(View.GONE);
        }
    }
}

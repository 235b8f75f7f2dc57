/*
 * Base class for payment screens. It keeps each instance registered as an Observer of UserManager
 * from onCreate to onDestroy, and leaves update to subclasses. showPaySuccessDialog builds a
 * success dialog from strAmount, with text and a primary action chosen by the payment type, then
 * calls getUserInfo. Callers have to set strAmount before asking for the dialog.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.HomeDataManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.widget.CenterDialog;

import java.util.Observer;

public abstract class PayBaseFragment extends BaseFragment implements Observer {

    /**
     * Must be non-empty before showPaySuccessDialog is called, or no dialog is shown and
     * getUserInfo is skipped.
     */
    public String strAmount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy, so UserManager stops notifying the fragment
        // once it is destroyed.
        UserManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().deleteObserver(this);
    }

    /**
     * The dialog views are looked up again on every call, so these always point at the most recent
     * dialog.
     */
    private TextView tvTitle;
    private TextView tvMoney;
    private TextView tvText;
    private TextView tvLook;
    private TextView tvCancel;

    /**
     * @param type "1"、"3"-充值 "5"-金币兑换
     */
    public void showPaySuccessDialog(String type) {
        if (!TextUtils.isEmpty(strAmount)) {

            // The dialog is the screen width minus 24dp, with the height fitting its content.
            final CenterDialog dialog = new CenterDialog(_mActivity, LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_recharge_success, null),
                    ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px(_mActivity, 24.0f),
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // The dialog can be closed only with its buttons.
            dialog.setCanceledOnTouchOutside(false);

            tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
            tvMoney = (TextView) dialog.findViewById(R.id.tv_money);
            tvText = (TextView) dialog.findViewById(R.id.tv_text);
            tvLook = (TextView) dialog.findViewById(R.id.tv_look);
            tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);

            // Types "1" and "3" are recharges and "5" is a coin exchange. Any other type shows the
            // dialog with the layout's default texts and only the cancel button wired.
            if ("1".equals(type) || "3".equals(type)) {
                tvTitle.setText("充值成功");
                tvText.setVisibility(View.GONE);
                tvLook.setText("立即查看");
                tvCancel.setText("再充一笔");

                // The amount is put into a string resource, and the result is read as HTML so the
                // resource can style it.
                tvMoney.setText(Html.fromHtml(_mActivity.getResources().getString(R.string.tv_money, strAmount)));

                tvLook.setOnClickListener(v -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    //更新首页数据
                    _mActivity.finish();
                    // The host activity is finished, then a refresh event is sent so the home data
                    // reloads.
                    HomeDataManager.getInstance().update(new HomeDataManager.RefreshEvent());
                });
            } else if ("5".equals(type)) {
                //5-金币兑换
                tvTitle.setText("兑换成功");
                tvText.setVisibility(View.VISIBLE);
                tvLook.setText("前往分享");
                tvCancel.setText("继续兑换");

                tvMoney.setText(Html.fromHtml(_mActivity.getResources().getString(R.string.tv_money_coin, strAmount)));

                tvLook.setOnClickListener(v -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Opens the invite screen only when checkLogin passes. The parent fragment
                    // must be a BaseFragment, or the cast fails.
                    if (checkLogin()) {
                        ((BaseFragment) getParentFragment()).start(new InviteFriendsFragment());
                    }
                });
            }

            // Cancel only closes the dialog, and it is wired for every type.
            tvCancel.setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            // Runs after the dialog is shown, and only when an amount was set.
            getUserInfo();
        }
    }
}

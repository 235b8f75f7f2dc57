/*
 * Binds one GameCouponInfoBean and lets the owning GameCouponListFragment receive it. initView
 * reads the fragment from tag_first and wires the receive button. bindData fills the texts and,
 * from the status, sets the button's text, enabled state and background. receiveCoupon hands the
 * bound item to the fragment only when it is not yet received and the owner is that fragment.
 */
package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.innerbean.coupon.GameCouponInfoBean;
import com.quavizo.btgame.ui.fragment.coupon.GameCouponListFragment;

import java.util.List;

/**
 * One coupon a game offers, in GameCouponListFragment. The receive button asks the screen to
 * receive the coupon; a received coupon (status 10) shows "已领取" and can't be received again.
 */
public class GameCouponHolder extends BaseHolder<GameCouponInfoBean> {

    private TextView priceView;
    private TextView priceDesView;
    private TextView titleView;
    private TextView validityDateView;
    private TextView receiveView;

    public GameCouponHolder(View itemView) {
        super(itemView);
    }

    /**
     * The owner read from tag_first; it stays null when the tag is unset.
     */
    BaseFragment fragment;

    @Override
    public void initView() {
        super.initView();
        priceView = (TextView) itemView.findViewById(R.id.tv_price);
        priceDesView = (TextView) itemView.findViewById(R.id.tv_price_des);
        titleView = (TextView) itemView.findViewById(R.id.tv_coupon_title);
        validityDateView = (TextView) itemView.findViewById(R.id.tv_validity_period_date);
        receiveView = (TextView) itemView.findViewById(R.id.tv_receive);

        // The tag under tag_first is the screen that owns the list, or unset.
        fragment = (BaseFragment) itemView.getTag(R.id.tag_first);

        receiveView.setOnClickListener(v -> receiveCoupon());
    }

    GameCouponInfoBean item;

    @Override
    public void bindData(List<GameCouponInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        priceView.setText(item.getAmount());
        priceDesView.setText(item.getUse_cdt());
        titleView.setText(item.getCoupon_name());
        // The expiry is shown as the server sends it, with no time formatting.
        validityDateView.setText(item.getExpiry());

        // Status 10 means received: the button is disabled on a grey background. Any other status
        // gives an enabled button on a red background.
        boolean received = item.getStatus() == 10;
        receiveView.setText(received ? "已领取" : "领取");
        receiveView.setEnabled(!received);
        receiveView.setBackgroundResource(received ? R.drawable.shape_gray_big_radius_bebebe : R.drawable.shape_red_big_radius_f04319);
    }

    private void receiveCoupon() {
        // The status is checked again when tapped, in addition to setEnabled. Any owner other than
        // GameCouponListFragment gets no call.
        if (item != null && item.getStatus() != 10 && fragment instanceof GameCouponListFragment) {
            ((GameCouponListFragment) fragment).receiveCoupon(item);
        }
    }
}

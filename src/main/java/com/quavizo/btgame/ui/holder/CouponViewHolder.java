package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.innerbean.coupon.CouponsBean;
import com.quavizo.btgame.utils.DensityUtil;

import java.util.List;

/**
 * One coupon of the user in CouponsFragment: amount, condition of use, name, where it can be used
 * and when it expires. A tap on the row is handled by the screen's item listener (it shows the
 * usage dialog).
 */
public class CouponViewHolder extends BaseHolder<CouponsBean.CouponsInfoBean> {

    private TextView priceView;
    private TextView priceDesView;
    private TextView titleView;
    private TextView rangeView;
    private TextView validityDateView;

    public CouponViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        priceView = (TextView) itemView.findViewById(R.id.tv_price);
        priceDesView = (TextView) itemView.findViewById(R.id.tv_price_des);
        titleView = (TextView) itemView.findViewById(R.id.tv_coupon_title);
        rangeView = (TextView) itemView.findViewById(R.id.tv_coupon_des);
        validityDateView = (TextView) itemView.findViewById(R.id.tv_validity_period_date);
    }

    CouponsBean.CouponsInfoBean item;

    @Override
    public void bindData(List<CouponsBean.CouponsInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        priceView.setText(item.getAmount());
        priceDesView.setText(item.getUse_cdt());
        titleView.setText(item.getCoupon_name());

        // Same wording as the usage dialog: gameid "0" is the discount game zone, any other value
        // one game.
        if ("0".equals(item.getGameid())) {
            rangeView.setText("限折扣手游区使用");
        } else {
            rangeView.setText(item.getGamename() + "专用");
        }

        // expiry is in seconds, so it is multiplied by 1000 for formatting.
        validityDateView.setText(DensityUtil.formatTime(item.getExpiry() * 1000L, "yyyy-MM-dd HH:mm"));
    }
}

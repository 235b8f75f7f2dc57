package com.quavizo.btgame.ui.holder;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.CpsGameInfoBean;
import com.quavizo.btgame.ui.fragment.MyCpsGameFragment;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.List;

/**
 * One CPS game of the user in MyCpsGameFragment: icon, name, platform and discount. The action
 * button reads "删除" while the screen is in manage mode and "详情" otherwise; it and a tap on the
 * row go to the screen, which deletes or opens the game according to its mode.
 */
public class MyCpsGameHolder extends BaseHolder<CpsGameInfoBean> {

    private ImageView iconView;
    private TextView gameNameView;
    private TextView platNameView;
    private TextView discountView;
    private TextView actionView;

    public MyCpsGameHolder(View itemView) {
        super(itemView);
    }

    BaseFragment fragment;

    @Override
    public void initView() {
        super.initView();
        iconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        platNameView = (TextView) itemView.findViewById(R.id.tv_plat_name);
        discountView = (TextView) itemView.findViewById(R.id.tv_discount);
        actionView = (TextView) itemView.findViewById(R.id.tv_action);

        // The tag under tag_first is the screen that owns the list, or unset.
        fragment = (BaseFragment) itemView.getTag(R.id.tag_first);

        itemView.setOnClickListener(v -> rechargeOrDelete());
        actionView.setOnClickListener(v -> rechargeOrDelete());
    }

    CpsGameInfoBean item;

    @Override
    public void bindData(List<CpsGameInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        ImageLoader.getInstance().load(item.getGameicon(), iconView);
        gameNameView.setText(item.getGamename());

        // The platform label takes the platform's colour (for example "#FF8F19"); a missing or
        // unreadable colour gives orange.
        platNameView.setText(item.getPlat_name());
        platNameView.setVisibility(TextUtils.isEmpty(item.getPlat_name()) ? View.GONE : View.VISIBLE);
        try {
            platNameView.setTextColor(Color.parseColor(item.getPlat_color()));
        } catch (Exception e) {
            platNameView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_ff8f19));
        }

        if (TextUtils.isEmpty(item.getDiscount())) {
            discountView.setVisibility(View.GONE);
        } else {
            discountView.setVisibility(View.VISIBLE);
            discountView.setText(item.getDiscount() + "折");
        }

        boolean isManager = fragment instanceof MyCpsGameFragment && ((MyCpsGameFragment) fragment).isManager();
        actionView.setText(isManager ? "删除" : "详情");
    }

    private void rechargeOrDelete() {
        if (item != null && fragment instanceof MyCpsGameFragment) {
            ((MyCpsGameFragment) fragment).toCpsRechargeOrDelete(item);
        }
    }
}

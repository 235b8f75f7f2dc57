package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.GameRewardDetailInfoBean;
import com.quavizo.btgame.ui.fragment.RewardRecordFragment;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.List;

/**
 * One reward application of a discount or H5 game in RewardRecordFragment (game types "2" and
 * "3", which say 奖励 where BT games say 返利): game, server and role, amount,
 * time and state. A tap opens the application's detail through the screen.
 */
public class GameRewardH5ListHolder extends BaseHolder<GameRewardDetailInfoBean> {

    private ImageView iconView;
    private TextView gameNameView;
    private TextView serverRoleView;
    private TextView amountView;
    private TextView timeView;
    private TextView statusView;

    public GameRewardH5ListHolder(View itemView) {
        super(itemView);
    }

    BaseFragment fragment;

    @Override
    public void initView() {
        super.initView();
        iconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
        gameNameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        serverRoleView = (TextView) itemView.findViewById(R.id.tv_server_role);
        amountView = (TextView) itemView.findViewById(R.id.tv_reward_amount);
        timeView = (TextView) itemView.findViewById(R.id.tv_reward_time);
        statusView = (TextView) itemView.findViewById(R.id.tv_reward_status);

        // The tag under tag_first is the screen that owns the list, or unset.
        fragment = (BaseFragment) itemView.getTag(R.id.tag_first);

        itemView.setOnClickListener(v -> toDetailPage());
    }

    GameRewardDetailInfoBean item;

    @Override
    public void bindData(List<GameRewardDetailInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        ImageLoader.getInstance().load(item.getGameicon(), iconView);
        gameNameView.setText(item.getGamename());
        serverRoleView.setText("区服：" + item.getServername() + "  角色：" + item.getRolename());
        amountView.setText("奖励金额：" + item.getAmount() + "元");
        statusView.setText(item.getStatus_text());
        try {
            // add_time is in seconds, so it is multiplied by 1000 to get milliseconds.
            long time = Long.parseLong(item.getAdd_time()) * 1000;
            timeView.setText("申请时间：" + DensityUtil.formatTime(time, "yyyy-MM-dd HH:mm"));
        } catch (Exception e) {
            timeView.setText("");
        }
    }

    /**
     * Opens the detail of this application; the screen finds it by its time.
     */
    private void toDetailPage() {
        if (item != null && fragment instanceof RewardRecordFragment) {
            ((RewardRecordFragment) fragment).goGameRewardDetail(item.getAdd_time());
        }
    }
}

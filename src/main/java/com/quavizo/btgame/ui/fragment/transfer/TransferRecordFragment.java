/*
 * Shows one transfer application. newInstance puts the apply id and the game name into the
 * arguments. bindView finds the text views, shows the passed game name at once and requests the
 * record by apply id. When the reply is OK and carries data, setViewValue fills every field and
 * replaces the game name with the server's. Otherwise the server message is toasted and only the
 * passed name stays. The views must be found before the reply arrives, because setViewValue writes
 * into them.
 */
package com.quavizo.btgame.ui.fragment.transfer;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.innerbean.transfer.TransferRecordBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.ToastUtil;

import java.lang.reflect.Type;

/**
 * 转游记录: one transfer application of the user (opened from TransferCountsFragment): the reward
 * applied for, the old and new roles given, when it was made and how it stands.
 */
public class TransferRecordFragment extends BaseFragment {

    private TextView mTvGameName;
    private TextView mTvRewardContent;
    private TextView mTvOldRole;
    private TextView mTvNewRole;
    private TextView mTvApplyTime;
    private TextView mTvStatus;

    /**
     * Read from the arguments in bindView and sent as the key of the record request.
     */
    private String applyId;

    /**
     * The keys "apply_id" and "gamename" must match the ones bindView reads back.
     */
    public static TransferRecordFragment newInstance(String applyId, String gameName) {
        TransferRecordFragment fragment = new TransferRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("apply_id", applyId);
        bundle.putString("gamename", gameName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "转游记录";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_transfer_record;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        mTvGameName = findViewById(R.id.tv_game_name);
        mTvRewardContent = findViewById(R.id.tv_reward_content);
        mTvOldRole = findViewById(R.id.tv_old_role);
        mTvNewRole = findViewById(R.id.tv_new_role);
        mTvApplyTime = findViewById(R.id.tv_apply_time);
        mTvStatus = findViewById(R.id.tv_status);
        // Assumes the fragment was built by newInstance. A fragment with no arguments set gets
        // null from getArguments().
        applyId = getArguments().getString("apply_id");
        initActionBackBarAndTitle("转游记录");
        // Shown before the request returns, so the game line is not empty while the record loads.
        mTvGameName.setText(getArguments().getString("gamename"));
        getTransferRecord();
    }

    private void getTransferRecord() {
        ApiClient.getInstance().getTransferRecord(this, applyId, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<TransferRecordBean>>() {
                }.getType();
                BaseBean<TransferRecordBean> baseBean = new Gson().fromJson(data, type);
                // A reply that is OK but has null data is treated like a failure and toasts the
                // server message.
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    setViewValue(baseBean.getData());
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    private void setViewValue(TransferRecordBean record) {
        mTvGameName.setText(record.getGamename());
        mTvRewardContent.setText(record.getReward_content());
        // The parts are joined with two spaces. By Java string concatenation, a null part prints
        // as "null".
        mTvOldRole.setText(record.getOld_gamename() + "  " + record.getOld_servername() + "  "
                + record.getOld_rolename());
        mTvNewRole.setText(record.getServername() + "  " + record.getRolename());
        mTvStatus.setText(record.getStatus_text());
        // Long.parseLong throws NumberFormatException for a null, empty or non-numeric add_time,
        // so the catch leaves the time blank. Example: "90" becomes 90000 ms.
        try {
            // add_time is in seconds.
            long time = Long.parseLong(record.getAdd_time()) * 1000;
            mTvApplyTime.setText(DensityUtil.formatTime(time, "yyyy-MM-dd HH:mm"));
        } catch (NumberFormatException e) {
            mTvApplyTime.setText("");
        }
    }
}

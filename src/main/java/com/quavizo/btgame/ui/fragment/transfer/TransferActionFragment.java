package com.quavizo.btgame.ui.fragment.transfer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;

/**
 * 转游申请: the form for one transfer reward of a game. The user gives the game, server and role
 * played before and the server and role in this game that get the reward. Once the application
 * is in, the screen closes with result {@link #RESULT_APPLIED}, which TransferGameFragment passes
 * on.
 */
public class TransferActionFragment extends BaseFragment {

    /** Result code of a sent application. */
    public static final int RESULT_APPLIED = 202;

    private TextView mTvGameName;
    private TextView mTvRewardContent;
    private TextView mTvExplain;
    private EditText mEtOldGameName;
    private EditText mEtOldServerName;
    private EditText mEtOldRoleName;
    private EditText mEtServerName;
    private EditText mEtRoleName;

    private String indexId;

    /**
     * @param indexId       the reward applied for (TransferRewardsInfo.index_id)
     * @param gameName      the game the reward is in
     * @param rewardContent what the reward gives
     * @param explain       the reward's extra explanation, "" when it has none
     */
    public static TransferActionFragment newInstance(String indexId, String gameName,
            String rewardContent, String explain) {
        TransferActionFragment fragment = new TransferActionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("index_id", indexId);
        bundle.putString("gamename", gameName);
        bundle.putString("reward_content", rewardContent);
        bundle.putString("explain", explain);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "转游申请";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_transfer_action;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        mTvGameName = findViewById(R.id.tv_game_name);
        mTvRewardContent = findViewById(R.id.tv_reward_content);
        mTvExplain = findViewById(R.id.tv_explain);
        mEtOldGameName = findViewById(R.id.et_old_game_name);
        mEtOldServerName = findViewById(R.id.et_old_server_name);
        mEtOldRoleName = findViewById(R.id.et_old_role_name);
        mEtServerName = findViewById(R.id.et_server_name);
        mEtRoleName = findViewById(R.id.et_role_name);
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
        initActionBackBarAndTitle("转游申请");
        Bundle args = getArguments();
        indexId = args.getString("index_id");
        mTvGameName.setText(args.getString("gamename"));
        mTvRewardContent.setText(args.getString("reward_content"));
        String explain = args.getString("explain");
        if (TextUtils.isEmpty(explain)) {
            mTvExplain.setVisibility(View.GONE);
        } else {
            mTvExplain.setText(explain);
        }
    }

    /** Every field is needed; the first empty one is named in a toast and nothing is sent. */
    private void submit() {
        if (!checkLogin()) {
            return;
        }
        String oldGameName = mEtOldGameName.getText().toString().trim();
        String oldServerName = mEtOldServerName.getText().toString().trim();
        String oldRoleName = mEtOldRoleName.getText().toString().trim();
        String serverName = mEtServerName.getText().toString().trim();
        String roleName = mEtRoleName.getText().toString().trim();
        EditText[] fields = {mEtOldGameName, mEtOldServerName, mEtOldRoleName, mEtServerName,
                mEtRoleName};
        for (EditText field : fields) {
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                ToastUtil.show(field.getHint().toString());
                return;
            }
        }
        ApiClient.getInstance().applyTransfer(this, indexId, oldGameName, oldServerName,
                oldRoleName, serverName, roleName, new DataCallback() {
                    @Override
                    public void onData(String data) {
                        BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                        if (baseBean.isStateOK()) {
                            ToastUtil.show("申请已提交");
                            setFragmentResult(RESULT_APPLIED, null);
                            pop();
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                        }
                    }
                });
    }
}

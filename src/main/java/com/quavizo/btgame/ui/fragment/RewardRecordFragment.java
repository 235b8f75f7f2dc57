/*
 * Shows the current user's reward application records for one game type ("1", "2" or "3"), which
 * is passed in through the fragment arguments. bindView reads that type, and initList then builds
 * the header view and picks a list adapter and row holder for the type. bindView then requests the
 * records and adjusts the title and header tips. Pull-to-refresh calls the same request. Each
 * successful response replaces the list contents, adds the tips header the first time data
 * arrives, and switches between the list and the empty-state layout.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.GameRewardDetailInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.ui.holder.GameRewardH5ListHolder;
import com.quavizo.btgame.ui.holder.GameRewardListHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RewardRecordFragment extends BaseFragment {
    @BindView(R.id.iv_no_data)
    ImageView iv_no_data;
    @BindView(R.id.layout_no_data)
    View layoutNoData;

    @BindView(R.id.rootView)
    LinearLayout mRootView;
    @BindView(R.id.recyclerView)
    XRecyclerView mLRecyclerView;

    private View mHeadView;

    private TextView mTvRewardTips1;
    private TextView mTvRewardTips2;
    private TextView mTvRewardTips3;

    HolderAdapter mAdapter;
    //游戏类型--1,BT;2,折扣;3,H5
    String game_type;

    @Override
    protected String getBaseFragmentTag() {
        return "返利申请明细";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * The type is stored under the key "game_type", which is the same key bindView reads back.
     */
    public static RewardRecordFragment newInstance(String game_type) {

        Bundle args = new Bundle();
        args.putString("game_type", game_type);
        RewardRecordFragment fragment = new RewardRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.iv_kefu)
    public void goToKefu() {
        goToNewKefu();
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // This line must run first: initList and the title switch both depend on this value.
        game_type = getArguments().getString("game_type");

        initActionBackBarAndTitle("返利申请明细");
        initList();

        // The request goes out before the title and tips are adjusted. initList has already
        // created the adapter that the response fills.
        getGameRewardDetail();
        switch (game_type) {
            case "1":
                setTitle("BT返利申请明细");
                break;
            case "2":
                setTitle("折扣游戏申请明细");
                break;
            case "3":
                setTitle("H5奖励申请明细");
                break;
        }

        // For types "2" and "3", the word "返利" in each header tip is replaced with "奖励". This
        // works only because initList has already inflated the header and found the three
        // TextViews.
        if ("3".equals(game_type) || "2".equals(game_type)) {
            String str1 = mTvRewardTips1.getText().toString().replace("返利", "奖励");
            mTvRewardTips1.setText(str1);
            String str2 = mTvRewardTips2.getText().toString().replace("返利", "奖励");
            mTvRewardTips2.setText(str2);
            String str3 = mTvRewardTips3.getText().toString().replace("返利", "奖励");
            mTvRewardTips3.setText(str3);
        }
    }

    /**
     * Keeps the header from being added again on every refresh, since each successful response
     * reaches the add-header step.
     */
    private boolean isAddHeaderView = false;
    private void initList() {
        // The header is inflated against mRootView for layout parameters but is not attached to it
        // (false). It is attached to the RecyclerView later, once data arrives.
        mHeadView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_rebate_tips, mRootView, false);
        mTvRewardTips1 = (TextView) mHeadView.findViewById(R.id.tv_reward_tips_1);
        mTvRewardTips2 = (TextView) mHeadView.findViewById(R.id.tv_reward_tips_2);
        mTvRewardTips3 = (TextView) mHeadView.findViewById(R.id.tv_reward_tips_3);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mLRecyclerView.setLayoutManager(linearLayoutManager);

        List<GameRewardDetailInfoBean> list = new ArrayList<>();

        // Type "1" uses the standard reward row. Types "2" and "3" share the H5 row layout and
        // holder. For any other value mAdapter stays null, so no adapter or refresh listener is
        // installed.
        if ("1".equals(game_type)) {
            mAdapter = new HolderAdapter(list, R.layout.item_game_reward, GameRewardListHolder.class).setTagListener(R.id.tag_first, this);
        } else if ("3".equals(game_type) || "2".equals(game_type)) {
            mAdapter = new HolderAdapter(list, R.layout.item_game_reward_h5, GameRewardH5ListHolder.class).setTagListener(R.id.tag_first, this);
        }

        if (mAdapter != null) {


            mLRecyclerView.setAdapter(mAdapter);

            mLRecyclerView.setRefreshProgressStyle(3);
            mLRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
            // Only pull-to-refresh is enabled. onLoadMore is left empty because each request
            // returns the whole list.
            mLRecyclerView.setLoadingMoreEnabled(false);

            mLRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    getGameRewardDetail();
                }

                @Override
                public void onLoadMore() {
                }
            });
        }
    }

    //跳转游戏详情
    public void goGameRewardDetail(String starttime) {
        // Opens the detail screen for the given start time and passes this fragment's game type
        // along. The first argument is always false here.
        start(GameRewardDetailFragment.newInstance(false, starttime, game_type));
    }

    private void setEmptyImage() {
        // The item count is read after the adapter has been cleared and refilled, so zero means
        // the latest response had no records.
        if (mAdapter.getItemCount() == 0) {
            layoutNoData.setVisibility(View.VISIBLE);
            iv_no_data.setImageResource(R.mipmap.ic_no_record);
        } else {
            layoutNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_reward_record;
    }

    //游戏返利  详情列表
    public void getGameRewardDetail() {
        // Without a logged-in user, no request is made.
        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        if (userInfoBean == null) {
            return;
        }
        ApiClient.getInstance().getRewardDetail(this, userInfoBean.getUsername(), userInfoBean.getToken(), null, game_type, new DataCallback() {
            @Override
            public void onData(String data) {
                // A TypeToken carries the full generic type
                // BaseBean<List<GameRewardDetailInfoBean>>. Gson needs it because type erasure
                // would otherwise lose the list element type.
                Type type = new TypeToken<BaseBean<List<GameRewardDetailInfoBean>>>() {
                }.getType();
                BaseBean<List<GameRewardDetailInfoBean>> bean = new Gson().fromJson(data, type);
                if (bean.isStateOK()) {
                    // Old rows are cleared before new ones are added, so a refresh replaces the
                    // list instead of appending to it. If data is null, the list ends up empty and
                    // the empty-state layout is shown.
                    mAdapter.clearData();
                    if (bean.getData() != null) {
                        mAdapter.addData(bean.getData());

                        //添加Header
                        if (!isAddHeaderView) {
                            mLRecyclerView.addHeaderView(mHeadView);
                            isAddHeaderView = true;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    setEmptyImage();
                } else {
                    // On a non-OK state, the server message is shown and the current rows are left
                    // unchanged.
                    ToastUtil.show(bean.getMsg());
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Ends the pull-to-refresh animation started by onRefresh.
                mLRecyclerView.refreshComplete();
            }
        });
    }

}

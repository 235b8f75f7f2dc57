/*
 * Shows the vouchers for one game in a pull-to-refresh list and lets the user claim one. The game
 * id comes in through newInstance's arguments. bindView reads it, builds the list and fetches the
 * first page. Pull-to-refresh and any UserManager notification that carries a UserInfoBean fetch
 * it again, the latter without a progress dialog. Each response is parsed with Gson into a
 * BaseBean wrapper, and a first-page result replaces the adapter's rows. The observer registration
 * lasts from onCreate to onDestroy.
 */
package com.quavizo.btgame.ui.fragment.coupon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.allen.library.SuperButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.coupon.GameCouponInfoBean;
import com.quavizo.btgame.ui.fragment.user.UserManagementFragment;
import com.quavizo.btgame.ui.holder.GameCouponHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class GameCouponListFragment extends BaseFragment implements Observer {

    private XRecyclerView mXrecyclerView;
    private SuperButton mBtnCouponList;

    HolderAdapter mAdapter;

    /**
     * Page 1 marks a first request: its rows replace the list, and onAfter ends the refresh
     * indicator rather than load-more. It is set to -1 only when a page other than 1 comes back
     * with no data.
     */
    private int page = 1;
    /**
     * Page size sent with every list request.
     */
    private int pageCount = 12;

    private String gameid;

    /**
     * The id is stored under "gameid", the key bindView reads back, and is passed to the request
     * as given, null included.
     */
    public static GameCouponListFragment newInstance(String gameid) {
        GameCouponListFragment fragment = new GameCouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gameid", gameid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Nullable
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy so UserManager stops notifying this fragment
        // once it is destroyed.
        UserManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any other notification argument is ignored; false means no dialog owner is passed, so
        // the reload runs without a progress dialog.
        if (arg instanceof UserInfoBean) {
            initData(false);
        }
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // Read before initData because the request sends gameid.
        if (getArguments() != null) {
            gameid = getArguments().getString("gameid");
        }
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("代金券");
        initViews();
        initData();
    }

    private void initViews() {

        mXrecyclerView = (XRecyclerView) findViewById(R.id.xrecyclerView);
        mBtnCouponList = (SuperButton) findViewById(R.id.btn_coupon_list);

        // Opens UserManagementFragment with 3, and only after checkLogin passes.
        mBtnCouponList.setOnClickListener(s -> {
            if (checkLogin()) {
                start(UserManagementFragment.newInstance(3));
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerView.setLayoutManager(linearLayoutManager);

        List<GameCouponInfoBean> list = new ArrayList<>();
        // The adapter starts empty and is filled by the list response; this fragment is registered
        // as its listener for tag_first.
        mAdapter = new HolderAdapter<>(list, R.layout.item_game_coupon, GameCouponHolder.class)
                .setTagListener(R.id.tag_first, this);
        mXrecyclerView.setAdapter(mAdapter);

        // Load-more is off, so only pull-to-refresh reaches the listener and onLoadMore stays
        // empty.
        mXrecyclerView.setLoadingMoreEnabled(false);
        mXrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_game_coupon_list;
    }

    private void initData() {
        initData(true);
    }

    private void initData(boolean showDialog) {
        // Resetting to 1 makes the response replace the current rows instead of appending to them.
        page = 1;
        getGameCouponList(showDialog);
    }

    private void getGameCouponList(boolean showDialog) {
        // With showDialog true the fragment is passed as the first argument; with false, null is
        // passed.
        ApiClient.getInstance().getGameCouponList(showDialog ? this : null, gameid, page, pageCount, new DataCallback() {
            @Override
            public void onData(String data) {
                // The TypeToken keeps the generic type so Gson builds GameCouponInfoBean items
                // rather than plain maps.
                Type type = new TypeToken<BaseBean<List<GameCouponInfoBean>>>() {
                }.getType();
                BaseBean<List<GameCouponInfoBean>> baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        List<GameCouponInfoBean> list = baseBean.getData();
                        // A null list on page 1 leaves the existing rows untouched; on a later
                        // page it marks the end of the list.
                        if (list != null) {
                            if (page == 1) {
                                //首次请求
                                mAdapter.clearData();
                            }
                            mAdapter.addData(list);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            if (page != 1) {
                                page = -1;
                                mXrecyclerView.setNoMore(true);
                            }
                        }
                    } else {
                        // On a non-OK status only the server message is shown and the rows stay as
                        // they were; a null parse result is dropped silently.
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (mXrecyclerView != null) {
                    // On page 1 this stops the pull-to-refresh spinner; on any other page it stops
                    // the load-more footer.
                    if (page == 1) {
                        mXrecyclerView.refreshComplete();
                    } else {
                        mXrecyclerView.loadMoreComplete();
                    }
                }
            }
        });
    }

    /**
     * 领取代金券
     */
    public void receiveCoupon(GameCouponInfoBean bean) {
        // No request is made unless both the login check and the phone-binding check pass.
        if (checkLogin() && checkUserBindPhoneTips1()) {
            ApiClient.getInstance().receiveCoupon(this, bean.getCoupon_id(), new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean>() {
                    }.getType();
                    BaseBean baseBean = new Gson().fromJson(data, type);
                    if (baseBean != null) {
                        if (baseBean.isStateOK()) {
                            ToastUtil.show("领取成功");
                            // The in-memory bean is set to status 10 and the list is redrawn
                            // instead of fetched again.
                            bean.setStatus(10);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                        }
                    }

                }
            });
        }

    }


}

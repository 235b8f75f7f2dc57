/*
 * Lists the signed-in user's CPS games in a paged XRecyclerView with pull-to-refresh, and lets
 * each game be opened or deleted. bindView sets up the list and starts the first refresh. The
 * loading listener and the reply callback share the page counter. That counter decides whether
 * rows are replaced or appended, and it becomes -1 once the server has no more rows.
 * toCpsRechargeOrDelete sends a game either to the detail screen or, in manage mode, to a
 * confirmation dialog whose confirm button sends a delete request and then reloads page one.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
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
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.CpsGameInfoBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.ui.activity.CpsGameDetailActivity;
import com.quavizo.btgame.ui.holder.MyCpsGameHolder;
import com.quavizo.btgame.widget.CenterDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyCpsGameFragment extends BaseFragment {

    @BindView(R.id.lRecyclerView)
    XRecyclerView mLRecyclerView;

    @BindView(R.id.ll_no_data)
    View llNoData;

    @BindView(R.id.tv_download)
    TextView tvDownload;

    HolderAdapter mAdapter;

    private CenterDialog deleteDialog;
    private TextView tv_title;

    /**
     * Manage-mode flag, read through isManager(). While it is true, a game passed to
     * toCpsRechargeOrDelete is offered for deletion instead of opened.
     */
    private boolean isManager = false;
    @OnClick(R.id.tv_download)
    public void tvDownload() {//管理
        // Flips manage mode and labels the button with the action that undoes it ("取消" while
        // managing, "管理" otherwise), then rebinds every visible row.
        isManager = !isManager;
        tvDownload.setText(isManager ? "取消":"管理");
        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_cps_game)
    public void btnCpsGame(){

    }

    @Override
    protected String getBaseFragmentTag() {
        return "我的CPS游戏";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    public boolean isManager() {
        return isManager;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {

        initActionBackBarAndTitle("我的游戏");

        // The adapter and loading listener must exist before refresh() below, because refresh()
        // starts the first load through onRefresh.
        initL();

        mLRecyclerView.refresh();
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_my_cps_game;
    }

    private void initL() {

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(_mActivity);
        mLRecyclerView.setLayoutManager(mLinearLayoutManager);


        // The adapter starts empty; rows arrive only through getMyClientGame, which clears it or
        // appends to it.
        List<CpsGameInfoBean> list = new ArrayList<>();
        mAdapter = new HolderAdapter<>(list, R.layout.item_new_my_game, MyCpsGameHolder.class)
                .setTagListener(R.id.tag_first, this);
        mLRecyclerView.setAdapter(mAdapter);

        mLRecyclerView.setRefreshProgressStyle(3);
        mLRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        mLRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts at page 1, which also clears the -1 end marker
                // so load-more works again.
                page = 1;
                getMyClientGame();
            }

            @Override
            public void onLoadMore() {
                // page is -1 after a later page came back without data, so further scrolling sends
                // no request until the next refresh resets it.
                if (page >= 0) {
                    page++;
                    getMyClientGame();
                }
            }
        });
    }

    /**
     * ====================== CPS游戏详情
     */

    public void toCpsDetail(String cid) {
        CpsGameDetailActivity.launch(_mActivity, cid);
    }

    public void toCpsRechargeOrDelete(CpsGameInfoBean cpsGameInfoBean){

        // A null bean is ignored.
        if (cpsGameInfoBean != null) {
            if (isManager()) {// 删除
                showDeleteDialog(cpsGameInfoBean);
            } else {//跳转游戏详情
                toCpsDetail(cpsGameInfoBean.getCid());
            }
        }
    }

    //游戏删除
    public void showDeleteDialog(CpsGameInfoBean cpsGameInfoBean) {
        // The dialog, its cancel handler and the title view are built once and reused for every
        // later delete.
        if (deleteDialog == null) {
            deleteDialog = new CenterDialog(_mActivity, LayoutInflaterUtil.from(_mActivity).inflate(R.layout
                    .layout_dialog_mygame_delete, null), ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px
                    (_mActivity, 24.0F), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);


            ButterKnife.findById(deleteDialog, R.id.btn_cancel).setOnClickListener(view -> cancelDelete(view));

            tv_title = ButterKnife.findById(deleteDialog, R.id.tv_title);
        }
        tv_title.setText("是否删除" + cpsGameInfoBean.getGamename() + "？");
        // The confirm handler is replaced on every call because it captures this game; keeping the
        // first handler would delete whichever game opened the dialog first.
        ButterKnife.findById(deleteDialog, R.id.btn_confirm).setOnClickListener(view -> confirmDelete(cpsGameInfoBean, view));

        deleteDialog.show();
    }

    final void cancelDelete(View view) {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    final void confirmDelete(CpsGameInfoBean cpsGameInfoBean, View view) {
        // The request is sent before the dialog closes, and the list is reloaded only when the
        // server reports success.
        deleteClientGame(cpsGameInfoBean.getCid());
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    /**
     * One-based page number of the latest request, or -1 once a later page returned no data;
     * pageCount is the page size sent with every request.
     */
    private int page = 1;
    private int pageCount = 12;
    public void getMyClientGame() {
        UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
        // Without a logged-in user no request is made.
        if (userInfo != null) {
            ApiClient.getInstance().getCpsGameList(this,userInfo.getUsername(),userInfo.getToken(),page,pageCount,new DataCallback(){
                // Set by a non-OK state or a network error, so that onAfter can roll back a
                // load-more page.
                private boolean failed = false;

                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<List<CpsGameInfoBean>>>() {
                    }.getType();
                    BaseBean<List<CpsGameInfoBean>> baseBean = new Gson().fromJson(data, type);
                    if (baseBean != null) {
                        if (baseBean.isStateOK() && baseBean.getData() != null) {
                            // Page 1 replaces the current rows, while later pages are appended, so
                            // page 2's rows follow those of page 1.
                            if (page == 1) {
                                mAdapter.clearData();
                            }
                            mAdapter.addData(baseBean.getData());
                            mAdapter.notifyDataSetChanged();
                        } else if (baseBean.isStateOK() && baseBean.getData() == null) {
                            // An OK reply without data means an empty list on page 1. On a later
                            // page it means the end, so page becomes -1 and the footer is told
                            // there is no more.
                            if (page == 1) {
                                mAdapter.clearData();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.show("没有更多记录了");
                                page = -1;
                                mLRecyclerView.setNoMore(true);
                            }
                        } else {
                            failed = true;
                            ToastUtil.show(baseBean.getMsg());
                        }
                        // The empty placeholder is updated after every parsed reply, including
                        // non-OK ones.
                        setEmptyView();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    failed = true;
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // Page 1 ends the pull-to-refresh indicator. Any other value, including -1
                    // after the end was reached, ends the load-more footer.
                    if (page == 1) {
                        mLRecyclerView.refreshComplete();
                    } else {
                        mLRecyclerView.loadMoreComplete();
                    }
                    // A failed load-more returns page to its previous value so the next scroll
                    // asks for the same page again. For example, page 3 fails, page goes back to
                    // 2, and the next onLoadMore requests 3 once more.
                    if (failed && page > 1) {
                        page--;
                    }
                }
            });
        }
    }


    private void deleteClientGame(String cid) {
        UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            ApiClient.getInstance().deleteCpsGame(this,userInfo.getUsername(),userInfo.getToken(),cid,new DataCallback(){
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean>() {
                    }.getType();
                    BaseBean baseBean = new Gson().fromJson(data, type);
                    if (baseBean != null) {
                        if (baseBean.isStateOK()) {
                            ToastUtil.show("删除游戏成功");
                            // Reloading from page 1 clears the adapter first, so the deleted game
                            // drops out of the list.
                            page = 1;
                            getMyClientGame();
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                        }
                    }
                }
            });
        }
    }


    private void setEmptyView() {
        // mAdapter is null until initL runs.
        if (mAdapter != null) {
            //没有数据
            llNoData.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}

/*
 * Runs a two-tab message screen. The first tab lists MessageBean rows loaded from DbHelper in a
 * swipe-menu list, with copy and delete actions and a long-press delete. The second tab pages
 * comment-interaction items from ApiClient into an XRecyclerView. The fragment observes
 * UserManager and ConfigManager, and update posts each notification to the UI thread, where
 * handleUpdate inserts, removes or reloads messages and restarts the interaction paging when the
 * user changes. Both tabs share one no-data layout: tabFlag records which tab is active, and
 * setEmptyImage checks that tab's adapter. page holds the next server page to request, and -1
 * stops further loading.
 */
package com.quavizo.btgame.ui.fragment.homepage;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.MainActivity;
import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.MessageAdapter;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.db.DbHelper;
import com.quavizo.btgame.db.MessageBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.log.AppLogger;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.ConfigManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.UserInteractionBean;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.CommentDetailFragment;
import com.quavizo.btgame.ui.holder.MessageInteractiveHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import com.quavizo.btgame.util.ClipboardUtil;

/**
 * 消息页面
 * 有swipeMenuListView使用
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener, Observer {

    /**
     * Tab labels with their underline views. restoreTabClicks resets both, and the click helpers
     * then highlight one.
     */
    private TextView mTvMessageAlerts;
    private View mLineMessageAlerts;
    private TextView mTvCommentInteraction;
    private View mLineCommentInteractive;

    /**
     * onClick keeps exactly one of these two containers visible, matching the selected tab.
     */
    private FrameLayout mFlMessageAlert;
    private FrameLayout mFlMessageInteraction;

    @BindView(R.id.list_item)
    SwipeMenuListView mListView;

    private RelativeLayout mFlCommentInteraction;
    /**
     * Shown by handleUpdate when a message with page_type 12 arrives, and hidden when the
     * interaction tab is opened.
     */
    private View mViewRedDot;
    private XRecyclerView mXrecyclerView;

    @BindView(R.id.layout_no_data)
    View layoutNoData;
    @BindView(R.id.iv_no_data)
    ImageView iv_no_data;

    /**
     * 1 after the alert tab is selected and 2 after the interaction tab. It starts at 1, and
     * setEmptyImage uses it to choose which list's emptiness controls the no-data layout.
     */
    int tabFlag = 1;
    private MessageAdapter rowAdapter;
    /**
     * SwipeMenuListView calls buildSwipeMenu through this reference to fill each row's menu.
     */
    SwipeMenuCreator creator = this::buildSwipeMenu;
    /**
     * Passed to MessageAdapter in initList. Edits to it are followed by notifyDataSetChanged so
     * the list redraws.
     */
    private List<MessageBean> messageList;
    private HolderAdapter mAdapter;

    /**
     * A 1-based page for the next interaction request, with 12 items per request. It is set to -1
     * when the server returns no data, and onLoadMore skips while it is negative until onRefresh
     * resets it to 1.
     */
    private int page = 1;
    private int pageCount = 12;

    @Override
    protected String getBaseFragmentTag() {
        return "我的消息";
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_message;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @OnClick(R.id.bt_read_all)
    public void readAll() {
        // Nothing to do on an empty list. Otherwise DbHelper.clearMessages marks the stored
        // messages read and the in-memory beans are marked read (1), so the list redraws without
        // a reload.
        if (messageList == null || messageList.size() == 0) {
            return;
        }
        DbHelper.clearMessages();
        for (MessageBean b : messageList) {
            b.setRead(1);
        }
        rowAdapter.notifyDataSetChanged();
    }


    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        // The back arrow is shown only when this fragment is hosted outside MainActivity.
        initActionBackBarAndTitle("我的消息", !(_mActivity instanceof MainActivity));
        // initViews must run first because initList configures mXrecyclerView.
        initViews();


        initList();

        // Observers are registered only after the lists exist, so handleUpdate always finds
        // messageList and the adapters. The call that follows loads interaction page 1.
        UserManager.getInstance().addObserver(this);
        ConfigManager.getInstance().addObserver(this);
        getUserInteraction();
    }

    private void initViews() {
        mTvMessageAlerts = (TextView) findViewById(R.id.tv_message_alerts);
        mLineMessageAlerts = findViewById(R.id.line_message_alerts);
        mTvCommentInteraction = (TextView) findViewById(R.id.tv_comment_interaction);
        mLineCommentInteractive = findViewById(R.id.line_comment_interactive);
        mFlMessageAlert = (FrameLayout) findViewById(R.id.fl_message_alert);
        mFlMessageInteraction = (FrameLayout) findViewById(R.id.fl_message_interaction);

        mXrecyclerView = (XRecyclerView) findViewById(R.id.xrecyclerView);
        mFlCommentInteraction = (RelativeLayout) findViewById(R.id.fl_comment_interaction);
        mViewRedDot = findViewById(R.id.view_red_dot);

        mTvMessageAlerts.setOnClickListener(this);
        mFlCommentInteraction.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab click restyles the labels, swaps containers and then re-evaluates the empty
        // view for the tab now selected. Opening the interaction tab also clears the red dot.
        switch (v.getId()) {
            case R.id.tv_message_alerts://消息提醒点击事件
                messageAlertsClick();
                mFlMessageAlert.setVisibility(View.VISIBLE);
                mFlMessageInteraction.setVisibility(View.GONE);
                break;
            case R.id.fl_comment_interaction://评论互动点击事件
                commentInteractionClick();
                mFlMessageAlert.setVisibility(View.GONE);
                mFlMessageInteraction.setVisibility(View.VISIBLE);
                mViewRedDot.setVisibility(View.GONE);
                break;
        }
        setEmptyImage();
    }


    //Tab切换方法

    private void restoreTabClicks() {
        mTvMessageAlerts.setTextColor(Color.parseColor("#333333"));
        mLineMessageAlerts.setVisibility(View.GONE);
        mTvCommentInteraction.setTextColor(Color.parseColor("#333333"));
        mLineCommentInteractive.setVisibility(View.GONE);
    }

    private void messageAlertsClick() {
        restoreTabClicks();
        mTvMessageAlerts.setTextColor(Color.parseColor("#FF5501"));
        mLineMessageAlerts.setVisibility(View.VISIBLE);
        tabFlag = 1;
    }

    private void commentInteractionClick() {
        restoreTabClicks();
        mTvCommentInteraction.setTextColor(Color.parseColor("#FF5501"));
        mLineCommentInteractive.setVisibility(View.VISIBLE);
        tabFlag = 2;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().deleteObserver(this);
        ConfigManager.getInstance().deleteObserver(this);
    }

    private void initList() {
        // Copies stored messages into messageList. A null result from loadMessages leaves the list
        // empty.
        messageList = new ArrayList<>();
        ArrayList<MessageBean> messages = DbHelper.loadMessages();
        if (messages != null) {
            messageList.addAll(messages);
        }
        rowAdapter = new MessageAdapter(_mActivity, messageList);
        mListView.setAdapter(rowAdapter);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(_mActivity)
                        .setTitle("提示")
                        .setMessage("是否删除该条消息？")
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DbHelper.deleteMessage(messageList.get(position).getMid());
                                messageList.remove(position);
                                rowAdapter.notifyDataSetChanged();
                                setEmptyImage();
                                dialog.dismiss();
                            }
                        })
                        .show();
                return true;
            }
        });

        setEmptyImage();

        setListMenu();
        //评论互动

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerView.setLayoutManager(linearLayoutManager);

        List<UserInteractionBean> list = new ArrayList<>();
        // The interaction list starts empty. The fragment is registered as the listener for views
        // tagged tag_first inside MessageInteractiveHolder rows.
        mAdapter = new HolderAdapter<>(list, R.layout.item_message_interaction, MessageInteractiveHolder.class).setTagListener(R.id.tag_first, this);
        mXrecyclerView.setAdapter(mAdapter);


        mXrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getUserInteraction();
            }

            @Override
            public void onLoadMore() {
                // A negative page means the last request found no more data, so load-more does
                // nothing until a refresh.
                if (page >= 0) {
                    page++;
                    getUserInteraction();
                }
            }
        });

    }

    private void setListMenu() {
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(this::onMenuItemClick);

    }

    /**
     * The indices follow the order in which buildSwipeMenu adds its items: copy is added first and
     * is 0, delete is second and is 1.
     */
    final boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0: // copy
                copy(position);
                break;
            case 1: // delete

                remove(position);
                break;
        }
        // false : close the menu; true : not close the menu
        return false;
    }

    /**
     * Builds two 72dp items with white 18-size titles. The two addMenuItem calls at the end set
     * the menu indices, so reordering them would swap copy and delete in onMenuItemClick.
     */
    final void buildSwipeMenu(SwipeMenu menu) {
        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                getActivity());
        // set item background
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x39,
                0x2F)));

        // set item width
        deleteItem.setWidth(DensityUtils.dp2px(getActivity(), 72));

        // set item title
        deleteItem.setTitle("删除");
        // set item title fontsize
        deleteItem.setTitleSize(18);
        // set item title font color
        deleteItem.setTitleColor(Color.WHITE);
        // create "copy" item
        SwipeMenuItem copyItem = new SwipeMenuItem(
                getActivity());
        // set item background
        copyItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x9D,
                0x00)));

        // set item width
        copyItem.setWidth(DensityUtils.dp2px(getActivity(), 72));

        // set item title
        copyItem.setTitle("复制");
        // set item title fontsize
        copyItem.setTitleSize(18);
        // set item title font color
        copyItem.setTitleColor(Color.WHITE);


        // add to menu
        menu.addMenuItem(copyItem);
        menu.addMenuItem(deleteItem);
    }

    private void copy(int postion) {
        if (rowAdapter == null) {
            return;
        }
        MessageBean item = rowAdapter.getMessage(postion);
        // The toast appears only when copyToClipboard reports success.
        if (ClipboardUtil.copyToClipboard(_mActivity, item.getMsg())) {
            ToastUtil.show("内容已复制");
        }
    }

    public void remove(int postion) {
        if (rowAdapter == null) {
            return;
        }
        // Deletes by the adapter's bean at this position, then removes the same index from
        // messageList. This relies on the adapter's positions matching messageList indices.
        DbHelper.deleteMessage(rowAdapter.getMessage(postion).getMid());
        messageList.remove(postion);
        rowAdapter.notifyDataSetChanged();
        setEmptyImage();
    }

    @Override
    public void update(Observable o, final Object arg) {
        // handleUpdate touches views, so it is posted to the UI thread instead of running on the
        // thread that sent the notification.
        _mActivity.runOnUiThread(() -> handleUpdate(arg));
    }


    final void handleUpdate(Object arg) {
        if (arg != null) {
            if (arg instanceof MessageBean) {
                MessageBean bean = (MessageBean) arg;
                AppLogger.debug("收到新的消息 message:" + bean.toString());
                // Action 1 inserts the bean at the top, except that page_type 12 instead shows the
                // red dot and refreshes the interaction list. Action 3 reloads all messages from
                // the database. Action 2 removes the bean.
                if (bean.getAction() == 1) {
                    if (bean.getPage_type() != 12) {
                        messageList.add(0, bean);
                        if (rowAdapter != null) {
                            rowAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mViewRedDot.setVisibility(View.VISIBLE);
                        if (mXrecyclerView != null) {
                            mXrecyclerView.refresh();
                        }
                    }
                } else if (bean.getAction() == 3) {
                    updateMessageList();
                } else if (bean.getAction() == 2) {
                    // List.remove(Object) matches through MessageBean.equals. The list redraws
                    // only when a match was actually removed.
                    if (messageList.remove(bean)) {
                        if (rowAdapter != null) {
                            rowAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        // A UserInfoBean means the user changed, so stored messages are reloaded and interactions
        // restart from page 1. A null argument only restarts the interactions. Notifications of
        // any other type reach only setEmptyImage.
        if (arg == null || arg instanceof UserInfoBean) {
            if (arg != null) {
                updateMessageList();
            }
            page = 1;
            getUserInteraction();
        }
        setEmptyImage();
    }

    private void updateMessageList() {
        if (rowAdapter != null) {
            ArrayList<MessageBean> messages = DbHelper.loadMessages();
            // If loading returns null, the current rows are kept but the adapter is still
            // notified.
            if (messages != null) {
                messageList.clear();
                messageList.addAll(messages);
            }
            rowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置空白图显示
     */
    private void setEmptyImage() {
        // Example: on tab 1 with zero rows, the no-message image shows. On tab 2 with, say, 3
        // interaction items, the layout is hidden. Tab 2 is skipped while mAdapter is still null.
        if (tabFlag == 1) {
            if (rowAdapter.getCount() == 0) {
                layoutNoData.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.ic_no_message);
            } else {
                layoutNoData.setVisibility(View.GONE);
            }
        } else if (tabFlag == 2) {
            if (mAdapter == null) {
                return;
            }
            iv_no_data.setImageResource(R.mipmap.ic_no_message);
            layoutNoData.setVisibility((mAdapter.getItemCount() != 0) ? View.GONE : View.VISIBLE);
        }
    }

    private void getUserInteraction() {
        if (page == 1) {
            // Starting from page 1 re-enables load-more after an earlier request reached the end.
            mXrecyclerView.setNoMore(false);
        }

        UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
        // Captured so that onAfter picks the right spinner even if onData has since changed page
        // to -1.
        final int requestPage = page;
        if (userInfoBean != null) {
            ApiClient.getInstance().getUserInteractionList(null, userInfoBean.getUsername(), userInfoBean.getToken(), page, pageCount, new DataCallback() {
                @Override
                public void onData(String data) {
                    // A TypeToken is needed so Gson keeps the generic List<UserInteractionBean>
                    // element type when parsing.
                    Type type = new TypeToken<BaseBean<List<UserInteractionBean>>>() {
                    }.getType();
                    BaseBean<List<UserInteractionBean>> baseBean = new Gson().fromJson(data, type);
                    if (baseBean.isStateOK()) {
                        // This checks page at response time, so a refresh clears old items before
                        // the new page is appended.
                        if (page == 1) {
                            mAdapter.clearData();
                        }
                        if (baseBean.getData() != null) {
                            mAdapter.addData((List) baseBean.getData());
                        } else {
                            // Null data is taken as the end of the list: paging stops and the
                            // footer switches to no-more.
                            page = -1;
                            mXrecyclerView.setNoMore(true);
                        }
                        mAdapter.notifyDataSetChanged();
                        setEmptyImage();
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // A request for page 1 closes the refresh spinner. Any later page closes the
                    // load-more spinner.
                    if (requestPage == 1) {
                        mXrecyclerView.refreshComplete();
                    } else {
                        mXrecyclerView.loadMoreComplete();
                    }
                }
            });
        } else {
            // With no user, no request is made, so neither spinner-closing call in onAfter runs.
            // The interaction list is just emptied.
            mAdapter.clearData();
            mAdapter.notifyDataSetChanged();
        }
    }

    public void toCommentDetail(String b_id) {
        // Opens the comment detail for the given b_id inside FragmentHolderActivity.
        FragmentHolderActivity.startFragment(_mActivity, CommentDetailFragment.newInstance(b_id));
    }
}

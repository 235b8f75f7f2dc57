/*
 * Shows a screen of time-limited tasks: a header with the user's integral count and a mall button,
 * followed by a pull-to-refresh list of task rows. initData requests the task list from ApiClient
 * and parses the JSON with Gson. setViewData then writes the integral count and rebuilds the
 * adapter's rows. Each row's view holder draws the task's status and its end time, and it may run
 * a per-row CountDownTimer. Tapping a row's status either opens a tip dialog or sends a receive
 * request, and that request reloads the list. The fragment keeps every task view holder it creates
 * so onDestroyView can cancel their timers.
 */
package com.quavizo.btgame.ui.fragment.task;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.ItemListBean;
import com.quavizo.btgame.model.bean.innerbean.task.TaskActionInfoBean;
import com.quavizo.btgame.model.bean.innerbean.task.TaskInfoBean;
import com.quavizo.btgame.model.bean.innerbean.task.TaskTypeBean;
import com.quavizo.btgame.ui.holder.EmptyViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TimeLimitTaskInfoFragment extends TaskInfoFragment {

    private View mHeaderView;

    private ImageView mIvTaskInfoBg;
    private FrameLayout mLlTaskLayout;
    private TextView mTvIntegralCount;
    private ImageView mIvRefreshIntegral;
    private FrameLayout mFlIntegralMall;
    private TextView mTvIntegralMall;
    private TextView mTvTaskInfoDescription;

    private TimeLimitTaskAdapter mLimitTaskAdapter;

    private XRecyclerView mXRecyclerView;

    /**
     * Every TimeLimitTaskViewHolder the adapter creates is added here. The list grows with each
     * holder creation and is emptied only in onDestroyView, which uses it to cancel any running
     * timers.
     */
    private final List<TimeLimitTaskViewHolder> mTaskViewHolders = new ArrayList<>();


    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("限时任务");

        // initViews must run before initList, because initList attaches mHeaderView and uses
        // mXRecyclerView, and initViews sets both of them.
        initViews();
        initList();

        initData();
    }

    private void initData() {
        initData(true);
    }

    private void initViews() {
        mXRecyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
        initHeaderView();
    }

    private void initHeaderView() {
        // The header is inflated with no parent, so it gets no layout params from XML; they are
        // set below to full screen width and wrapped height.
        mHeaderView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_header_view_time_limit_task, null);

        mIvTaskInfoBg = (ImageView) mHeaderView.findViewById(R.id.iv_task_info_bg);
        mLlTaskLayout = (FrameLayout) mHeaderView.findViewById(R.id.ll_task_layout);
        mTvIntegralCount = (TextView) mHeaderView.findViewById(R.id.tv_integral_count);
        mIvRefreshIntegral = (ImageView) mHeaderView.findViewById(R.id.iv_refresh_integral);
        mFlIntegralMall = (FrameLayout) mHeaderView.findViewById(R.id.fl_integral_mall);
        mTvIntegralMall = (TextView) mHeaderView.findViewById(R.id.tv_integral_mall);
        mTvTaskInfoDescription = (TextView) mHeaderView.findViewById(R.id.tv_task_info_description);

        int width = ScreenUtil.getScreenWidth(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        mHeaderView.setLayoutParams(layoutParams);
        mIvTaskInfoBg.setImageResource(R.mipmap.img_task_center_time_limit);

        mFlIntegralMall.setOnClickListener(this);
        mIvRefreshIntegral.setOnClickListener(this);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // density converts dp to pixels, so a density of 2 gives a 32 px corner radius.
        gradientDrawable.setCornerRadius(16 * density);
        gradientDrawable.setColor(ContextCompat.getColor(_mActivity, R.color.color_f6f6f6));
        mFlIntegralMall.setBackground(gradientDrawable);
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        mXRecyclerView.setLayoutManager(layoutManager);
        List<ItemListBean> list = new ArrayList<>();

        // The adapter keeps this same list instance; clearItems and addItems change it in place.
        mLimitTaskAdapter = new TimeLimitTaskAdapter(list);
        mXRecyclerView.addHeaderView(mHeaderView);
        mXRecyclerView.setAdapter(mLimitTaskAdapter);
        // Loading more is turned off, so the list is refresh-only and onLoadMore is left empty.
        mXRecyclerView.setLoadingMoreEnabled(false);
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads through initData(), which passes true and so asks for
                // the loading dialog.
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    protected void initData(boolean isShowDialog) {
        // The fragment is passed as the first argument only when a dialog is wanted; otherwise
        // null is passed.
        ApiClient.getInstance().getTimeLimitTaskList(isShowDialog?this:null, new DataCallback() {
            @Override
            public void onAfter() {
                super.onAfter();
                // onAfter stops the pull-to-refresh indicator. The null check covers a callback
                // that arrives when the view field is not set.
                if (mXRecyclerView != null) {
                    mXRecyclerView.refreshComplete();
                }
            }

            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<TaskTypeBean>>() {
                }.getType();
                // If parsing yields null, nothing happens; a response that is not OK only shows
                // the server message.
                BaseBean<TaskTypeBean> model = new Gson().fromJson(data, type);
                if (model != null) {
                    if (model.isStateOK()) {
                        setViewData(model.getData());
                    } else {
                        ToastUtil.show(model.getMsg());
                    }
                }
            }
        });
    }

    /**
     * A null typeBean leaves the header and the list untouched. A null task list produces a single
     * view-type-0 placeholder row. An empty but non-null list produces no rows at all.
     */
    private void setViewData(TaskTypeBean typeBean) {
        if (typeBean != null) {
            //积分
            mTvIntegralCount.setText(String.valueOf(typeBean.getIntergral()));
            //任务
            List<ItemListBean> list = new ArrayList<>();
            // clearItems does not notify the adapter, which is why notifyDataSetChanged runs after
            // the new rows are added.
            mLimitTaskAdapter.clearItems();
            if(typeBean.getList() != null){
                for (TaskInfoBean taskInfoBean : typeBean.getList()) {
                    // View type 1 marks a task row, and the row carries its TaskInfoBean as data.
                    list.add(new ItemListBean(1, taskInfoBean));
                }
                mLimitTaskAdapter.addItems(list);
            }else{
                list.add(new ItemListBean(0));
                mLimitTaskAdapter.addItems(list);
            }
            mLimitTaskAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_time_limit_task_info;
    }

    @Override
    public void onDestroyView() {
        // Timers are cancelled so that no tick or onFinish reload runs after the view is gone;
        // holders are then forgotten before the base class tears down the view.
        for (TimeLimitTaskViewHolder viewHolder : mTaskViewHolders) {
            if (viewHolder.countDownTimer != null) {
                viewHolder.countDownTimer.cancel();
            }
        }
        mTaskViewHolders.clear();
        super.onDestroyView();
    }

    /**
     * The dialog title is built as name(finished/total), e.g. a task with 2 of 5 done reads
     * "Name(2/5)".
     */
    private void doingTimeLimitTaskWork(TaskInfoBean taskInfoBean) {
        StringBuilder sb = new StringBuilder();

        sb.append(taskInfoBean.getTask_name()).append("(").append(String.valueOf(taskInfoBean.getFinished_count())).append("/").append(String.valueOf(taskInfoBean.getTask_count())).append(")");
        TaskActionInfoBean taskActionInfoBean = new TaskActionInfoBean();
        taskActionInfoBean.setTaskTipTitle(sb.toString());
        taskActionInfoBean.setTaskTipProcess(taskInfoBean.getDescription());
        taskActionInfoBean.setIsShowDialog(1);
        taskActionInfoBean.setTask_type(taskInfoBean.getTask_type());
        taskActionInfoBean.setTaskInfoBean(taskInfoBean);

        // A game id that is present and not "0" gives two buttons: a close button with action 1
        // and a game-details button with action 19. Any other game id gives one acknowledge button
        // with action 1.
        if(!TextUtils.isEmpty(taskInfoBean.getGameid()) && !"0".equals(taskInfoBean.getGameid())){
            taskActionInfoBean.setBtnTxt1("关闭");
            taskActionInfoBean.setBtnTxt1Action(1);

            taskActionInfoBean.setBtnTxt2("游戏详情");
            taskActionInfoBean.setBtnTxt2Action(19);//跳转至游戏详情页
        }else {
            taskActionInfoBean.setBtnTxt1("我知道了");
            taskActionInfoBean.setBtnTxt1Action(1);
        }

        showTaskTipDialog(taskActionInfoBean);
    }

    /**
     * The same request is used to take a task (status -1) and to claim its reward (status 1). The
     * captured taskInfoBean still holds the status from before the request, so the checks below
     * reflect the action that was tapped.
     */
    private void getTimeLimitTaskReward(TaskInfoBean taskInfoBean) {
        ApiClient.getInstance().receiveTimeLimitTask(this, taskInfoBean.getTid(), new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean model = new Gson().fromJson(data, type);
                if (model != null) {
                    if (model.isStateOK()) {
                        // The list is reloaded without a dialog so rows show the new server state.
                        initData(false);
                        if (taskInfoBean.getStatus() == -1) {
                            //领取任务
                            ToastUtil.show("恭喜，领取任务成功");
                        } else if (taskInfoBean.getStatus() == 1) {
                            //领取奖励
                            ToastUtil.show("恭喜，获得" + taskInfoBean.getReward_intergral() + "积分！");
                            // Only a claimed reward sets the -1 fragment result and refreshes the
                            // user info.
                            setFragmentResult(-1, null);
                            getUserInfo();
                        }
                    } else {
                        ToastUtil.show(model.getMsg());
                    }
                }
            }
        });
    }

    class TimeLimitTaskAdapter extends RecyclerView.Adapter {

        List<ItemListBean> items;

        public TimeLimitTaskAdapter(List<ItemListBean> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 builds the empty placeholder. Every other type builds a task holder,
            // which is also registered in mTaskViewHolders for timer cleanup.
            RecyclerView.ViewHolder holder = null;
            View rootView = null;
            switch (viewType) {
                case 0:
                    rootView = LayoutInflaterUtil.from(mContext).inflate(R.layout.layout_no_data, null);
                    rootView.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder = new EmptyViewHolder(rootView);
                    break;
                default:
                    rootView = LayoutInflaterUtil.from(mContext).inflate(R.layout.item_task_info, null);
                    rootView.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT));
                    TimeLimitTaskViewHolder taskViewHolder = new TimeLimitTaskViewHolder(rootView);
                    mTaskViewHolders.add(taskViewHolder);
                    holder = taskViewHolder;
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only types 0 and 1 are bound; rows of any other type are left unbound.
            if (getItemViewType(position) == 0) {
                EmptyViewHolder emptyViewHolder = ((EmptyViewHolder) holder);
                emptyViewHolder.setEmptyImage(R.mipmap.ic_no_footprint);
            } else if (getItemViewType(position) == 1) {
                TimeLimitTaskViewHolder timeLimitTaskViewHolder = (TimeLimitTaskViewHolder) holder;
                TaskInfoBean infoBean = (TaskInfoBean) items.get(position).getData();

                // The last row hides its divider so nothing is drawn under the final row.
                if(position == getItemCount()-1){
                    timeLimitTaskViewHolder.dividerLine.setVisibility(View.GONE);
                }else {
                    timeLimitTaskViewHolder.dividerLine.setVisibility(View.VISIBLE);
                }
                timeLimitTaskViewHolder.rootLayout.setPadding((int) (6*density),0,(int)(6*density),0);
                // A single row gets all four corners rounded by 4dp. Otherwise the first row
                // rounds only its top corners, the last row only its bottom corners, and middle
                // rows stay square, so the rows read as one card.
                if(getItemCount() == 1){
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius(4*density);
                    gradientDrawable.setColor(ContextCompat.getColor(_mActivity,R.color.white));
                    timeLimitTaskViewHolder.rootLayout.setBackground(gradientDrawable);
                }else {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(ContextCompat.getColor(_mActivity,R.color.white));
                    if(position == 0){
                        // setCornerRadii takes x/y pairs in the order top-left, top-right,
                        // bottom-right, bottom-left. This array rounds the top two corners.
                        gradientDrawable.setCornerRadii(new float[] { 4*density, 4*density, 4*density, 4*density, 0, 0, 0f, 0f});
                    }
                    if(position == getItemCount()-1){
                        gradientDrawable.setCornerRadii(new float[] { 0, 0, 0f, 0f, 4*density, 4*density, 4*density, 4*density});
                    }
                    timeLimitTaskViewHolder.rootLayout.setBackground(gradientDrawable);
                }
                timeLimitTaskViewHolder.bind(infoBean);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        public void addItems(List<ItemListBean> items) {
            this.items.addAll(items);
            // The insert starts at the old size. For example, 3 existing rows plus 2 added rows
            // notify positions 3 and 4.
            notifyItemRangeInserted(this.items.size() - items.size(), items.size());
        }

        public void clearItems() {
            this.items.clear();
        }
    }

    class TimeLimitTaskViewHolder extends RecyclerView.ViewHolder {

        private ImageView taskIcon;
        private TextView taskTitle;
        private TextView taskProgress;
        private TextView taskTimeLimit;
        private TextView taskSubTitle;
        private FrameLayout statusLayout;
        private TextView statusText;
        private TextView countDownText;
        private FrameLayout integralLayout;
        private TextView integralText;
        private TextView integralCountText;
        private LinearLayout rootLayout;

        public View dividerLine;

        /**
         * There is at most one timer per holder. Because holders are recycled, bind cancels the
         * previous timer before starting or skipping a new one.
         */
        CountDownTimer countDownTimer;

        /**
         * The value is 172800 and is compared against count_down, which is in seconds.
         */
        private final long limitMillis = 60 * 60 * 48L;//超过该秒数(48小时)时按天显示剩余时间

        public TimeLimitTaskViewHolder(View itemView) {
            super(itemView);
            taskIcon = (ImageView) itemView.findViewById(R.id.iv_task_icon);
            taskTitle = (TextView) itemView.findViewById(R.id.tv_task_title);
            taskProgress = (TextView) itemView.findViewById(R.id.tv_task_progress);
            taskTimeLimit = (TextView) itemView.findViewById(R.id.tv_task_time_limit);
            taskSubTitle = (TextView) itemView.findViewById(R.id.tv_task_sub_title);
            statusLayout = (FrameLayout) itemView.findViewById(R.id.fl_task_status);
            statusText = (TextView) itemView.findViewById(R.id.tv_task_status);
            countDownText = (TextView) itemView.findViewById(R.id.tv_task_limit_time_count_down);
            integralLayout = (FrameLayout) itemView.findViewById(R.id.fl_task_integral);
            integralText = (TextView) itemView.findViewById(R.id.tv_task_integral);
            integralCountText = (TextView) itemView.findViewById(R.id.tv_task_integral_count);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_rootview);

            dividerLine = itemView.findViewById(R.id.view_line);
        }

        public void bind(TaskInfoBean taskInfoBean) {
            // Any exception during binding is printed and swallowed, which can leave the row
            // partly filled.
            try {
                if (TextUtils.isEmpty(taskInfoBean.getTask_icon())) {
                    taskIcon.setImageResource(R.mipmap.ic_task_time_icon);
                } else {
                    ImageLoader.getInstance().load(taskInfoBean.getTask_icon(), taskIcon, R.mipmap.ic_placeholder);
                }
                taskTitle.setText(taskInfoBean.getTask_name());
                taskSubTitle.setText(taskInfoBean.getDescription());

                StringBuilder sb = new StringBuilder();
                String count = String.valueOf(taskInfoBean.getFinished_count());
                String totoalCount = String.valueOf(taskInfoBean.getTask_count());
                // The finished count is colored by the span from index 1 to 1 + its length. For
                // "(3/10)", only the "3" at index 1 is colored.
                sb.append("(").append(count).append("/").append(totoalCount).append(")");
                SpannableString spannableString = new SpannableString(sb.toString());
                //完成项数字显示颜色
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0005"));
                spannableString.setSpan(foregroundColorSpan, 1, 1 + count.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                taskProgress.setMovementMethod(LinkMovementMethod.getInstance());
                taskProgress.setText(spannableString);


                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(12 * density);
                gradientDrawable.setColor(ContextCompat.getColor(mContext, R.color.color_fff4e8));
                integralLayout.setBackground(gradientDrawable);
                integralCountText.setVisibility(View.VISIBLE);
                integralCountText.setText("+" + taskInfoBean.getReward_intergral());

                GradientDrawable gradientDrawable1 = new GradientDrawable();
                gradientDrawable1.setCornerRadius(12 * density);
                int color = ContextCompat.getColor(mContext, R.color.color_5d5bd0);
                // Status 0 shows an outlined in-progress label, 1 a purple gradient claim button
                // with a check icon, 10 only an all-complete icon with no text, and -1 an outlined
                // take-task label. Other values keep whatever text and color the recycled view
                // already had.
                if (taskInfoBean.getStatus() == 0) {
                    gradientDrawable1.setColor(ContextCompat.getColor(mContext, R.color.white));
                    gradientDrawable1.setStroke((int) (1 * density), color);
                    statusText.setTextColor(color);
                    statusText.setText("进行中");
                    statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else if (taskInfoBean.getStatus() == 1) {
                    gradientDrawable1.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                    gradientDrawable1.setStroke((int) (0 * density), color);
                    gradientDrawable1.setColors(new int[]{Color.parseColor("#6353D4"), Color.parseColor("#B949F9")});
                    statusText.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    statusText.setText("兑奖");
                    statusText.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_task_complete), null, null, null);
                } else if (taskInfoBean.getStatus() == 10) {
                    gradientDrawable1.setColor(ContextCompat.getColor(mContext, R.color.transparent));
                    statusText.setText("");
                    statusText.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.ic_task_complete_all), null, null, null);
                } else if (taskInfoBean.getStatus() == -1) {
                    gradientDrawable1.setColor(ContextCompat.getColor(mContext, R.color.white));
                    gradientDrawable1.setStroke((int) (1 * density), color);
                    statusText.setTextColor(color);
                    statusText.setText("领任务");
                    statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                //设置状态背景
                statusLayout.setBackground(gradientDrawable1);

                //设置时间限制
                long savedTime = taskInfoBean.getEndtime() * 1000L;

                // The end time arrives in seconds and was scaled to milliseconds just above; it is
                // shown as month-day hour:minute followed by the end word.
                taskTimeLimit.setVisibility(View.VISIBLE);
                taskTimeLimit.setText(DensityUtil.formatTime(savedTime, "MM-dd HH:mm 结束"));

                // A countdown is shown only for tasks in progress that have a nonzero count_down.
                if(taskInfoBean.getStatus() == 0 && taskInfoBean.getCount_down() != 0){
                    countDownText.setVisibility(View.VISIBLE);
                    //显示倒计时
                    if (taskInfoBean.getCount_down() > limitMillis) {
                        if(countDownTimer != null){
                            countDownTimer.cancel();
                        }
                        // Above the 48-hour limit, whole days are shown once and never tick. For
                        // example, count_down 200000 s gives 2 days, because the fraction is
                        // truncated.
                        int days = getDays(taskInfoBean.getCount_down() * 1000L);
                        countDownText.setText("还剩" + String.valueOf(days) + "天");
                    } else {
                        if(countDownTimer != null){
                            countDownTimer.cancel();
                        }
                        // At or under the limit, a timer ticks every second. When it finishes, the
                        // list is reloaded with the dialog so the row picks up its new status.
                        countDownTimer = new CountDownTimer(taskInfoBean.getCount_down() * 1000L, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                updateCountDown(itemView, millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {
                                initData();
                            }
                        }.start();
                    }
                }else {
                    if(countDownTimer != null){
                        countDownTimer.cancel();
                    }
                    countDownText.setVisibility(View.GONE);
                }
                // The listener is rebound on every bind so that it captures this bind's
                // TaskInfoBean.
                statusLayout.setOnClickListener(v -> onStatusClick(taskInfoBean, v));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onStatusClick(TaskInfoBean taskInfoBean, View view) {
            handleStatusAction(taskInfoBean);
        }

        private void updateCountDown(View itemView, long l) {
            // This looks up the same TextView as countDownText through the item view.
            TextView tvCountDown = (TextView) itemView.findViewById(R.id.tv_task_limit_time_count_down);
            tvCountDown.setText(formatCountDown(l));
        }

        /**
         * This divides milliseconds by 86,400,000 (one day) and truncates the result.
         */
        private int getDays(long l) {
            Integer s = 1000;
            Integer i = s * 60;
            Integer j = i * 60;
            Integer k = j * 24;
            return (int) (l / k);
        }

        /**
         * Whole two-day blocks (172,800,000 ms) are removed first, so hours range up to 47. The
         * remainder is split into zero-padded hours, minutes and seconds. For example, 3,725,000
         * ms gives 0 blocks, 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". Leftover
         * milliseconds are dropped.
         */
        private String formatCountDown(Long l) {
            Integer s = 1000;
            Integer i = s * 60;
            Integer j = i * 60;
            Integer k = j * 24 * 2;
            Long m = l / k;
            Long n = (l - m * k) / j;
            Long o = (l - m * k - n * j) / i;
            Long p = (l - m * k - n * j - o * i) / s;
            StringBuffer sb = new StringBuffer();
            if (n < 10) {
                sb.append("0");
            }
            sb.append(String.valueOf(n)).append(":");
            if (o < 10) {
                sb.append("0");
            }
            sb.append(String.valueOf(o)).append(":");
            if (p < 10) {
                sb.append("0");
            }
            sb.append(String.valueOf(p));
            return sb.toString();
        }

        /**
         * A null bean is ignored. Status 0 opens the tip dialog, statuses 1 and -1 both send the
         * receive request, and status 10 or any other value does nothing.
         */
        public void handleStatusAction(TaskInfoBean taskInfoBean) {
            if (taskInfoBean != null) {
                switch (taskInfoBean.getStatus()) {
                    case 0:
                        //进行中
                        doingTimeLimitTaskWork(taskInfoBean);
                        break;
                    case 1:
                        //领取奖励
                        getTimeLimitTaskReward(taskInfoBean);
                        break;
                    case -1:
                        //领取任务
                        getTimeLimitTaskReward(taskInfoBean);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

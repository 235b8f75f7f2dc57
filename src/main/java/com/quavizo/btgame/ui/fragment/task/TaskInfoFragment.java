/*
 * Shows one category of tasks (new-user, daily or achievement), the user's point balance and a
 * link to the points mall, under a collapsing header whose colours depend on the category.
 * bindView reads the category into the static TASK_TYPE, then builds the views and the list, then
 * loads that category's data. The fetch parses the JSON response into rows and the balance.
 * Tapping a row either opens a tip dialog, runs a navigation action or claims a reward. Claims and
 * completed side tasks reload the list, and isDataChange tells the caller about it when the page
 * is popped.
 */
package com.quavizo.btgame.ui.fragment.task;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;
import com.quavizo.btgame.AppConfig;
import com.quavizo.btgame.MainActivity;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.innerbean.task.TaskActionInfoBean;
import com.quavizo.btgame.model.bean.innerbean.task.TaskInfoBean;
import com.quavizo.btgame.model.bean.innerbean.task.TaskTypeBean;
import com.quavizo.btgame.ui.listener.AppBarOffsetListener;
import com.quavizo.btgame.ui.fragment.InviteFriendsFragment;
import com.quavizo.btgame.ui.fragment.PersonalFragment;
import com.quavizo.btgame.ui.fragment.StrategyFragment;
import com.quavizo.btgame.ui.fragment.integral.IntegralMallFragment;
import com.quavizo.btgame.ui.fragment.question.UserQuestionFragment;
import com.quavizo.btgame.ui.fragment.transfer.TransferHomePageFragment;
import com.quavizo.btgame.ui.fragment.user.UserManagementFragment;
import com.quavizo.btgame.ui.holder.TaskInfoHolder;
import com.quavizo.btgame.widget.CenterDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TaskInfoFragment extends BaseFragment implements View.OnClickListener {

    public static final int TASK_TYPE_NEW = 1;
    public static final int TASK_TYPE_DAILY = 2;
    public static final int TASK_TYPE_ACHIEVEMENT = 3;

    /**
     * Current task category, defaulting to daily. Because the field is static, every instance of
     * the class shares it, so the most recently bound fragment decides what all instances read in
     * initData, setSubTitle and setViewData.
     */
    public static int TASK_TYPE = 2;

    private LinearLayout mLlTaskTag;
    private ImageView mIvTaskTag;
    private TextView mTvTaskType;
    private FrameLayout mLlTaskLayout;
    private TextView mTvIntegralCount;
    private ImageView mIvRefreshIntegral;
    private FrameLayout mFlIntegralMall;
    private RecyclerView mRecyclerView;
    private ImageView mIvTaskInfoBg;
    private TextView mTvIntegralMall;
    private LinearLayout mLlGameTitle;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsing;
    private ImageView mIcActionbarBack;
    private TextView mIcActionbarTitle;
    private TextView mTvTaskInfoDescription;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Stores the category under "task_type" in the arguments, where bindView picks it up. Values
     * other than 1, 2 or 3 give a page with no title and no data request.
     */
    public static TaskInfoFragment newInstance(int task_type){
        TaskInfoFragment fragment = new TaskInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("task_type", task_type);
        fragment.setArguments(bundle);
        return fragment;
    }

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
        // TASK_TYPE has to be set before initViews and initList, because setLayoutViews styles the
        // page from it and initList hands it to the adapter. A missing argument falls back to
        // daily (2).
        TASK_TYPE = getArguments().getInt("task_type", 2);

        initActionBackBarAndTitle("");

        // The order matters: initViews looks up mRecyclerView, initList uses it, and initData
        // fills the adapter that initList creates.
        initViews();
        initList();
        initData();
    }

    /**
     * Holds the rows. It is created once in initList and refilled in place by setViewData.
     */
    private com.jcodecraeer.xrecyclerview.adapter.HolderAdapter mAdapter;

    /**
     * The first load shows the loading view, because true makes the fetch pass this fragment to
     * ApiClient.
     */
    private void initData() {
        initData(true);
    }

    /**
     * Starts with an empty list so rows appear only after the first response. Each TaskInfoHolder
     * gets this fragment under tag_first and the category under tag_second, and the category is
     * the value of TASK_TYPE at this moment.
     */
    private void initList(){
        try {
            List<TaskInfoBean> data = new ArrayList<>();

            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(_mActivity);
            mRecyclerView.setLayoutManager(mLinearLayoutManager);

            mAdapter = new com.jcodecraeer.xrecyclerview.adapter.HolderAdapter<>(data, R.layout.item_task_info, TaskInfoHolder.class)
                    .setTagListener(R.id.tag_first, TaskInfoFragment.this)
                    .setTagListener(R.id.tag_second, TASK_TYPE);
            mRecyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        mLlTaskTag = (LinearLayout) findViewById(R.id.ll_task_tag);
        mIvTaskTag = (ImageView) findViewById(R.id.iv_task_tag);
        mTvTaskType = (TextView) findViewById(R.id.tv_task_type);
        mLlTaskLayout = (FrameLayout) findViewById(R.id.ll_task_layout);
        mTvIntegralCount = (TextView) findViewById(R.id.tv_integral_count);
        mIvRefreshIntegral = (ImageView) findViewById(R.id.iv_refresh_integral);
        mFlIntegralMall = (FrameLayout) findViewById(R.id.fl_integral_mall);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mIvTaskInfoBg = (ImageView) findViewById(R.id.iv_task_info_bg);
        mTvIntegralMall = (TextView) findViewById(R.id.tv_integral_mall);
        mLlGameTitle = (LinearLayout) findViewById(R.id.ll_game_title);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        mCollapsing = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
        mIcActionbarBack = (ImageView) findViewById(R.id.ic_actionbar_back);
        mIcActionbarTitle = (TextView) findViewById(R.id.ic_actionbar_title);
        mTvTaskInfoDescription = (TextView) findViewById(R.id.tv_task_info_description);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        setCollapsingListener();
        setLayoutViews();
        setViewListeners();

        setSwipeRefresh();
    }

    private void setSwipeRefresh(){
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The true flag scales the spinner. It then moves from -20 to 100 px below the top while
        // being pulled.
        mSwipeRefreshLayout.setProgressViewOffset(true, -20 , 100);

        mSwipeRefreshLayout.setOnRefreshListener(() -> onSwipeRefresh());
    }

    /**
     * A pull also calls initData(true), so the loading view shows as well as the spinner.
     * stopSwipeRefresh clears the spinner in each fetch's onAfter.
     */
    final void onSwipeRefresh() {
        initData(true);
    }

    private void setCollapsingListener(){
        mAppBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Pull-to-refresh is allowed only when the header is fully expanded (offset 0), so
                // a downward drag in the collapsed state scrolls the header back instead of
                // refreshing.
                if ( offset >= 0){
                    mSwipeRefreshLayout.setEnabled(true);
                }else{
                    mSwipeRefreshLayout.setEnabled(false);
                }

                float totalScrollRange = appBarLayout.getTotalScrollRange();
                // Maps how far the header is collapsed to an alpha byte in hex. For offset -50 of
                // a range of 200, 50/200*255 = 63.75, which rounds to 64 and gives "40". Offset 0
                // gives "0" and a full collapse gives "FF".
                String chanelBit = Integer.toHexString(Math.round(Math.abs(offset) / totalScrollRange * 255)).toUpperCase();
                // Pads a one-digit hex value to two digits, for example 10 → "A" → "0A", so the
                // colour string keeps its #AARRGGBB form.
                chanelBit = chanelBit.length() == 1 ? 0 + chanelBit : chanelBit;
                String colorViaAlpha = "#"+chanelBit + "FFFFFF";

                // The title bar fades from transparent white (#00FFFFFF) to opaque white
                // (#FFFFFFFF) as the header collapses.
                mLlGameTitle.setBackgroundColor(Color.parseColor(colorViaAlpha));

                // Passes the offset on to the base listener as well. onStateChanged relies on that
                // base listener to report its EXPANDED, COLLAPSED and IDLE states.
                super.onOffsetChanged(appBarLayout, offset);
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                switch (state) {
                    case EXPANDED:
                        setExpandedTitleView();
                        break;
                    case COLLAPSED:
                        setCollapsedTitleView();
                        break;
                    case IDLE:
                        // Between the two end states the title goes grey, readable over both the
                        // picture and the white bar.
                        setTitleColor(ContextCompat.getColor(_mActivity, R.color.color_818181));
                        break;
                    default:
                        break;
                }
            }

        });
        // Sets the expanded look before any scroll happens, because the listener only fires on
        // offset changes.
        setExpandedTitleView();
    }

    /**
     * Expanded look: white title and a white back arrow over the background picture, with a
     * transparent title bar.
     */
    private void setExpandedTitleView(){
        setTitleColor(ContextCompat.getColor(_mActivity, R.color.white));

        mLlGameTitle.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.transparent));
        mIcActionbarBack.setImageResource(R.mipmap.ic_actionbar_back);

        setStatusBar(0xcccccc);
        setSubTitle();
    }

    /**
     * Collapsed look: the normal text colour and a black back arrow on a white bar, which mirrors
     * setExpandedTitleView.
     */
    private void setCollapsedTitleView(){
        setTitleColor(ContextCompat.getColor(_mActivity, R.color.text_color_normal));

        mLlGameTitle.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.white));
        mIcActionbarBack.setImageResource(R.mipmap.ic_actionbar_back_black);

        setStatusBar(0xffcccccc);
        setSubTitle();
    }

    private void setViewListeners(){
        mFlIntegralMall.setOnClickListener(this);
        mIvRefreshIntegral.setOnClickListener(this);
    }

    @Override
    public void pop() {
        if (isDataChange){
            setFragmentResult(-1, null);
        }
        super.pop();
    }

    /**
     * Set only after a successful reward claim in getTaskReward. It is read in pop.
     */
    private boolean isDataChange = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_refresh_integral:
                // Refreshes only the balance text, through the base class's getUserIntegral. The
                // task list is not reloaded.
                getCurrentUserIntegral();
                break;
            case R.id.fl_integral_mall:
                start(new IntegralMallFragment());
                break;
            default:
                break;
        }
    }

    private void getCurrentUserIntegral(){
        // The callback delivers the balance as an int, and onIntegralLoaded writes it to the count
        // view.
        getUserIntegral(data -> {
                onIntegralLoaded(data);
        });
    }

    final void onIntegralLoaded(int data) {
        mTvIntegralCount.setText(String.valueOf(data));
    }

    private void setLayoutViews() {
        GradientDrawable mIndexTaskLayoutDrawable = new GradientDrawable();
        // The radius is 16 dp converted with the screen density, for example 48 px at density 3.
        float radius = 16*density;
        // GradientDrawable radii run top-left, top-right, bottom-right, bottom-left as x,y pairs,
        // so the tag keeps square left corners and rounded right ones.
        mIndexTaskLayoutDrawable.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});

        // Each category sets the title, the description with a matching shadow colour, the
        // background picture, the tag colour and icon, and the colours of the balance and mall
        // link. An unknown TASK_TYPE skips all of this and only applies the two backgrounds below.
        if (TASK_TYPE == TASK_TYPE_DAILY){
            setTitle("每日任务");

            mTvTaskInfoDescription.setText(_mActivity.getResources().getString(R.string.string_description_task_info_daily));
            mTvTaskInfoDescription.setShadowLayer(2f, 2f, 2f, Color.parseColor("#8AE77752"));
            mIvTaskInfoBg.setImageResource(R.mipmap.img_task_center_daily);

            mIndexTaskLayoutDrawable.setColor(Color.parseColor("#8AE77752"));
            mTvTaskType.setText("每日任务");
            mIvTaskTag.setImageResource(R.mipmap.ic_task_type_icon_hi);

            mTvIntegralCount.setTextColor(Color.parseColor("#FF8F7A"));

            mIvRefreshIntegral.setImageResource(R.mipmap.ic_integral_refresh_pink);
            mTvIntegralMall.setTextColor(Color.parseColor("#FF8F7A"));
            mTvIntegralMall.setCompoundDrawablesWithIntrinsicBounds(_mActivity.getResources().getDrawable(R.mipmap.ic_integral_mall_pink), null, null, null);
        }else if (TASK_TYPE == TASK_TYPE_NEW) {
            setTitle("新手任务");

            mTvTaskInfoDescription.setText(_mActivity.getResources().getString(R.string.string_description_task_info_new));
            mTvTaskInfoDescription.setShadowLayer(2f, 2f, 2f, Color.parseColor("#8A23B1D9"));
            mIvTaskInfoBg.setImageResource(R.mipmap.img_task_center_new);

            mIndexTaskLayoutDrawable.setColor(Color.parseColor("#8A23B1D9"));
            mTvTaskType.setText("新手任务");
            mIvTaskTag.setImageResource(R.mipmap.ic_task_type_icon_new);

            mTvIntegralCount.setTextColor(Color.parseColor("#FF8F19"));

            mIvRefreshIntegral.setImageResource(R.mipmap.ic_integral_refresh_orange);
            mTvIntegralMall.setTextColor(Color.parseColor("#FF8F19"));
            mTvIntegralMall.setCompoundDrawablesWithIntrinsicBounds(_mActivity.getResources().getDrawable(R.mipmap.ic_integral_mall_orange), null, null, null);
        }else if (TASK_TYPE == TASK_TYPE_ACHIEVEMENT) {
            setTitle("成就任务");

            mTvTaskInfoDescription.setText(_mActivity.getResources().getString(R.string.string_description_task_info_achievement));
            mTvTaskInfoDescription.setShadowLayer(2f, 2f, 2f, Color.parseColor("#8AF28217"));
            mIvTaskInfoBg.setImageResource(R.mipmap.img_task_center_trophy);

            mIndexTaskLayoutDrawable.setColor(Color.parseColor("#8AF28217"));
            mTvTaskType.setText("成就任务");
            mIvTaskTag.setImageResource(R.mipmap.ic_task_type_icon_trophy);

            mTvIntegralCount.setTextColor(Color.parseColor("#FF8F19"));

            mIvRefreshIntegral.setImageResource(R.mipmap.ic_integral_refresh_orange);
            mTvIntegralMall.setTextColor(Color.parseColor("#FF8F19"));
            mTvIntegralMall.setCompoundDrawablesWithIntrinsicBounds(_mActivity.getResources().getDrawable(R.mipmap.ic_integral_mall_orange), null, null, null);
        }
        // Applied after the branch, so the tag gets its rounded background even when no category
        // matched; it is then uncoloured.
        mLlTaskTag.setBackground(mIndexTaskLayoutDrawable);
        GradientDrawable mFlIntegralMallGradientDrawable = new GradientDrawable();
        mFlIntegralMallGradientDrawable.setCornerRadius(16*density);
        mFlIntegralMallGradientDrawable.setColor(ContextCompat.getColor(_mActivity, R.color.color_f6f6f6));
        mFlIntegralMall.setBackground(mFlIntegralMallGradientDrawable);
    }

    /**
     * Re-applies the category title. The expanded and collapsed handlers call it after changing
     * colours.
     */
    public void setSubTitle(){
        if (TASK_TYPE == TASK_TYPE_NEW){
            setTitle("新手任务");
        }else if (TASK_TYPE == TASK_TYPE_DAILY){
            setTitle("每日任务");
        }else if (TASK_TYPE == TASK_TYPE_ACHIEVEMENT) {
            setTitle("成就任务");
        }
    }

    private void setViewData(TaskTypeBean data){
        if (data!=null){
            // The balance comes with each list response, so every reload also refreshes the count.
            mTvIntegralCount.setText(String.valueOf(data.getIntergral()));

            List<TaskInfoBean> list = data.getList();
            // A null list keeps the rows already shown. A non-null list, even an empty one,
            // replaces them all.
            if (list != null) {
                mAdapter.clearData();
                mAdapter.addData(list);
                mAdapter.notifyDataSetChanged();
            }
            // Only the new-user page checks whether its whole set is done. It uses the list from
            // the response, not the adapter's data.
            if (TASK_TYPE == TASK_TYPE_NEW){
                checkTaskNewlyFinish(data.getList());
            }
        }
    }

    private void checkTaskNewlyFinish(List<TaskInfoBean> list){
        // With an empty or missing list there is nothing to judge, so no result is posted.
        if (list == null || list.size() == 0){
            return;
        }
        boolean isAllFinished = true;
        // Any row whose task_type is not 1 stops the check with no result. Otherwise every row
        // must have status 1 or 10: statuses [1, 10] post -1, while [1, 0] do not.
        for (TaskInfoBean bean : list){
            if (bean.getTask_type() == 1){
                isAllFinished = isAllFinished && (bean.getStatus() == 1 || bean.getStatus() == 10);
            }else{
                return;
            }
        }

        if (isAllFinished){
             //新手任务全部完成
            setFragmentResult(-1, null);
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_task_info;
    }

    //点击事件
    public void actionTask(TaskInfoBean bean) {
        // Status 0 starts the task's action and 1 claims its reward. Any other status, and a null
        // bean, are ignored.
        if (bean == null) {
            return;
        }
        switch (bean.getStatus()) {
            case 0://未完成
                doingTaskWork(bean);
                break;
            case 1://可领取
                completeTaskWork(bean);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the request by category. The flag decides whether the request gets this fragment as
     * its loading host (true) or null (false, for silent reloads after actions). Unknown
     * categories make no request.
     */
    protected void initData(final boolean isShowLoadingView) {
        switch (TASK_TYPE){
            case TASK_TYPE_NEW:
                getTaskNewData(isShowLoadingView);
                break;
            case TASK_TYPE_DAILY:
                getTaskDailyData(isShowLoadingView);
                break;
            case TASK_TYPE_ACHIEVEMENT:
                getTaskAchievementData(isShowLoadingView);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by all three fetches. A null parse result, which Gson returns for an empty string,
     * shows nothing. A non-OK state shows the server's message as a toast.
     */
    private void fixJsonData(String data){
        Type type = new TypeToken<BaseBean<TaskTypeBean>>() {
        }.getType();
        BaseBean<TaskTypeBean> result = new Gson().fromJson(data, type);
        if (result != null) {
            if (result.isStateOK()) {
                TaskTypeBean taskToday = result.getData();
                setViewData(taskToday);
            } else {
                ToastUtil.show(result.getMsg());
            }
        }
    }

    /**
     * Safe to call at any time: it only stops the spinner if a pull actually started one.
     */
    private void stopSwipeRefresh(){
        if (mSwipeRefreshLayout != null){
            if (mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void getTaskNewData(boolean isShowLoadingView){
        // onAfter stops the spinner whether or not onData ran, so a failed request does not leave
        // it spinning.
        ApiClient.getInstance().getTaskNewData(isShowLoadingView ? this : null, new DataCallback() {
            @Override
            public void onData(String data) {
                fixJsonData(data);
            }
            @Override
            public void onAfter() {
                super.onAfter();
                stopSwipeRefresh();
            }
        });
    }

    private void getTaskDailyData(boolean isShowLoadingView){
        ApiClient.getInstance().getTaskDailyData(isShowLoadingView ? this : null, new DataCallback() {
            @Override
            public void onData(String data) {
                fixJsonData(data);
            }
            @Override
            public void onAfter() {
                super.onAfter();
                stopSwipeRefresh();
            }
        });
    }

    private void getTaskAchievementData(boolean isShowLoadingView){
        ApiClient.getInstance().getTaskAchievementData(isShowLoadingView ? this : null, new DataCallback() {
            @Override
            public void onData(String data) {
                fixJsonData(data);
            }
            @Override
            public void onAfter() {
                super.onAfter();
                stopSwipeRefresh();
            }
        });
    }

    /*
    * 任务tip
    * */
    private TaskActionInfoBean getTaskTipByID(int tid){
        try {
            // Reads and parses the whole asset list on every lookup. It returns the first entry
            // whose tid matches, or null when none matches or the file cannot be read or parsed.
            String json = DensityUtil.readAssetsFile(_mActivity, "json/task_tips_list.json");
            Type type = new TypeToken<List<TaskActionInfoBean>>() {}.getType();
            List<TaskActionInfoBean> result = new Gson().fromJson(json, type);
            if (result!=null){
                for (TaskActionInfoBean bean: result){
                    if (tid == bean.getTid()){
                        return bean;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The title shows progress as name(finished/total), for example "Share(1/3)". Tasks with no
     * tip entry in the asset file do nothing when tapped.
     */
    private void doingTaskWork(TaskInfoBean taskBean) {
        StringBuilder tipTitle = new StringBuilder();
        tipTitle.append(taskBean.getTask_name()).append("(").append(String.valueOf(taskBean.getFinished_count())).append("/").append(String.valueOf(taskBean.getTask_count())).append(")");

        TaskActionInfoBean taskActionInfoBean = getTaskTipByID(taskBean.getTid());
        if (taskActionInfoBean != null){
            // The entry is a fresh object from getTaskTipByID, so filling it in with this task's
            // title, type and bean does not change any other lookup.
            taskActionInfoBean.setTaskTipTitle(tipTitle.toString());
            taskActionInfoBean.setTask_type(taskBean.getTask_type());
            taskActionInfoBean.setTaskInfoBean(taskBean);

            // For task type 3, each "$" in the tip text becomes the task's target count. With a
            // count of 5, "Invite $ friends" becomes "Invite 5 friends".
            if (taskBean.getTask_type() == 3){
                String process = taskActionInfoBean.getTaskTipProcess();
                if (!TextUtils.isEmpty(process)) {
                    taskActionInfoBean.setTaskTipProcess(process.replace("$", String.valueOf(taskBean.getTask_count())));
                }
            }

            // Entries with isShowDialog 1 open the tip dialog. All others run
            // action_without_dialog straight away through the same dispatcher the dialog buttons
            // use.
            if (taskActionInfoBean.isShowDialog == 1){
                showTaskTipDialog(taskActionInfoBean);
            }else{
                taskDialogBtnClick(taskActionInfoBean.getAction_without_dialog());
            }
        }
    }

    private void completeTaskWork(TaskInfoBean taskBean){

        getTaskReward(taskBean);

    }

    /**
     * Created on first use in showTaskTipDialog and reused afterwards. The five view fields below
     * are looked up once, together with it.
     */
    private CenterDialog taskTipDialog;
    private TextView mTvTaskTitle;
    private TextView mTvTaskProcess;
    private TextView mBtnTxt1;
    private TextView mBtnTxt2;
    private View mViewMidLine;


    protected void showTaskTipDialog(TaskActionInfoBean taskActionInfoBean) {
        if (taskTipDialog == null) {
            taskTipDialog = new CenterDialog(_mActivity,
                    LayoutInflater.from(_mActivity).inflate(R.layout.layout_dialog_task_tip, null),
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);

            mTvTaskTitle = (TextView) taskTipDialog.findViewById(R.id.tv_task_title);
            mTvTaskProcess = (TextView) taskTipDialog.findViewById(R.id.tv_task_process);
            mBtnTxt1 = (TextView) taskTipDialog.findViewById(R.id.btn_txt_1);
            mBtnTxt2 = (TextView) taskTipDialog.findViewById(R.id.btn_txt_2);
            mViewMidLine = taskTipDialog.findViewById(R.id.view_mid_line);
        }

        // The click listeners are set again on each show, so the lambdas capture the bean for the
        // current task and not the one for which the dialog was first built.
        mTvTaskTitle.setText(taskActionInfoBean.getTaskTipTitle());
        mTvTaskProcess.setText(taskActionInfoBean.getTaskTipProcess());
        if (TextUtils.isEmpty(taskActionInfoBean.getBtnTxt1())){
            mBtnTxt1.setVisibility(View.GONE);
        }else{
            mBtnTxt1.setVisibility(View.VISIBLE);
            mBtnTxt1.setText(taskActionInfoBean.getBtnTxt1());
            mBtnTxt1.setOnClickListener(v -> onBtnTxt1Click(taskActionInfoBean, v));
        }

        // With no second button, the divider between the buttons is also hidden, so a single
        // button has no stray line.
        if (TextUtils.isEmpty(taskActionInfoBean.getBtnTxt2())){
            mBtnTxt2.setVisibility(View.GONE);
            mViewMidLine.setVisibility(View.GONE);
        }else{
            mBtnTxt2.setVisibility(View.VISIBLE);
            mViewMidLine.setVisibility(View.VISIBLE);
            mBtnTxt2.setText(taskActionInfoBean.getBtnTxt2());
            mBtnTxt2.setOnClickListener(v -> onBtnTxt2Click(taskActionInfoBean, v));
        }

        taskTipDialog.show();
    }

    final void onBtnTxt1Click(TaskActionInfoBean taskActionInfoBean, View v) {
        taskDialogBtnClick(taskActionInfoBean.getBtnTxt1Action());
    }

    final void onBtnTxt2Click(TaskActionInfoBean taskActionInfoBean, View v) {
        // Only task type 4 passes its TaskInfoBean along. Action 19 needs it for the game id and
        // type, and without it does nothing.
        if (taskActionInfoBean.getTask_type() == 4) {
            taskDialogBtnClick(taskActionInfoBean.getBtnTxt2Action(),taskActionInfoBean.getTaskInfoBean());
        } else {
            taskDialogBtnClick(taskActionInfoBean.getBtnTxt2Action());
        }
    }

    protected void taskDialogBtnClick(int action) {
        taskDialogBtnClick(action, null);
    }

    /*
    * 任务弹窗按钮点击事件
    * */
    protected void taskDialogBtnClick(int action, TaskInfoBean taskInfoBean) {
        // The dialog is dismissed before any action, whether the action came from a button or from
        // a task without a dialog.
        if (taskTipDialog != null && taskTipDialog.isShowing()) {
            taskTipDialog.dismiss();
        }

        switch (action) {
            case 11://绑定手机号
                start(UserManagementFragment.newInstance(1));
                break;
            case 12:
                // Opens the question page only when logged in, since it needs the current user's
                // uid. Otherwise the tap does nothing.
                if (UserManager.getInstance().isLoggedIn()) {
                    start(UserQuestionFragment.newInstance(UserManager.getInstance().getUserInfo().getUid()));
                }
                break;
            case 13://完善资料
                start(new PersonalFragment());
                break;
            case 14:
                // completeTask is asynchronous. The page opens at once, and the task list reloads
                // silently when the server replies.
                completeTask("app");
                start(new StrategyFragment());
                break;
            case 15:
                completeTask("transfer");
                start(new TransferHomePageFragment());
                break;
            case 16://邀请好友
                // When isShareDialogOnly() is true, the share dialog opens directly and the login
                // check is skipped.
                if (AppConfig.isShareDialogOnly()) {
                    justShowShareDialog();
                } else {
                    if (checkLogin()) {
                        // Request code 2439 reaches onFragmentResult, which here only passes it to
                        // the base class.
                        startForResult(new InviteFriendsFragment(), 2439);
                    }
                }
                break;
            case 17://每日签到
                start(new TaskSignInFragment());
                break;
            case 18: {//交叉分享
                // Reports the task, then opens MainActivity with the isShowMainDialog flag set to
                // 1.
                completeTask("cross");
                Intent intent = new Intent();
                intent.putExtra("isShowMainDialog", 1);
                intent.setClass(_mActivity, MainActivity.class);
                _mActivity.startActivity(intent);
                break;
            }
            case 19:
                if (taskInfoBean != null) {
                    goGameDetail(taskInfoBean.getGameid(), taskInfoBean.getGame_type());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the activity result to the Tencent SDK together with iUiListener, so that the
        // SDK's share and login callbacks can run.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }

    //以下 分享成功callback回调
    @Override
    protected void onShareSuccess() {
        // A reported share reloads the list silently once the server accepts it, so a share task's
        // progress updates.
        sendShareSuccess();
    }

    private void sendShareSuccess() {
        ApiClient.getInstance().sendShareSuccess(null, 1, new DataCallback() {
            @Override
            public void onData(String data) {
                initData(false);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads silently each time the fragment is shown again, for example on return from a
        // page that an action opened.
        if (!hidden) {
            initData(false);
        }
    }

    /*
    * 其他任务完成
    * */
    private void completeTask(String taskTag) {
        ApiClient.getInstance().completeTask(null, taskTag, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean bean = new Gson().fromJson(data, type);
                // The reply is parsed as a plain BaseBean. A non-OK state shows the server's
                // message as a toast instead of reloading.
                if (bean.isStateOK()) {
                    initData(false);
                } else {
                    ToastUtil.show(bean.getMsg());
                }
            }
        });
    }

    /*
    * 领取任务积分
    * */
    private void getTaskReward(TaskInfoBean taskInfoBean) {
        // Passes this fragment as the loading host, so a claim shows the loading view, unlike the
        // silent completeTask call.
        ApiClient.getInstance().getTaskReward(this, taskInfoBean.getTid(), 0, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<TaskInfoBean>>() {
                }.getType();
                BaseBean<TaskInfoBean> result = new Gson().fromJson(data, type);
                if (result != null) {
                    if (result.isStateOK()) {
                        // After a successful claim the list reloads, a toast shows the reward from
                        // the tapped bean, isDataChange is set for pop, and getUserInfo refreshes
                        // the user data.
                        initData(false);
                        ToastUtil.show("恭喜，获得" + taskInfoBean.getReward_intergral() + "积分！");
                        isDataChange = true;

                        getUserInfo();
                    } else {
                        ToastUtil.show(result.getMsg());
                    }
                }
            }
        });
    }


}

/*
 * Shows a task-center screen that fetches one TaskBean from the server and paints it onto fixed
 * views: the user's level on a five-step track, unclaimed points, weekly ranking, and done or
 * not-done marks for the sign-in, beginner and daily tasks. bindView finds every view first and
 * then starts the first fetch, so the views exist before the async callback writes to them. Each
 * time the fragment is shown again, the data is fetched again without passing the fragment to the
 * request. Taps on the rows open other fragments; task rows are opened for a result, each with its
 * own request code.
 */
package com.quavizo.btgame.ui.fragment.task;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.innerbean.task.TaskBean;
import com.quavizo.btgame.ui.fragment.UpgradeStrategyFragment;
import com.quavizo.btgame.ui.fragment.integral.IntegralMallFragment;
import com.quavizo.btgame.ui.fragment.user.UserRankingFragment;

import java.lang.reflect.Type;

/**
 * @Description: <任务中心Fragment类>
 */
public class TaskCenterFragment extends BaseFragment implements View.OnClickListener{

    /**
     * View references live in two field blocks, this one and a second below the request codes;
     * initViews fills both blocks, and later code assumes all are non-null.
     */
    private ImageView mIvQuestion;
    private TextView mTvUnReceiveIntegral;
    private ProgressBar mPbProgress;
    private LinearLayout mLlActiveRanking;
    private TextView mTvActiveRanking;
    private TextView mTvActive;
    private LinearLayout mLlIntegralMall;
    private TextView mTvIntegralMall;
    private LinearLayout mLlUpgradeStrategy;
    private TextView mTvUpgradeStrategy;
    private ImageView mIvTaskCenterPic2;


    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    /**
     * No presenter is used; the data request is made straight through ApiClient in initData.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * The order matters: initViews must run before initData, because the fetch callback calls
     * setViewData, which writes to the fields that initViews assigns.
     */
    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("任务中心");

        initViews();
        initData();
    }

    /**
     * Every lookup must succeed before setLayoutListeners runs, since it calls setOnClickListener
     * on these fields without null checks.
     */
    private void initViews() {
        mIvQuestion = (ImageView) findViewById(R.id.iv_question);
        mTvUnReceiveIntegral = (TextView) findViewById(R.id.tv_un_receive_integral);
        mPbProgress = (ProgressBar) findViewById(R.id.pbProgress);
        mLlActiveRanking = (LinearLayout) findViewById(R.id.ll_active_ranking);
        mTvActiveRanking = (TextView) findViewById(R.id.tv_active_ranking);
        mTvActive = (TextView) findViewById(R.id.tv_active);
        mLlIntegralMall = (LinearLayout) findViewById(R.id.ll_integral_mall);
        mTvIntegralMall = (TextView) findViewById(R.id.tv_integral_mall);
        mLlUpgradeStrategy = (LinearLayout) findViewById(R.id.ll_upgrade_strategy);
        mTvUpgradeStrategy = (TextView) findViewById(R.id.tv_upgrade_strategy);
        mIvTaskCenterPic2 = (ImageView) findViewById(R.id.iv_task_center_pic_2);

        mLlTaskItemSignIn = (LinearLayout) findViewById(R.id.ll_task_item_sign_in);
        mTvTaskItemSignInStatus = (TextView) findViewById(R.id.tv_task_item_sign_in_status);
        mViewTaskItemSignInStatus = findViewById(R.id.view_task_item_sign_in_status);
        mLlTaskItemNew = (LinearLayout) findViewById(R.id.ll_task_item_new);
        mTvTaskItemNewStatus = (TextView) findViewById(R.id.tv_task_item_new_status);
        mViewTaskItemNewStatus = findViewById(R.id.view_task_item_new_status);
        mLlTaskItemDaily = (LinearLayout) findViewById(R.id.ll_task_item_daily);
        mTvTaskItemDailyStatus = (TextView) findViewById(R.id.tv_task_item_daily_status);
        mViewTaskItemDailyStatus = findViewById(R.id.view_task_item_daily_status);
        mLlTaskItemAchievement = (LinearLayout) findViewById(R.id.ll_task_item_achievement);

        mLlTaskItemRecommend = (LinearLayout) findViewById(R.id.ll_task_item_recommend);

        mIvQuestion2 = (ImageView) findViewById(R.id.iv_question_2);
        mTvUserLevel = (TextView) findViewById(R.id.tv_user_level);
        mTvLevel1 = (TextView) findViewById(R.id.tv_level_1);
        mIvDotLevel1 = (ImageView) findViewById(R.id.iv_dot_level_1);
        mTvLevel2 = (TextView) findViewById(R.id.tv_level_2);
        mIvDotLevel2 = (ImageView) findViewById(R.id.iv_dot_level_2);
        mTvLevel3 = (TextView) findViewById(R.id.tv_level_3);
        mIvDotLevel3 = (ImageView) findViewById(R.id.iv_dot_level_3);
        mTvLevel4 = (TextView) findViewById(R.id.tv_level_4);
        mIvDotLevel4 = (ImageView) findViewById(R.id.iv_dot_level_4);
        mTvLevel5 = (TextView) findViewById(R.id.tv_level_5);
        mIvDotLevel5 = (ImageView) findViewById(R.id.iv_dot_level_5);
        mFlUserLevel = (FrameLayout) findViewById(R.id.fl_user_level);
        mLlShapeList = (LinearLayout) findViewById(R.id.ll_shape_list);

        // Backgrounds and listeners are set only after every field above has been assigned.
        setLayoutViews();
        setLayoutListeners();
    }

    private void setLayoutListeners() {
        mIvQuestion.setOnClickListener(this);
        mLlActiveRanking.setOnClickListener(this);
        mLlIntegralMall.setOnClickListener(this);
        mLlUpgradeStrategy.setOnClickListener(this);

        mLlTaskItemSignIn.setOnClickListener(this);
        mLlTaskItemNew.setOnClickListener(this);
        mLlTaskItemDaily.setOnClickListener(this);
        mLlTaskItemAchievement.setOnClickListener(this);
        mLlTaskItemRecommend.setOnClickListener(this);
        mIvQuestion2.setOnClickListener(this);
    }

    /**
     * One listener serves every clickable view and routes on the view id, so each id passed to
     * setOnClickListener needs a case here or the tap falls to the empty default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both question icons and the upgrade row share this case through fall-through, so all
            // three open the same page.
            case R.id.iv_question:
            case R.id.iv_question_2:
            case R.id.ll_upgrade_strategy:
                //升级攻略页面
                start(new UpgradeStrategyFragment());
                break;
            case R.id.ll_integral_mall:
                //积分商城
                start(new IntegralMallFragment());
                break;
            case R.id.ll_active_ranking:
                //活跃排行榜
                start(UserRankingFragment.newInstance("sign"));
                break;
            case R.id.ll_task_item_sign_in:
                //每日签到
                startForResult(new TaskSignInFragment(), ACTION_TASK_SIGNIN);
                break;
            case R.id.ll_task_item_new:
                //新手任务
                startForResult(TaskInfoFragment.newInstance(1), ACTION_TASK_NEW);
                break;
            case R.id.ll_task_item_daily:
                //每日任务
                startForResult(TaskInfoFragment.newInstance(2), ACTION_TASK_DAILY);
                break;
            case R.id.ll_task_item_achievement:
                //成就任务
                startForResult(TaskInfoFragment.newInstance(3), ACTION_TASK_ACHIEVEMENT);
                break;
            case R.id.ll_task_item_recommend:
                //限时任务
                startForResult(new TimeLimitTaskInfoFragment(), Action_Task_LIMIT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible does work: it resets the status bar colors and fetches again
        // with initData(false), so the counts and flags refresh after a child page closes.
        if (!hidden) {
            setStatusBarNoLimit(0xCCCCCC);
            setImmersiveStatusBarNoLimit(true, 0xCCCCCC);

            initData(false);
        }
    }

    private void setLayoutViews() {
        // One GradientDrawable instance becomes the background of all three labels, so a later
        // change to it shows on all three. The radius is 12 times density in pixels; with density
        // 3.0 the radius is 36 px.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(12 * density);
        drawable.setColor(ContextCompat.getColor(_mActivity, R.color.color_ec2e56));
        mTvActiveRanking.setBackground(drawable);
        mTvIntegralMall.setBackground(drawable);
        mTvUpgradeStrategy.setBackground(drawable);
    }

    /**
     * A null bean changes nothing, so the views keep whatever they last showed.
     */
    private void setViewData(TaskBean taskBean) {
        if (taskBean != null) {
            //用户等级
            mTvUserLevel.setText(getUserLevelTxt(taskBean.getUser_level()));
            setLineUserLevel(taskBean.getUser_level());

            //未领取的积分
            mTvUnReceiveIntegral.setText(Html.fromHtml(_mActivity.getResources().getString(R.string.string_un_receive_integral, String.valueOf(taskBean.getReceive_intergral()))));

            // A ranking of 0, or of 30 or more, reads as not ranked this week; for example 5 gives
            // "本周：NO.5", while 30 gives "本周：未上榜".
            if (taskBean.getIntergral_ranking() == 0 || taskBean.getIntergral_ranking() >= 30) {
                mTvActive.setText("本周：未上榜");
            } else {
                mTvActive.setText("本周：NO." + String.valueOf(taskBean.getIntergral_ranking()));
            }

            //每日签到
            if (taskBean.getSign_flag() == 0) {
                mTvTaskItemSignInStatus.setText("已完成");
                mViewTaskItemSignInStatus.setVisibility(View.INVISIBLE);
            } else {
                mTvTaskItemSignInStatus.setText("未完成");
                mViewTaskItemSignInStatus.setVisibility(View.VISIBLE);
            }

            //新手任务
            if (taskBean.getNt_flag() == 0) {
                mTvTaskItemNewStatus.setText("已完成");
                mViewTaskItemNewStatus.setVisibility(View.INVISIBLE);
            } else {
                mTvTaskItemNewStatus.setText("未完成");
                mViewTaskItemNewStatus.setVisibility(View.VISIBLE);
            }

            //每日任务
            if (taskBean.getDt_flag() == 0) {
                mTvTaskItemDailyStatus.setText("已完成");
                mViewTaskItemDailyStatus.setVisibility(View.INVISIBLE);
            } else {
                mTvTaskItemDailyStatus.setText("未完成");
                mViewTaskItemDailyStatus.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every call first resets all five steps to the plain style (white background, 9 sp text,
     * white dot), then highlights only the step that matches level. Without the reset, a refresh
     * after a level change would leave the old step highlighted.
     */
    private void setLineUserLevel(int level) {
        mFlUserLevel.setVisibility(View.VISIBLE);

        mTvLevel1.setBackgroundResource(R.mipmap.ic_task_center_level_white_bg);
        mTvLevel2.setBackgroundResource(R.mipmap.ic_task_center_level_white_bg);
        mTvLevel3.setBackgroundResource(R.mipmap.ic_task_center_level_white_bg);
        mTvLevel4.setBackgroundResource(R.mipmap.ic_task_center_level_white_bg);
        mTvLevel5.setBackgroundResource(R.mipmap.ic_task_center_level_white_bg);

        mTvLevel1.setTextSize(9);
        mTvLevel2.setTextSize(9);
        mTvLevel3.setTextSize(9);
        mTvLevel4.setTextSize(9);
        mTvLevel5.setTextSize(9);

        mIvDotLevel1.setImageResource(R.mipmap.ic_task_center_white_dot);
        mIvDotLevel2.setImageResource(R.mipmap.ic_task_center_white_dot);
        mIvDotLevel3.setImageResource(R.mipmap.ic_task_center_white_dot);
        mIvDotLevel4.setImageResource(R.mipmap.ic_task_center_white_dot);
        mIvDotLevel5.setImageResource(R.mipmap.ic_task_center_white_dot);

        // Only levels 1 to 5 have a step; any other value, such as 0 or 6, leaves all five plain
        // while the track stays visible.
        switch (level) {
            case 1:
                mTvLevel1.setTextSize(11);
                mTvLevel1.setBackgroundResource(R.mipmap.ic_task_center_level_orange_bg);
                mIvDotLevel1.setImageResource(R.mipmap.ic_task_center_orange_dot);
                break;
            case 2:
                mTvLevel2.setTextSize(11);
                mTvLevel2.setBackgroundResource(R.mipmap.ic_task_center_level_orange_bg);
                mIvDotLevel2.setImageResource(R.mipmap.ic_task_center_orange_dot);
                break;
            case 3:
                mTvLevel3.setTextSize(11);
                mTvLevel3.setBackgroundResource(R.mipmap.ic_task_center_level_orange_bg);
                mIvDotLevel3.setImageResource(R.mipmap.ic_task_center_orange_dot);
                break;
            case 4:
                mTvLevel4.setTextSize(11);
                mTvLevel4.setBackgroundResource(R.mipmap.ic_task_center_level_orange_bg);
                mIvDotLevel4.setImageResource(R.mipmap.ic_task_center_orange_dot);
                break;
            case 5:
                mTvLevel5.setTextSize(11);
                mTvLevel5.setBackgroundResource(R.mipmap.ic_task_center_level_orange_bg);
                mIvDotLevel5.setImageResource(R.mipmap.ic_task_center_orange_dot);
                break;
            default:
                break;
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_task_center;
    }

    /**
     * Only results whose request code passes isRequestCode and whose result code is RESULT_OK
     * enter the inner branch, which does nothing itself; the visible refresh comes from
     * onHiddenChanged.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (isRequestCode(requestCode)) {
            if (resultCode == RESULT_OK) {
            }
        }
    }

    /**
     * These request codes must stay distinct from one another, because onClick and
     * onFragmentResult tell the child pages apart only by these values.
     */
    private final int ACTION_TASK_SIGNIN = 30581;
    private final int ACTION_TASK_NEW = 30582;
    private final int ACTION_TASK_DAILY = 30583;
    private final int ACTION_TASK_ACHIEVEMENT = 30584;

    private final int Action_Task_LIMIT = 30585;

    /**
     * Matches the beginner, daily, achievement and time-limited codes; the sign-in code 30581 is
     * not among them, so such a result fails this check.
     */
    private boolean isRequestCode(int requestCode) {
        return requestCode == ACTION_TASK_NEW
                || requestCode == ACTION_TASK_DAILY
                || requestCode == ACTION_TASK_ACHIEVEMENT
                || requestCode == Action_Task_LIMIT;
    }

    /**
     * Second block of view fields, filled in initViews; the task-row fields hold the row, its
     * status text and its marker view for each tracked task.
     */
    private LinearLayout mLlTaskItemSignIn;
    private TextView mTvTaskItemSignInStatus;
    private View mViewTaskItemSignInStatus;
    private LinearLayout mLlTaskItemNew;
    private TextView mTvTaskItemNewStatus;
    private View mViewTaskItemNewStatus;
    private LinearLayout mLlTaskItemDaily;
    private TextView mTvTaskItemDailyStatus;
    private View mViewTaskItemDailyStatus;
    private LinearLayout mLlTaskItemAchievement;
    private LinearLayout mLlTaskItemRecommend;
    private ImageView mIvQuestion2;
    private TextView mTvUserLevel;
    private TextView mTvLevel1;
    private ImageView mIvDotLevel1;
    private TextView mTvLevel2;
    private ImageView mIvDotLevel2;
    private TextView mTvLevel3;
    private ImageView mIvDotLevel3;
    private TextView mTvLevel4;
    private ImageView mIvDotLevel4;
    private TextView mTvLevel5;
    private ImageView mIvDotLevel5;
    private FrameLayout mFlUserLevel;
    private LinearLayout mLlShapeList;

    /**
     * First load, called from bindView; it passes true, so the fragment is handed to the request.
     */
    private void initData() {
        initData(true);
    }

    /**
     * When showLoading is true the fragment itself is passed to getTaskCenter, and when it is
     * false null is passed; bindView uses true and onHiddenChanged uses false.
     */
    private void initData(boolean showLoading) {
        ApiClient.getInstance().getTaskCenter(showLoading ? this : null, new DataCallback() {
            @Override
            public void onData(String data) {
                // The anonymous TypeToken subclass keeps the generic argument TaskBean at runtime,
                // so Gson builds a BaseBean whose data is a TaskBean rather than a generic map.
                Type type = new TypeToken<BaseBean<TaskBean>>() {
                }.getType();
                BaseBean<TaskBean> baseBean = new Gson().fromJson(data, type);
                // A null parse result is dropped with no message. A response that is not OK shows
                // the server's msg as a toast and leaves the views as they were.
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        setViewData(baseBean.getData());
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }
        });
    }
}

/*
 * Binds one task row and passes its state button to TaskInfoFragment. initView finds the views,
 * reads the owning screen, and picks an accent colour once from the task kind tag. bindData builds
 * fresh rounded backgrounds for the reward badge and the state button, sized by screen density,
 * and styles the button by task status using that accent. A tap hands the last bound task to the
 * screen. Statuses other than 1, 10 and -1 take the default look.
 */
package com.quavizo.btgame.ui.holder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.model.bean.innerbean.task.TaskInfoBean;
import com.quavizo.btgame.ui.fragment.task.TaskInfoFragment;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.util.List;

/**
 * One task of TaskInfoFragment (new-user, daily or achievement tasks; the kind comes under
 * tag_second): icon, name with progress, description, reward points and a state button. The
 * button goes to the screen, which acts on tasks in progress (0) and claimable ones (1).
 */
public class TaskInfoHolder extends BaseHolder<TaskInfoBean> {

    private ImageView taskIconView;
    private TextView taskTitleView;
    private TextView taskProgressView;
    private TextView taskSubTitleView;
    private FrameLayout integralLayout;
    private TextView integralCountView;
    private FrameLayout statusLayout;
    private TextView statusView;

    public TaskInfoHolder(View itemView) {
        super(itemView);
    }

    /**
     * Taps reach only a TaskInfoFragment; with any other screen or none, the button does nothing.
     */
    BaseFragment fragment;
    /** Accent colour of the task kind: pink for daily tasks, orange for the others. */
    int accentColor;

    @Override
    public void initView() {
        super.initView();
        taskIconView = (ImageView) itemView.findViewById(R.id.iv_task_icon);
        taskTitleView = (TextView) itemView.findViewById(R.id.tv_task_title);
        taskProgressView = (TextView) itemView.findViewById(R.id.tv_task_progress);
        taskSubTitleView = (TextView) itemView.findViewById(R.id.tv_task_sub_title);
        integralLayout = (FrameLayout) itemView.findViewById(R.id.fl_task_integral);
        integralCountView = (TextView) itemView.findViewById(R.id.tv_task_integral_count);
        statusLayout = (FrameLayout) itemView.findViewById(R.id.fl_task_status);
        statusView = (TextView) itemView.findViewById(R.id.tv_task_status);

        // The tag under tag_first is the screen that owns the list, or unset; tag_second is its
        // task kind (an Integer).
        fragment = (BaseFragment) itemView.getTag(R.id.tag_first);
        Object taskType = itemView.getTag(R.id.tag_second);
        // Chosen once per holder, so the kind tag must be set before initView. Anything other than
        // an Integer equal to TASK_TYPE_DAILY, including an unset tag, takes the second colour.
        if (taskType instanceof Integer && (Integer) taskType == TaskInfoFragment.TASK_TYPE_DAILY) {
            accentColor = Color.parseColor("#FF8F7A");
        } else {
            accentColor = Color.parseColor("#FF8F19");
        }

        statusLayout.setOnClickListener(v -> actionTask());
    }

    TaskInfoBean item;

    @Override
    public void bindData(List<TaskInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        // density turns dp into pixels: the 12 dp corner radius is 24 px at density 2, and the 1
        // dp stroke becomes (int) density, e.g. 1 px at 1.5.
        float density = itemView.getResources().getDisplayMetrics().density;

        // Without an icon URL a local icon is shown; with one, the placeholder shows while the
        // image loads.
        if (TextUtils.isEmpty(item.getTask_icon())) {
            taskIconView.setImageResource(R.mipmap.ic_task_time_icon);
        } else {
            ImageLoader.getInstance().load(item.getTask_icon(), taskIconView, R.mipmap.ic_placeholder);
        }
        taskTitleView.setText(item.getTask_name());
        taskSubTitleView.setText(item.getDescription());

        // Progress reads "(finished/total)", the finished count in red.
        String count = String.valueOf(item.getFinished_count());
        SpannableString progress = new SpannableString("(" + count + "/" + item.getTask_count() + ")");
        // The span runs from index 1 to 1 plus the length of count, which covers just the finished
        // digits after the bracket. For 3 of 10, the text "(3/10)" colours index 1 only; for 12 of
        // 20, indexes 1 and 2.
        progress.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0005")), 1, 1 + count.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        taskProgressView.setText(progress);

        // A new drawable on every bind keeps rows from sharing one mutable background.
        GradientDrawable integralDrawable = new GradientDrawable();
        integralDrawable.setCornerRadius(12 * density);
        integralDrawable.setColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fff4e8));
        integralLayout.setBackground(integralDrawable);
        integralCountView.setText("+" + item.getReward_intergral());

        // 0 in progress, 1 claim the reward, 10 all done (icon only), -1 not taken.
        GradientDrawable statusDrawable = new GradientDrawable();
        statusDrawable.setCornerRadius(12 * density);
        // Clears the complete-all icon that a reused row may still carry from status 10; only that
        // case sets it again.
        statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        switch (item.getStatus()) {
            case 1:
                // A claimable task gets a filled accent background with white text.
                statusDrawable.setColor(accentColor);
                statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                statusView.setText("领取");
                break;
            case 10:
                // Status 10 shows only the icon, on a transparent background with empty text.
                statusDrawable.setColor(ContextCompat.getColor(itemView.getContext(), R.color.transparent));
                statusView.setText("");
                statusView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(itemView.getContext(), R.mipmap.ic_task_complete_all), null, null, null);
                break;
            case -1:
                statusDrawable.setColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                statusDrawable.setStroke((int) density, accentColor);
                statusView.setTextColor(accentColor);
                statusView.setText("领任务");
                break;
            // In-progress (0) and any unknown status share this outlined accent style.
            default:
                statusDrawable.setColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                statusDrawable.setStroke((int) density, accentColor);
                statusView.setTextColor(accentColor);
                statusView.setText("去完成");
                break;
        }
        statusLayout.setBackground(statusDrawable);
    }

    private void actionTask() {
        // Every tap is forwarded once a row is bound, whatever the status; the screen decides what
        // the status allows.
        if (item != null && fragment instanceof TaskInfoFragment) {
            ((TaskInfoFragment) fragment).actionTask(item);
        }
    }
}

/*
 * Collects a feedback report and posts it for the logged-in user: a type picked from a
 * server-provided list, a description and a QQ number. bindView sets up the views, renders the
 * instruction text and starts getFeedBackType, which fills feedBackInfoBeanList asynchronously.
 * chooseFeedBackTheme builds a picker from that list and stores the choice in
 * targetFeedBackInfoBean. commit checks that choice, validates the text fields and then calls
 * sendFeedBack, and a successful submit shows a confirmation and calls pop().
 */
package com.quavizo.btgame.ui.fragment.kefu;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.FeedBackInfoBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 问题反馈
 */
public class FeedbackFragment extends BaseFragment {


    /**
     * Bound by ButterKnife from these annotations; they must already be bound when bindView runs,
     * since bindView writes to tvInstructions.
     */
    @BindView(R.id.tv_instructions)
    TextView tvInstructions;
    @BindView(R.id.et_feedback)
    TextView etFeedBack;
    @BindView(R.id.et_user_qq_number)
    EditText mEtUserQqNumber;

    private TextView mTvFeedbackTheme;
    private ImageView mIvChooseFeedbackTheme;

    /**
     * Null until the type request succeeds, and while it is null a tap on the type picker does
     * nothing.
     */
    List<FeedBackInfoBean> feedBackInfoBeanList;

    @Override
    protected String getBaseFragmentTag() {
        return "客服_问题反馈";
    }

    /**
     * The chosen feedback type; it stays null until the user picks from the dialog, and commit
     * refuses to send while it is null.
     */
    FeedBackInfoBean targetFeedBackInfoBean;

    @OnClick(R.id.btn_feedback)
    public void commit() {

        // The checks run in a fixed order and stop at the first failure, so each tap shows at most
        // one message.
        if (targetFeedBackInfoBean == null) {
            ToastUtil.show("请选择反馈类型");
            return;
        }

        String contentData = etFeedBack.getText().toString().trim();
        if (TextUtils.isEmpty(contentData)) {
            ToastUtil.show("请输入您要反馈的问题");
            return;
        }

        // Counts characters after trimming: a 14-character description is rejected and a
        // 15-character one passes.
        if (contentData.length() < 15) {
            ToastUtil.show("请详细描述您的问题，至少15字");
            return;
        }

        String qqData = mEtUserQqNumber.getText().toString().trim();
        if (TextUtils.isEmpty(qqData)) {
            ToastUtil.show(mEtUserQqNumber.getHint());
            return;
        }

        String type_id = targetFeedBackInfoBean.getId();
        sendFeedBack(contentData, qqData,type_id);
    }

    @OnClick({R.id.tv_feedback_theme, R.id.iv_choose_feedback_theme})
    public void chooseFeedBackTheme() {

        // Dialog item i is built from list entry i, which lets the click handler map which
        // straight back to a bean.
        if (feedBackInfoBeanList != null) {
            String[] items = new String[feedBackInfoBeanList.size()];
            for (int i = 0; i < feedBackInfoBeanList.size(); i++) {
                items[i] = feedBackInfoBeanList.get(i).getName();
            }

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_mActivity);
            alertBuilder.setTitle("请选择反馈类型")
                    .setItems(items, (dialog, which) -> {
                        targetFeedBackInfoBean = feedBackInfoBeanList.get(which);
                        mTvFeedbackTheme.setText(targetFeedBackInfoBean.getName());
                    }).create().show();
        }
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("客服中心");
        initViews();

        // The string resource holds HTML markup, which Html.fromHtml renders into styled text.
        tvInstructions.setText(Html.fromHtml(this._mActivity.getResources().getString(R.string.feedback_instructions)));

        initData();
    }

    private void initViews() {
        mTvFeedbackTheme = (TextView) findViewById(R.id.tv_feedback_theme);
        mIvChooseFeedbackTheme = (ImageView) findViewById(R.id.iv_choose_feedback_theme);
    }

    private void initData() {
        getFeedBackType();
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_feedback;
    }

    public void getFeedBackType() {
        ApiClient.getInstance().getFeedbackTypes(null, new DataCallback() {
            @Override
            public void onData(String data) {
                // The payload is typed as a list of feedback types, so Gson builds
                // FeedBackInfoBean objects and the unchecked cast below holds.
                Type type = new TypeToken<BaseBean<List<FeedBackInfoBean>>>() {
                }.getType();
                BaseBean baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK()) {
                    feedBackInfoBeanList = (List<FeedBackInfoBean>) baseBean.getData();
                }
            }
        });
    }

    public void sendFeedBack(String info, String qq, String type_id) {
        UserInfoBean infoBean = UserManager.getInstance().getUserInfo();
        // Without stored user info nothing is sent and nothing is shown; the username and token
        // come from the stored user, not from the form.
        if (infoBean != null) {
            ApiClient.getInstance().sendFeedback(this, infoBean.getUsername(), infoBean.getToken(), info, qq, type_id, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean>() {
                    }.getType();
                    BaseBean baseBean = new Gson().fromJson(data, type);
                    // Only success is acted on; a failure leaves the form as it was.
                    if (baseBean.isStateOK()) {
                        ToastUtil.show("您的反馈已提交");
                        pop();
                    }
                }
            });
        }
    }
}

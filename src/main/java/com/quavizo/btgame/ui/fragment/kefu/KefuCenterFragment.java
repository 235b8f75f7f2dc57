/*
 * Builds the customer-service screen. It loads three sets of server data: contact details, the
 * user's VIP service tier and a grid of agents the user can rate. From these it offers copy, chat,
 * group-join, call, feedback and rating actions. bindView registers this fragment with UserManager
 * as an Observer, looks up the views, then fires three ApiClient requests whose callbacks fill
 * those views; a later login or user-info change re-runs the same steps through update. Rating
 * runs from an adapter item click, which stores selectedKid, to the grade dialog, then either
 * straight to gradeKefu or through the reason dialog whose confirm lands in onClick. kefuInfoBean
 * holds the last loaded contact data that the copy, chat and call handlers read.
 */
package com.quavizo.btgame.ui.fragment.kefu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.device.PhoneUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.kefu.GradeKefuInfoBean;
import com.quavizo.btgame.model.bean.innerbean.kefu.KeFuInfo;
import com.quavizo.btgame.model.bean.innerbean.kefu.NewTaskFinishBean;
import com.quavizo.btgame.ui.fragment.BindPhoneFragment;
import com.quavizo.btgame.widget.CenterDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import com.quavizo.btgame.util.ClipboardUtil;

/**
 * Implements View.OnClickListener only for the reason dialog's confirm button; the VIP button is
 * also given this listener at first, but onClick ignores its id until getVipKefuInfo installs a
 * tier-specific listener.
 */
public class KefuCenterFragment extends BaseFragment implements View.OnClickListener, Observer {
    /**
     * Request code passed to startForResult when opening the upgrade screen and matched again in
     * onFragmentResult.
     */
    private final int VIP_UPGRADE_SERVICE = 1;
    private TextView mTvTitle;
    /**
     * 顶部菜单栏
     */
    private LinearLayout mLlTop;

    /**
     * 发起问题
     */
    private LinearLayout mLlFeedback;

    private Button mBtnFeedback;

    /**
     * 人工客服
     */
    private LinearLayout mLlKefu;
    private LinearLayout mLlBtGameKefu;
    private Button mBtnGameQqPhone;
    private LinearLayout mLlGradeKefu;

    private TextView mTvFanliQq;
    private Button mBtnFanliQq;
    private LinearLayout mLlTag1;
    private TextView mTvQqGroup;
    private Button mBtnGameQqGroup;
    private TextView mTvTelephone;
    private TextView mTvNeedBindPhone;
    LinearLayout mLlKefuVip;
    Button mBtnKefuVip;
    TextView mTvVipDescription;

    /**
     * 游戏官方邮箱
     */
    private TextView mTvEmail;
    private Button mBtnCopyEmail;

    private GradeKefuInfoAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private ScrollView mLlRootview;

    /**
     * Opens the feedback screen only when checkLogin() returns true.
     */
    @OnClick(R.id.btn_feedback)
    public void feedback() {
        if (checkLogin()) {
            start(new FeedbackFragment());
        }
    }

    @Override
    protected String getBaseFragmentTag() {
        return "客服中心";
    }

    /**
     * Each dialog is built on first use and then reused, so its child views are looked up once and
     * kept in the fields below.
     */
    private CenterDialog gradeKefuDialog,kefuQQDialog,kefuPhoneDialog;

    private LinearLayout mLlGradeSatisfaction,mLlGradeNotSatisfaction;

    private CenterDialog reasonDialog;
    private EditText mEtAnswerCommit;
    private TextView mTvBtnConfirm;
    private TextView mTvKefuQQCancel,mTvContact,mTvKefuPhoneCancel,mTvSubmit;

    /**
     * Agent id chosen in the grid; onItemClick sets it and both rating paths read it, and it is
     * not cleared when the dialogs close.
     */
    private String selectedKid;
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Stays null until getKefuData gets an OK response with data; every handler that reads it
     * returns without action while it is null.
     */
    KeFuInfo kefuInfoBean;

    /**
     * Views must be looked up before initData, because the request callbacks write straight into
     * them.
     */
    @Override
    public void bindView(Bundle savedInstanceState) {
        UserManager.getInstance().addObserver(this);
        initActionBackBarAndTitle("人工客服");
        initViews();
        initData();
    }

    /**
     * The three requests are independent and may finish in any order; each callback touches only
     * its own section of the page.
     */
    private void initData() {
        getKefuData();
        getVipKefuInfo();
        getGraderKefuList();
    }

    /**
     * Removes the observer registered in bindView so UserManager stops calling update on a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().deleteObserver(this);
    }

    /**
     * setViews and initList run last because they read and configure views that are only assigned
     * by the lookups above.
     */
    private void initViews() {
        mLlTop = (LinearLayout) findViewById(R.id.ll_top);
        mLlKefu = (LinearLayout) findViewById(R.id.ll_kefu);
        mLlBtGameKefu = (LinearLayout) findViewById(R.id.ll_bt_game_kefu);
        mTvFanliQq = (TextView) findViewById(R.id.tv_fanli_qq);
        mBtnFanliQq = (Button) findViewById(R.id.btn_fanli_qq);
        mLlTag1 = (LinearLayout) findViewById(R.id.ll_tag_1);
        mTvQqGroup = (TextView) findViewById(R.id.tv_qq_group);
        mBtnGameQqGroup = (Button) findViewById(R.id.btn_game_qq_group);
        mLlFeedback = (LinearLayout) findViewById(R.id.ll_feedback);
        mBtnFeedback = (Button) findViewById(R.id.btn_feedback);
        mTvTelephone = (TextView) findViewById(R.id.tv_telephone);
        mBtnGameQqPhone = (Button) findViewById(R.id.btn_game_qq_phone);
        mTvEmail = (TextView) findViewById(R.id.tv_email);
        mBtnCopyEmail = (Button) findViewById(R.id.btn_copy_email);
        mLlGradeKefu = (LinearLayout) findViewById(R.id.ll_grade_kefu);
        mTvNeedBindPhone = (TextView) findViewById(R.id.tv_need_bind_phone);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLlKefuVip = (LinearLayout) findViewById(R.id.ll_kefu_vip);
        mBtnKefuVip = (Button) findViewById(R.id.btn_kefu_vip);
        mTvVipDescription = (TextView) findViewById(R.id.tv_vip_description);
        mTvTxtVip = (TextView) findViewById(R.id.tv_txt_vip);
        mLlRootview = (ScrollView) findViewById(R.id.ll_rootview);


        mBtnKefuVip.setOnClickListener(this);

        setViews();

        // Rounded pill background for the bind-phone notice, radius 16 scaled by density.
        GradientDrawable gdBg = new GradientDrawable();
        gdBg.setCornerRadius(16 * density);
        gdBg.setColor(Color.parseColor("#FFF5EA"));
        mTvNeedBindPhone.setBackground(gdBg);
        // Tapping the notice opens the phone-binding screen; binding a number should hide it again
        // once update re-runs setViews.
        mTvNeedBindPhone.setOnClickListener(this::onBindPhoneClick);
        initList();
    }

    final void onBindPhoneClick(final View view) {
        start(BindPhoneFragment.newInstance(false, ""));
    }

    /**
     * Logged out hides feedback, rating and VIP sections. Logged in shows them and shows the
     * bind-phone notice only when the user has no mobile number. That notice's visibility also
     * gates rating in onItemClick. The VIP section shown here may be hidden again by
     * getVipKefuInfo when the tier is 0.
     */
    private void setViews() {

        if (!UserManager.getInstance().isLoggedIn()) {
            mLlFeedback.setVisibility(View.GONE);
            mLlGradeKefu.setVisibility(View.GONE);
            mLlKefuVip.setVisibility(View.GONE);
        } else {
            mLlFeedback.setVisibility(View.VISIBLE);
            mLlGradeKefu.setVisibility(View.VISIBLE);
            //判断是否绑定手机号
            if (TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getMob())) {
                mTvNeedBindPhone.setVisibility(View.VISIBLE);
            } else {
                mTvNeedBindPhone.setVisibility(View.GONE);
            }
            mLlKefuVip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes on a null argument or a UserInfoBean; notifications with any other argument type
     * are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg == null || arg instanceof UserInfoBean) {
            setViews();
            initData();
        }
    }

    /**
     * Three-column grid with nested scrolling off, so the outer ScrollView scrolls the whole page
     * and the grid does not scroll on its own.
     */
    private void initList() {
        GridLayoutManager layoutManager = new GridLayoutManager(_mActivity, 3);
        layoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);

        // The adapter keeps this list and later fetches mutate it in place, so it must not be
        // replaced.
        List<GradeKefuInfoBean> gradeKefuInfoBeans = new ArrayList<>();
        mAdapter = new GradeKefuInfoAdapter(gradeKefuInfoBeans);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_kefu_center;
    }


    /**
     * Returns the page to the top each time the fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mLlRootview.smoothScrollTo(0, 0);
        }
    }

    /**
     * Copies the complaint email only after contact data has loaded; the toast appears only when
     * ClipboardUtil reports success.
     */
    @OnClick(R.id.btn_copy_email)
    public void copyEmail() {
        if (kefuInfoBean != null) {
            if (ClipboardUtil.copyToClipboard(_mActivity, kefuInfoBean.getTs_email())) {
                ToastUtil.show("复制成功");
            }
        }
    }

    @OnClick(R.id.btn_fanli_qq)
    public void toQQ() {
        showKefuQQDialog();
    }

    /**
     * Joins using the group key, not the group number shown in mTvQqGroup.
     */
    @OnClick(R.id.btn_game_qq_group)
    public void toQQGroup() {
        if (kefuInfoBean != null && kefuInfoBean.getLhh_kf() != null) {
            joinQQGroup(kefuInfoBean.getLhh_kf().getQq_qun_key());
        }
    }

    @OnClick(R.id.btn_game_qq_phone)
    public void phone() {
        showKefuPhoneDialog();
    }


    /**
     * Stores the bean as a side effect so later clicks use it. The group row is hidden when the
     * group number is empty. Phone and email are set even when the nested contact object is null.
     */
    private void setViewValue(KeFuInfo kefuInfoBean) {
        if (kefuInfoBean != null) {
            this.kefuInfoBean = kefuInfoBean;
            if (kefuInfoBean.getLhh_kf() != null) {
                mTvFanliQq.setText(kefuInfoBean.getLhh_kf().getQq_num());
                if (TextUtils.isEmpty(kefuInfoBean.getLhh_kf().getQq_qun())) {
                    mLlTag1.setVisibility(View.GONE);
                } else {
                    mLlTag1.setVisibility(View.VISIBLE);
                    mTvQqGroup.setText(kefuInfoBean.getLhh_kf().getQq_qun());
                }
            }
            mTvTelephone.setText(kefuInfoBean.getKefu_phone());
            mTvEmail.setText(kefuInfoBean.getTs_email());
        }
    }

    /**
     * TypeToken keeps the generic KeFuInfo type so Gson can build the nested data; a non-OK or
     * empty response leaves the previous values on screen.
     */
    private void getKefuData() {
        ApiClient.getInstance().getKefuInfo(this, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<KeFuInfo>>() {
                }.getType();
                BaseBean<KeFuInfo> t = new Gson().fromJson(data, type);

                if (t.isStateOK() && t.getData() != null) {
                    setViewValue(t.getData());
                }
            }
        });
    }


    /**
     * Opens a chat by appending the given number to a view URI; if no app can handle it,
     * startActivity throws and the user gets a toast instead.
     */
    final void session(String qq) {
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            // FLAG_ACTIVITY_CLEAR_TOP is added before launch; setAction repeats the action the
            // constructor already set.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            _mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("未安装手Q或安装的版本不支持");
        }
    }

    /**
     * The key is appended as-is to the end of an already percent-encoded join URL; a launch
     * failure shows the same toast as session.
     */
    private void joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            _mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // 未安装手Q或安装的版本不支持
            ToastUtil.show("未安装手Q或安装的版本不支持");
        }
    }

    /**
     * Uses the fragment's startActivity rather than the activity's; any failure is only printed,
     * with no toast.
     */
    final void toBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        try {
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when logged in. On an OK response it clears the list, appends the new items and
     * redraws everything, so repeated calls never duplicate entries. A non-OK response toasts the
     * server message and leaves the old list.
     */
    private void getGraderKefuList(){
        if (UserManager.getInstance().isLoggedIn()) {
            ApiClient.getInstance().getGradeKefuList(null, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<List<GradeKefuInfoBean>>>() {
                    }.getType();
                    BaseBean<List<GradeKefuInfoBean>> t = new Gson().fromJson(data, type);
                    if (t != null) {
                        if (t.isStateOK()) {
                            mAdapter.clearItems();
                            if (t.getData() != null) {
                                mAdapter.appendItems(t.getData());
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {

                            ToastUtil.show(t.getMsg());
                        }
                    }
                }
            });
        }
    }


    /**
     * Validates the reason text before submitting. It is trimmed, must be non-empty and at most
     * 100 characters; for example 101 characters is rejected. On rejection the dialog stays open.
     * Type -1 marks a dissatisfied rating.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_btn_confirm:

                String mContent = mEtAnswerCommit.getText().toString().trim();
                if (TextUtils.isEmpty(mContent)){
                    ToastUtil.show("请输入内容");
                    return;
                }
                if (mContent.length() > 100){
                    ToastUtil.show("100字以内哦~");
                    return;
                }

                gradeKefu(selectedKid, -1,mContent);
                break;
                default:
                    break;
        }
    }
    TextView mTvTxtVip;

    /**
     * Level 0 hides the section and removes the button listener. Level 1 shows the upgrade image
     * and level 2 the VIP image, each with its own description. Any other nonzero level shows the
     * section with cleared button text but keeps the previous background and description. The
     * listener is set for every nonzero level.
     */
    private void getVipKefuInfo() {
        ApiClient.getInstance().getVipKefuInfo(this, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<NewTaskFinishBean>>() {
                }.getType();
                BaseBean<NewTaskFinishBean> t = new Gson().fromJson(data, type);
                if (t != null) {
                    if (t.isStateOK()) {
                        if (t.getData() != null) {
                            NewTaskFinishBean bean = t.getData();
                            if (bean.getLevel() == 0) {
                                mLlKefuVip.setVisibility(View.GONE);
                                mBtnKefuVip.setOnClickListener(null);
                            } else {
                                mLlKefuVip.setVisibility(View.VISIBLE);
                                mBtnKefuVip.setText("");
                                mTvVipDescription.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_73500b));
                                if (bean.getLevel() == 1) {
                                    mTvTxtVip.setVisibility(View.GONE);
                                    mBtnKefuVip.setBackgroundResource(R.mipmap.btn_kefu_upgrade);
                                    mTvVipDescription.setText("完善资料马上体验VIP特权");
                                } else if (bean.getLevel() == 2) {
                                    mTvTxtVip.setVisibility(View.GONE);
                                    mBtnKefuVip.setBackgroundResource(R.mipmap.btn_kefu_vip);
                                    mTvVipDescription.setText("尊敬的VIP用户，有问题请联系");
                                }

                                mBtnKefuVip.setOnClickListener(view -> onVipButtonClick(bean, view));

                            }
                        }
                    } else {
                        ToastUtil.show(t.getMsg());
                    }
                }
            }

            // Only levels 1 and 2 act. Level 1 opens the upgrade screen for a result after a login
            // check. Level 2 prefers the VIP URL in a browser and falls back to a chat with the
            // VIP number when the URL is empty.
            final void onVipButtonClick(NewTaskFinishBean bean, View view) {
                switch (bean.getLevel()) {
                    case 1:
                        if (checkLogin()) {
                            KefuCenterFragment.this.startForResult(new VipUpgradeServiceFragment(), VIP_UPGRADE_SERVICE);
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(bean.getVip_qq_url())) {
                            toBrowser(bean.getVip_qq_url());
                        } else if (!TextUtils.isEmpty(bean.getVip_qq())) {
                            session(bean.getVip_qq());
                        }
                        break;
                }
            }
        });
    }

    /**
     * Reloads the VIP tier only when the upgrade screen returns RESULT_OK, so the button and
     * description match the new level.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case VIP_UPGRADE_SERVICE:
                    getVipKefuInfo();
                    break;
            }
        }
    }

    /**
     * Holds the four views of one grid cell so onBindViewHolder does not repeat the lookups.
     */
    class GradeKefuViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout rootLayout;
        public ImageView kefuImage;
        public TextView gradedText;
        public TextView nameText;

        public GradeKefuViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.ll_rootview);
            kefuImage = view.findViewById(R.id.iv_kefu);
            gradedText = view.findViewById(R.id.tv_graded);
            nameText = view.findViewById(R.id.tv_kefu_name);
        }
    }

    /**
     * The dismiss listener clears the grid highlight on every close, whether the user cancels or
     * gradeKefu dismisses after success. The click listeners are set again on each show, after the
     * lazy creation block.
     */
    private void showGradeKefuDialog(){
        if (gradeKefuDialog == null) {
            gradeKefuDialog = new CenterDialog(_mActivity, LayoutInflater.from(_mActivity).inflate(R.layout.layout_dialog_grade_kefu, null), -1, -2, 80);
            mLlGradeSatisfaction = (LinearLayout) gradeKefuDialog.findViewById(R.id.ll_grade_satisfaction);
            mLlGradeNotSatisfaction = (LinearLayout) gradeKefuDialog.findViewById(R.id.ll_grade_not_satisfaction);


            // Orange and purple rounded backgrounds, radius 20 scaled by density, for the
            // satisfied and dissatisfied options.
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(20 * density);
            gd.setColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
            mLlGradeSatisfaction.setBackground(gd);

            GradientDrawable gd_2 = new GradientDrawable();
            gd_2.setCornerRadius(20 * density);
            gd_2.setColor(ContextCompat.getColor(_mActivity, R.color.color_b19aff));
            mLlGradeNotSatisfaction.setBackground(gd_2);

            gradeKefuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mAdapter != null){
                        mAdapter.resetSelection();
                    }
                }
            });
        }

        mLlGradeSatisfaction.setOnClickListener(this::onSatisfactionClick);
        mLlGradeNotSatisfaction.setOnClickListener(this::onNotSatisfactionClick);
        gradeKefuDialog.show();

    }

    /**
     * Submits a satisfied rating (type 1) with an empty opinion for the agent stored in
     * selectedKid.
     */
    final void onSatisfactionClick(View v) {
        gradeKefu(selectedKid,1,"");
    }

    final void onNotSatisfactionClick(View v) {
        //显示不满意原因填写对话框
        showFillNotSatisfactionReasonDialog();
    }

    /**
     * Reuses one edit dialog for the dissatisfaction reason. Closing it clears the text and hides
     * the keyboard so the next open starts empty. Its confirm button is routed to onClick through
     * its tv_btn_confirm id.
     */
    private void showFillNotSatisfactionReasonDialog(){
        if (reasonDialog == null){
            reasonDialog = new CenterDialog(_mActivity, LayoutInflater.from(_mActivity).inflate(R.layout.layout_dialog_edit_ask_question, null), -1, -2, 80);
            mTvTitle = reasonDialog.findViewById(R.id.tv_title);
            mTvBtnConfirm = reasonDialog.findViewById(R.id.tv_btn_confirm);
            mEtAnswerCommit = reasonDialog.findViewById(R.id.et_answer_commit);
            mTvTitle.setText("满意度调查问卷");
            mTvBtnConfirm.setText("确认");
            mEtAnswerCommit.setHint("请描述您所不满意的地方，我们将认真听取您的意见并及时改正。");

            reasonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mEtAnswerCommit.getText().clear();
                    hideSoftInput();
                }
            });
            mTvBtnConfirm.setOnClickListener(this);
            GradientDrawable gdBg = new GradientDrawable();
            gdBg.setCornerRadius(20 * density);
            gdBg.setColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
            mTvBtnConfirm.setBackground(gdBg);
        }
        // The keyboard is requested before the dialog is shown so the reason field is ready for
        // input.
        showSoftInput(mEtAnswerCommit);
        reasonDialog.show();

    }


    /**
     * Sends the rating only when logged in. On success type 1 closes the grade dialog; any other
     * type closes both the grade and reason dialogs. The list is then reloaded so the agent
     * appears as already rated. A non-OK response toasts the message and leaves the dialogs open.
     */
    private void gradeKefu(String kid,final int type,String opinion){
        if (UserManager.getInstance().isLoggedIn()) {
            ApiClient.getInstance().gradeKefu(this, kid,type,opinion, new DataCallback() {
                @Override
                public void onData(String data) {
                    Type resultType = new TypeToken<BaseBean>() {
                    }.getType();
                    BaseBean t = new Gson().fromJson(data, resultType);
                    if (t != null) {
                        if (t.isStateOK()) {
                            if (type == 1){
                                ToastUtil.show("感谢您对我们工作的肯定！");
                                if (gradeKefuDialog != null && gradeKefuDialog.isShowing()){
                                    gradeKefuDialog.dismiss();
                                }
                            }else {
                                ToastUtil.show("我们将努力做的更好！");
                                if (gradeKefuDialog != null && gradeKefuDialog.isShowing()){
                                    gradeKefuDialog.dismiss();
                                }
                                if (reasonDialog != null && reasonDialog.isShowing()){
                                    reasonDialog.dismiss();
                                }
                            }
                            //刷新列表
                            getGraderKefuList();
                        } else {

                            ToastUtil.show(t.getMsg());
                        }
                    }
                }
            });
        }
    }

    /**
     * selectedPosition is -1 when no cell is highlighted; it indexes gradeKefuList otherwise.
     */
    class GradeKefuInfoAdapter extends RecyclerView.Adapter {
        List<GradeKefuInfoBean> gradeKefuList;
        private int selectedPosition = -1;

        public GradeKefuInfoAdapter(List<GradeKefuInfoBean> gradeKefuList) {
            this.gradeKefuList = gradeKefuList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(_mActivity).inflate(R.layout.item_grade_kefu, null);
            return new GradeKefuViewHolder(view);
        }

        /**
         * Builds a fresh rounded background per bind. A rated agent (is_opinion 1) is disabled,
         * shows the graded chip and is greyed out. An unrated one gets an orange stroke when
         * selected and a grey stroke otherwise. Stroke width 0.8 times density is cast to int; at
         * density 3 that is 2 pixels.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final GradeKefuInfoBean bean = gradeKefuList.get(position);
            GradeKefuViewHolder viewHolder = (GradeKefuViewHolder) holder;
            viewHolder.nameText.setText(bean.getKf_name());

            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(4 * density);

            if (bean.getIs_opinion() == 1) {
                // A disabled cell does not deliver clicks, which stops an already rated agent from
                // being rated again.
                viewHolder.rootLayout.setEnabled(false);
                viewHolder.gradedText.setVisibility(View.VISIBLE);
                gd.setColor(Color.parseColor("#F8F8F8"));
                gd.setStroke((int) (0.8 * density), Color.parseColor("#DDDDDD"));

                GradientDrawable gdChip = new GradientDrawable();
                gdChip.setColor(Color.parseColor("#FF8F19"));
                gdChip.setCornerRadius(16 * density);
                viewHolder.gradedText.setBackground(gdChip);
                viewHolder.kefuImage.setImageResource(R.mipmap.ic_kefu_item_2);
                viewHolder.nameText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_cccccc));

            } else {
                viewHolder.gradedText.setVisibility(View.GONE);
                viewHolder.rootLayout.setEnabled(true);
                viewHolder.kefuImage.setImageResource(R.mipmap.ic_kefu_item_1);
                if (selectedPosition == position){
                    gd.setColor(Color.parseColor("#FFFAF6"));
                    gd.setStroke((int) (0.8 * density), Color.parseColor("#FF8F19"));
                    viewHolder.nameText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
                }else {
                    gd.setColor(Color.parseColor("#FFFFFF"));
                    gd.setStroke((int) (0.8 * density), Color.parseColor("#DDDDDD"));
                    viewHolder.nameText.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_1b1b1b));
                }
            }

            viewHolder.rootLayout.setBackground(gd);

            // The listener captures the position from this bind, which stays correct because every
            // change here redraws the whole list.
            viewHolder.rootLayout.setOnClickListener(view -> onItemClick(position, bean, view));
        }

        /**
         * While the bind-phone notice is visible, a tap only toasts the notice text. Otherwise the
         * cell is highlighted, all cells are rebound, the agent id is stored, and the grade dialog
         * opens.
         */
        final void onItemClick(final int position, final GradeKefuInfoBean bean, final View view) {
            if (mTvNeedBindPhone.getVisibility() == View.VISIBLE){
                ToastUtil.show(mTvNeedBindPhone.getText());
            }else {
                selectedPosition = position;
                notifyDataSetChanged();
                selectedKid = bean.getKid();
                showGradeKefuDialog();
            }
        }



        @Override
        public int getItemCount() {
            // Treats a null list as empty.
            return gradeKefuList == null ? 0 : gradeKefuList.size();
        }


        /**
         * Clears the highlight and rebinds every cell; called from the grade dialog's dismiss
         * listener.
         */
        public void resetSelection(){
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        /**
         * Notifies the inserted range starting at the old size; for example 3 existing items plus
         * 2 new gives start 3 and count 2.
         */
        public void appendItems(List<GradeKefuInfoBean> items) {
            gradeKefuList.addAll(items);
            notifyItemRangeInserted(gradeKefuList.size() - items.size(), items.size());
        }

        /**
         * Does not notify the adapter; getGraderKefuList calls notifyDataSetChanged after
         * appending.
         */
        public void clearItems() {
            gradeKefuList.clear();
        }
    }

    /**
     * Dialog width is the screen width minus DensityUtils.dp2px of 24 dp. Cancel is wired once at
     * creation, contact on every show.
     */
    private void showKefuQQDialog(){
        if (kefuQQDialog == null) {
            kefuQQDialog = new CenterDialog(_mActivity, LayoutInflater.from(_mActivity).inflate(R.layout.layout_dialog_kefu_qq, null), ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px(_mActivity, 24.0f), -2, 17);
            mTvKefuQQCancel = kefuQQDialog.findViewById(R.id.tv_cancel);
            mTvContact = kefuQQDialog.findViewById(R.id.tv_contact);

            mTvKefuQQCancel.setOnClickListener(this::onQQCancelClick);
        }
        mTvContact.setOnClickListener(this::onQQContactClick);
        kefuQQDialog.show();

    }

    final void onQQCancelClick(View v) {
        if (kefuQQDialog != null && kefuQQDialog.isShowing()){
            kefuQQDialog.dismiss();
        }
    }

    /**
     * Closes the dialog first. When is_yinxiao is 1 it opens yinxiao_url in a browser; otherwise
     * it starts a chat with the displayed number. Nothing happens if contact data has not loaded.
     */
    final void onQQContactClick(View v) {
        if (kefuQQDialog != null && kefuQQDialog.isShowing()){
            kefuQQDialog.dismiss();
        }

        if (kefuInfoBean != null && kefuInfoBean.getLhh_kf() != null) {
            if (kefuInfoBean.getLhh_kf().getIs_yinxiao() == 1){
                toBrowser(kefuInfoBean.getLhh_kf().getYinxiao_url());
            }else {
                session(kefuInfoBean.getLhh_kf().getQq_num());
            }
        }
    }


    /**
     * Same width rule and lazy creation as the chat dialog; submit is rewired on every show.
     */
    private void showKefuPhoneDialog(){
        if (kefuPhoneDialog == null) {
            kefuPhoneDialog = new CenterDialog(_mActivity, LayoutInflater.from(_mActivity).inflate(R.layout.layout_dialog_kefu_phone, null), ScreenUtil.getScreenWidth(_mActivity) - DensityUtils.dp2px(_mActivity, 24.0f), -2, 17);
            mTvKefuPhoneCancel = kefuPhoneDialog.findViewById(R.id.tv_cancel);
            mTvSubmit = kefuPhoneDialog.findViewById(R.id.tv_submit);
            mTvKefuPhoneCancel.setOnClickListener(this::onPhoneCancelClick);
        }
        mTvSubmit.setOnClickListener(this::onPhoneSubmitClick);
        kefuPhoneDialog.show();

    }

    final void onPhoneCancelClick(View v) {
        if (kefuPhoneDialog != null && kefuPhoneDialog.isShowing()){
            kefuPhoneDialog.dismiss();
        }
    }

    /**
     * Calls the support number only when PhoneUtil reports both telephony and a SIM card. A
     * missing capability and a failed call both show the same toast, and nothing happens before
     * contact data has loaded.
     */
    final void onPhoneSubmitClick(View v) {
        if (kefuPhoneDialog != null && kefuPhoneDialog.isShowing()){
            kefuPhoneDialog.dismiss();
        }
        if (kefuInfoBean != null) {
            if (PhoneUtil.isTelephonyAvailable(_mActivity) && PhoneUtil.hasSimCard(_mActivity)) {
                try {
                    PhoneUtil.call(_mActivity, kefuInfoBean.getKefu_phone());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show("当前设备不支持通话");
                }
            } else {
                ToastUtil.show("当前设备不支持通话");
            }
        }
    }
}

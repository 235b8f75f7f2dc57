/*
 * Shows one question's detail page: a header with the game, the asker and the question, a paged
 * list of answers, and a bottom bar for posting an answer. bindView wires the views, builds the
 * list with the header attached, then asks for page 1. setViewData fills the header from that
 * reply, replaces the list items and sets the bottom bar from the server's can-answer code.
 * Load-more appends later pages until an empty reply sets page to -1. The answer dialog is built
 * once and reused; a successful post reloads page 1 and reports -1 to the previous fragment.
 */
package com.quavizo.btgame.ui.fragment.question;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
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
import com.quavizo.btgame.model.bean.innerbean.question.QuestionDetailBean;
import com.quavizo.btgame.ui.adapter.BaseListAdapter;
import com.quavizo.btgame.ui.fragment.user.NewMineFragment;
import com.quavizo.btgame.ui.holder.EmptyViewHolder;
import com.quavizo.btgame.widget.CenterDialog;
import com.quavizo.btgame.widget.imageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 看答案页面
 */
public class QuestionAnswerInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Question id read from the "qid" argument in bindView; every request on this page sends it.
     */
    private String qid;
    /**
     * Question text saved by setViewData and shown again as the heading of the answer dialog.
     */
    private String questionContent;
    private String userNickname;
    private CircleImageView mProfileImage;
    private TextView mTvUserNickname;
    private TextView mTvUserLevel;
    private ImageView mIvBadge1;
    private ImageView mIvBadge2;
    private ImageView mIvBadge3;
    private ImageView mIvBadge4;
    private TextView mTvGameQuestionTitle;
    private TextView mTvCountAnswerTotal;
    private TextView mTvTime;
    private LinearLayout mLlAnswerAction;
    private ImageView mIvAnswerIcon;
    private TextView mTvAnswerHint;
    private XRecyclerView mXrecyclerViewAnswer;
    private FrameLayout mFlAnswerAction;


    /**
     * Inflated without a parent and added to the list with addHeaderView, so it scrolls with the
     * answers.
     */
    private View mHeaderView;

    private ImageView mIvGameIcon;
    private TextView mTvGameName;
    private TextView mTvTotalQuestions;
    private FrameLayout mFlBtnGameDetail;

    /**
     * Next answer page to request. Refresh and a successful post reset it to 1, load-more adds 1,
     * and -1 means no more pages.
     */
    private int page = 1;
    /**
     * Answers per page, sent with both the detail request and the load-more request.
     */
    private int pageCount = 12;
    /**
     * Server code from setViewData. 1 enables the bottom bar; -1 hides it; -2, -3, -4 and -5 show
     * a disabled bar with a hint; any other value leaves visibility unchanged.
     */
    private int isCanAnswer = 0;

    private ImageView mIvQuestion;

    /**
     * Created lazily on the first tap of the answer bar; the dialog view fields below stay null
     * until then.
     */
    private CenterDialog askQuestionDialog;
    private TextView mTvTitle;
    private TextView mTvBtnConfirm;
    private EditText mEtAnswerCommit;
    private TextView mTvDialogQuestion;

    /**
     * Packs qid into the arguments Bundle so bindView can read it back under the same "qid" key.
     */
    public static QuestionAnswerInfoFragment newInstance(String qid) {
        QuestionAnswerInfoFragment fragment = new QuestionAnswerInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("qid", qid);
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

    /**
     * Order matters: the views must exist before initList uses the list, and initList must set the
     * adapter before a reply reaches setViewData.
     */
    @Override
    public void bindView(Bundle savedInstanceState) {
        if (getArguments() != null) {
            qid = getArguments().getString("qid");
        }
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("问答详情");
        initViews();
        initList();
        initData();
        // With isCanAnswer still 0, this only disables the bar and leaves its visibility alone
        // until the server code arrives.
        setBottomAnswerView();
    }

    private void initViews() {
        mXrecyclerViewAnswer = (XRecyclerView) findViewById(R.id.xrecyclerView_answer);
        mFlAnswerAction = (FrameLayout) findViewById(R.id.fl_answer_action);
        mTvAnswerHint = (TextView) findViewById(R.id.tv_answer_hint);
        mIvAnswerIcon = (ImageView) findViewById(R.id.iv_answer_icon);
        mLlAnswerAction = (LinearLayout) findViewById(R.id.ll_answer_action);
        mIvQuestion = (ImageView) findViewById(R.id.iv_question);
        mFlAnswerAction.setOnClickListener(this);
        mIvQuestion.setOnClickListener(this);

        initHeaderView();

        // Rounded grey background for the answer prompt; multiplying by density turns 24 dp into
        // pixels.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(24 * density);
        shape.setColor(ContextCompat.getColor(_mActivity, R.color.color_e7e7e7));
        mLlAnswerAction.setBackground(shape);
    }

    /**
     * Finds the header's views once so setViewData can fill them on every refresh.
     */
    private void initHeaderView() {
        mHeaderView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_game_answer_info_header, null);
        mIvGameIcon = (ImageView) mHeaderView.findViewById(R.id.iv_game_icon);
        mTvGameName = (TextView) mHeaderView.findViewById(R.id.tv_game_name);
        mTvTotalQuestions = (TextView) mHeaderView.findViewById(R.id.tv_total_questions);
        mFlBtnGameDetail = (FrameLayout) mHeaderView.findViewById(R.id.fl_btn_game_detail);
        mProfileImage = (CircleImageView) mHeaderView.findViewById(R.id.profile_image);
        mTvUserNickname = (TextView) mHeaderView.findViewById(R.id.tv_user_nickname);
        mTvUserLevel = (TextView) mHeaderView.findViewById(R.id.tv_user_level);
        mIvBadge1 = (ImageView) mHeaderView.findViewById(R.id.iv_badge_1);
        mIvBadge2 = (ImageView) mHeaderView.findViewById(R.id.iv_badge_2);
        mIvBadge3 = (ImageView) mHeaderView.findViewById(R.id.iv_badge_3);
        mIvBadge4 = (ImageView) mHeaderView.findViewById(R.id.iv_badge_4);

        mTvGameQuestionTitle = (TextView) mHeaderView.findViewById(R.id.tv_game_question_title);
        mTvTime = (TextView) mHeaderView.findViewById(R.id.tv_time);
        mTvCountAnswerTotal = (TextView) mHeaderView.findViewById(R.id.tv_count_answer_total);

        // Round tinted background behind the game-detail button in the header.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(250 * density);
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(ContextCompat.getColor(_mActivity, R.color.color_2eff8419));
        mFlBtnGameDetail.setBackground(shape);
    }

    /**
     * Starts the adapter with an empty list; setViewData and getMoreAnswerList fill it later.
     */
    private void initList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerViewAnswer.setLayoutManager(mLayoutManager);
        List<ItemListBean> mAnswerList = new ArrayList<>();
        mInnerAnswerAdapter = new AnswerAdapter(_mActivity, mAnswerList);
        mXrecyclerViewAnswer.setAdapter(mInnerAnswerAdapter);
        mXrecyclerViewAnswer.addHeaderView(mHeaderView);
        mXrecyclerViewAnswer.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from page 1 and reloads the whole detail, which
                // replaces the list items.
                page = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                // After an empty page sets page to -1, further load-more calls do nothing until a
                // refresh resets page. Example: page 1 then page 2 gets data, page 3 comes back
                // empty, so page becomes -1 and stays there.
                if (page >= 0) {
                    page++;
                    getMoreAnswerList();
                }
            }
        });
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_question_answer_info;
    }

    /**
     * One handler serves the rule icon, the answer bar and the dialog's confirm button; the dialog
     * sets this fragment as the confirm button's listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_question:
                showAnswerRuleDialog();
                break;
            case R.id.fl_answer_action:
                // The dialog opens only if checkLogin passes.
                if (checkLogin()) {
                    showAskQuestionDialog();
                }
                break;
            // Trims the input, rejects empty text, and rejects more than 100 characters before
            // posting. The text watcher also cuts input at 100, so the length check is a second
            // guard.
            case R.id.tv_btn_confirm:
                if (checkLogin()) {
                    String answerContent = mEtAnswerCommit.getText().toString().trim();
                    if (TextUtils.isEmpty(answerContent)) {
                        ToastUtil.show("请输入内容");
                        return;
                    }
                    if (answerContent.length() > 100) {
                        ToastUtil.show("亲，字数超过了~");
                        return;
                    }
                    //提交用户答案
                    uploadUserAnswer(answerContent);

                }
                break;
            default:
                break;
        }
    }


    /**
     * 根据是否可回答设置底部回答栏
     */
    private void setBottomAnswerView() {
        // Only code 1 leaves the bar enabled, so tapping it opens the dialog; every other code
        // disables it.
        if (isCanAnswer == 1) {
            mFlAnswerAction.setVisibility(View.VISIBLE);
            mFlAnswerAction.setEnabled(true);
            mIvAnswerIcon.setImageResource(R.mipmap.ic_user_answer_write_gray);
            mTvAnswerHint.setText("这游戏我玩过，我来说说");
        } else {
            mFlAnswerAction.setEnabled(false);
            switch (isCanAnswer) {
                case -2:
                    mFlAnswerAction.setVisibility(View.VISIBLE);
                    mIvAnswerIcon.setImageResource(R.mipmap.ic_user_answer_question);
                    mTvAnswerHint.setText("你已经回答过了，再去帮帮其他人吧！");
                    break;
                case -5:
                    mFlAnswerAction.setVisibility(View.VISIBLE);
                    mIvAnswerIcon.setImageResource(R.mipmap.ic_user_answer_question);
                    mTvAnswerHint.setText("该问题已经得到解决，请去帮帮其他人吧！");
                    break;
                case -4:
                    mFlAnswerAction.setVisibility(View.VISIBLE);
                    mIvAnswerIcon.setImageResource(R.mipmap.ic_user_answer_question);
                    mTvAnswerHint.setText("今日已回答的够多了，明日再来呢~");
                    break;
                case -3:
                    mFlAnswerAction.setVisibility(View.VISIBLE);
                    mIvAnswerIcon.setImageResource(R.mipmap.ic_user_answer_question);
                    mTvAnswerHint.setText("近期玩过该游戏的玩家才可回复哦~");
                    break;
                // -1 hides the bar completely and clears its hint text.
                case -1:
                    mTvAnswerHint.setText("");
                    mFlAnswerAction.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies a full detail reply. The game, user and question parts are each skipped when null,
     * but the answer list is always rebuilt.
     */
    private void setViewData(QuestionDetailBean data) {
        if (data != null) {
            // Stores the can-answer code first so the bottom bar matches this reply.
            isCanAnswer = data.getCan_answer();
            setBottomAnswerView();
            if (data.getGameinfo() != null) {
                QuestionDetailBean.GameinfoBean gameinfoBean = data.getGameinfo();
                ImageLoader.getInstance().load(gameinfoBean.getGameicon(), mIvGameIcon, R.mipmap.ic_placeholder);
                mTvGameName.setText(gameinfoBean.getGamename());
                mTvTotalQuestions.setText(
                        Html.fromHtml(_mActivity.getResources().getString(R.string.string_game_question_info_count,
                                String.valueOf(gameinfoBean.getQuestion_count()))));
                // Listeners are set again on each refresh, so they always use the latest game
                // info.
                mFlBtnGameDetail.setOnClickListener(view -> {
                    goGameDetail(gameinfoBean.getGameid(), gameinfoBean.getGame_type());
                });

                mTvTotalQuestions.setOnClickListener(view -> {
                    // Pops if the fragment behind this one is the question list for this game, so
                    // the user goes back instead of stacking another copy; otherwise it opens that
                    // list.
                    if (getParentFragment() != null && getPreFragment() instanceof GameQuestionAnswerFragment) {
                        pop();
                    } else {
                        start(GameQuestionAnswerFragment.newInstance(gameinfoBean.getGameid()));
                    }
                });
            }

            if (data.getUserinfo() != null) {
                QuestionDetailBean.UserinfoBean userinfoBean = data.getUserinfo();
                userNickname = userinfoBean.getUser_nickname();
                ImageLoader.getInstance().load(userinfoBean.getUser_icon(), mProfileImage, R.mipmap.ic_placeholder);
                mTvUserNickname.setText(userinfoBean.getUser_nickname());
                mTvUserLevel.setText(getUserLevelTxt(userinfoBean.getUser_level()));
                mIvBadge1.setImageResource(getUserPayLevelRes(userinfoBean.getPay_level()));
                mIvBadge2.setImageResource(getUserCommentLevelRes(userinfoBean.getComment_level()));
                mIvBadge3.setImageResource(getUserSignLevelRes(userinfoBean.getSign_level()));
                mIvBadge4.setImageResource(getUserAnswerLevelRes(userinfoBean.getAnswer_level()));

                // Tapping the avatar or the nickname opens that user's profile by uid.
                mProfileImage.setOnClickListener(view -> {
                    start(NewMineFragment.newInstance(userinfoBean.getUid()));
                });
                mTvUserNickname.setOnClickListener(view -> {
                    start(NewMineFragment.newInstance(userinfoBean.getUid()));
                });
            }

            if (data.getQuestion_info() != null) {
                QuestionDetailBean.QuestionInfoBean questionInfoBean = data.getQuestion_info();
                // The leading space is a placeholder character that the ImageSpan below draws as
                // the question icon.
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(" " + questionInfoBean.getContent());
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_game_question_ask);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable);
                // The span covers only index 0, the added space, so the question text after it
                // renders normally.
                stringBuilder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvGameQuestionTitle.setText(stringBuilder);
                questionContent = questionInfoBean.getContent();

                mTvCountAnswerTotal.setText(Html.fromHtml(_mActivity.getResources().
                        getString(R.string.string_game_question_info_answer_count,
                                String.valueOf(questionInfoBean.getA_count()))));
                // The server time is in seconds and formatTime takes milliseconds, so 90 becomes
                // 90000 ms. If the getter returns int, the long literal keeps the product from
                // overflowing.
                mTvTime.setText(DensityUtil.formatTime(questionInfoBean.getLast_answer_time() * 1000L, "MM月dd日"));
            }

            // Clears old items so a refresh replaces the list instead of appending to it.
            mInnerAnswerAdapter.clearItems();
            if (data.getAnswer_list() != null) {
                List<ItemListBean> mAnswerList = new ArrayList<>();
                for (QuestionDetailBean.AnswerListBean answerBean : data.getAnswer_list()) {
                    ItemListBean itemListBean = new ItemListBean(1, answerBean);
                    mAnswerList.add(itemListBean);
                }
                mInnerAnswerAdapter.addItems(mAnswerList);
            } else {
                mInnerAnswerAdapter.addItem(new ItemListBean(0));
            }
            mInnerAnswerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取数据并刷新界面
     */
    private void initData() {
        initData(false);
    }

    /**
     * When isCache is true, this fragment is passed as the first argument to getQuestionDetail;
     * otherwise null is passed. The no-argument overload always passes false.
     */
    private void initData(boolean isCache) {
        if (mXrecyclerViewAnswer != null) {
            // Turns load-more back on after an earlier empty page turned it off.
            mXrecyclerViewAnswer.setNoMore(false);
        }
        ApiClient.getInstance().getQuestionDetail(isCache ? this : null, qid, page, pageCount, new DataCallback() {
            @Override
            public void onData(String json) {
                Type type = new TypeToken<BaseBean<QuestionDetailBean>>() {
                }.getType();
                // Parses the JSON into BaseBean with QuestionDetailBean data. The anonymous
                // TypeToken keeps that generic type for Gson. A bad state shows the server message
                // instead.
                BaseBean<QuestionDetailBean> baseBean = new Gson().fromJson(json, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        setViewData(baseBean.getData());
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Ends the pull-to-refresh animation in onAfter. The null check covers a callback
                // that arrives after the views are gone.
                if (mXrecyclerViewAnswer != null) {
                    mXrecyclerViewAnswer.refreshComplete();
                }
            }
        });
    }

    /**
     * Requests the current page of answers only and appends them without clearing, unlike
     * initData.
     */
    private void getMoreAnswerList() {
        ApiClient.getInstance().getQuestionAnswerList(this, qid, page, pageCount, new DataCallback() {
            @Override
            public void onData(String json) {
                Type type = new TypeToken<BaseBean<List<QuestionDetailBean.AnswerListBean>>>() {
                }.getType();
                BaseBean<List<QuestionDetailBean.AnswerListBean>> baseBean = new Gson().fromJson(json, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        // Null data means there are no more pages: page becomes -1, which blocks
                        // onLoadMore, and the list shows its no-more footer.
                        if (baseBean.getData() != null) {
                            List<QuestionDetailBean.AnswerListBean> gameList = baseBean.getData();
                            List<ItemListBean> mAnswerList = new ArrayList<>();
                            for (QuestionDetailBean.AnswerListBean answerBean : gameList) {
                                ItemListBean itemListBean = new ItemListBean(1, answerBean);
                                mAnswerList.add(itemListBean);
                            }
                            mInnerAnswerAdapter.addItems(mAnswerList);
                            mInnerAnswerAdapter.notifyDataSetChanged();
                        } else {
                            page = -1;
                            if (mXrecyclerViewAnswer != null) {
                                mXrecyclerViewAnswer.setNoMore(true);
                            }
                        }
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (mXrecyclerViewAnswer != null) {
                    // Ends the load-more spinner so the list can request the next page again.
                    mXrecyclerViewAnswer.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Posts the answer text for qid. The response is parsed only for its state and message.
     */
    private void uploadUserAnswer(String content) {
        ApiClient.getInstance().submitQuestionAnswer(this, qid, content, new DataCallback() {
            @Override
            public void onData(String json) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean baseBean = new Gson().fromJson(json, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        // On success it reloads page 1 so the new answer and the updated
                        // can-answer code appear, then closes the dialog and empties the input for
                        // the next use. The result -1 is the value of Activity.RESULT_OK.
                        page = 1;
                        initData(false);
                        if (askQuestionDialog != null && askQuestionDialog.isShowing()) {
                            askQuestionDialog.dismiss();
                        }
                        if (mEtAnswerCommit != null) {
                            mEtAnswerCommit.getText().clear();
                        }
                        ToastUtil.show("回答成功，感谢您的热心快肠！");
                        //返回结果给上一页面
                        setFragmentResult(-1, null);
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Created in initList; setViewData and getMoreAnswerList call it without a null check, so they
     * depend on initList having run.
     */
    AnswerAdapter mInnerAnswerAdapter;

    /**
     * Items carry a type: 1 wraps an answer bean and 0 is the empty placeholder.
     */
    class AnswerAdapter extends BaseListAdapter {

        public AnswerAdapter(Context mContext, List<ItemListBean> mList) {
            super(mContext, mList);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflaterUtil.from(mContext)
                    .inflate(R.layout.item_game_answer, null);
            // A view inflated with a null parent has no layout params from its XML root, so the
            // row width is set to the full screen width here.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext), LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            return new AnswerViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type 0 items exist only as the placeholder added in setViewData, so they get the
            // no-answers image instead of answer data.
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                emptyViewHolder.setEmptyImage(R.mipmap.ic_no_game_question_answer);
                // Bottom padding of 48 dp, converted with the adapter's density.
                emptyViewHolder.emptyLayout.setPadding(0, 0, 0, (int)(48 * mDensity));
            } else {
                AnswerViewHolder viewHolder = (AnswerViewHolder) holder;
                // Reads the item directly from mDataList by position; the cast relies on type 1
                // items having been built from AnswerListBean in this file.
                QuestionDetailBean.AnswerListBean answerListBean = (QuestionDetailBean.AnswerListBean) mDataList.get(position).getData();
                viewHolder.bind(answerListBean);
            }
        }
    }

    /**
     * Holds one answer row's views. Its background is built once in the constructor, and bind
     * refills the row each time it is reused.
     */
    class AnswerViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView profileImage;
        private TextView tvNickname;
        private TextView tvUserLevel;
        private ImageView ivBadge1;
        private ImageView ivBadge2;
        private ImageView ivBadge3;
        private ImageView ivBadge4;
        private TextView tvAnswerTime;
        private TextView tvAnswerContent;
        private TextView tvIntegralGain;
        private LinearLayout llIntegralGain;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
            tvNickname = (TextView) itemView.findViewById(R.id.tv_user_nickname);
            ivBadge1 = (ImageView) itemView.findViewById(R.id.iv_badge_1);
            ivBadge2 = (ImageView) itemView.findViewById(R.id.iv_badge_2);
            ivBadge3 = (ImageView) itemView.findViewById(R.id.iv_badge_3);
            ivBadge4 = (ImageView) itemView.findViewById(R.id.iv_badge_4);
            tvAnswerContent = (TextView) itemView.findViewById(R.id.tv_game_user_answer);
            tvAnswerTime = (TextView) itemView.findViewById(R.id.tv_answer_time);
            tvUserLevel = (TextView) itemView.findViewById(R.id.tv_user_level);
            tvIntegralGain = (TextView) itemView.findViewById(R.id.tv_integral_gain);
            llIntegralGain = (LinearLayout) itemView.findViewById(R.id.ll_integral_gain);

            // Rounded left-to-right orange gradient behind the reward points label.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(16 * density);
            shape.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            shape.setColors(new int[]{Color.parseColor("#ff8a19"), Color.parseColor("#ff6119")});
            tvIntegralGain.setBackground(shape);
        }

        public void bind(QuestionDetailBean.AnswerListBean answerBean) {
            ImageLoader.getInstance().load(answerBean.getUser_icon(), profileImage, R.mipmap.ic_placeholder);
            tvNickname.setText(answerBean.getUser_nickname());
            tvUserLevel.setText(getUserLevelTxt(answerBean.getUser_level()));
            ivBadge1.setImageResource(getUserPayLevelRes(answerBean.getPay_level()));
            ivBadge2.setImageResource(getUserCommentLevelRes(answerBean.getComment_level()));
            ivBadge3.setImageResource(getUserSignLevelRes(answerBean.getSign_level()));
            ivBadge4.setImageResource(getUserAnswerLevelRes(answerBean.getAnswer_level()));

            tvAnswerContent.setText(answerBean.getContent());
            // Converts seconds to milliseconds in the same way as the header's last-answer time.
            tvAnswerTime.setText(DensityUtil.formatTime(answerBean.getAdd_time() * 1000L, "MM月dd日"));
            // A reward of 0 hides the reward block. Any other value shows it as "+" plus the
            // number, so 5 shows "+5".
            if (answerBean.getReward_intergral() == 0) {
                llIntegralGain.setVisibility(View.GONE);
            } else {
                llIntegralGain.setVisibility(View.VISIBLE);
                tvIntegralGain.setText("+" + String.valueOf(answerBean.getReward_intergral()));
            }

            // Listeners are set again on every bind so a recycled row opens the profile of the
            // answer it shows now.
            profileImage.setOnClickListener(view -> {
                start(NewMineFragment.newInstance(answerBean.getUid()));
            });
            tvNickname.setOnClickListener(view -> {
                start(NewMineFragment.newInstance(answerBean.getUid()));
            });
        }
    }

    /**
     * Reuses one dialog. Only the question text and the soft keyboard are set again each time it
     * opens.
     */
    private void showAskQuestionDialog() {
        // Fetches the dialog views and adds the listeners only once, so the text watcher in
        // showDialogInit is never added twice.
        if (askQuestionDialog == null) {
            askQuestionDialog = new CenterDialog(_mActivity,
                    LayoutInflater.from(_mActivity)
                            .inflate(R.layout.layout_dialog_edit_ask_question, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            mTvTitle = (TextView) askQuestionDialog.findViewById(R.id.tv_title);
            mTvBtnConfirm = (TextView) askQuestionDialog.findViewById(R.id.tv_btn_confirm);
            mEtAnswerCommit = (EditText) askQuestionDialog.findViewById(R.id.et_answer_commit);
            mTvDialogQuestion = (TextView) askQuestionDialog.findViewById(R.id.tv_dialog_question);

            // Hides the keyboard whenever the dialog closes, whether by posting or by the user.
            askQuestionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hideSoftInput();
                }
            });

            mTvBtnConfirm.setOnClickListener(this);

            showDialogInit();
        }
        //显示软键盘
        showSoftInput(mEtAnswerCommit);
        //设置问题标题显示
        mTvDialogQuestion.setText(questionContent);
        // Shows the dialog at the bottom of the screen, full width, as set in the constructor
        // arguments.
        askQuestionDialog.show();
    }

    /**
     * One-time setup for the dialog: the title, a rounded primary-colour confirm button, the hint,
     * and the 100-character limit.
     */
    private void showDialogInit() {
        mTvTitle.setText("乐于助人的人，运气都不会太差哦！");
        mTvBtnConfirm.setText("发布");
        //设置控件背景
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(16 * density);
        shape.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mTvBtnConfirm.setBackground(shape);

        mEtAnswerCommit.setHint("我玩过，我来答");

        // Only afterTextChanged does anything; the other two callbacks are empty because
        // TextWatcher requires them.
        mEtAnswerCommit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the trimmed text, so leading and trailing spaces don't count toward the
                // limit.
                String mQuestion = mEtAnswerCommit.getText().toString().trim();
                if (mQuestion.length() > 100) {
                    // Calling setText here runs this watcher again, but then the length is 100 and
                    // the branch is skipped, so it does not loop. Example: pasting 105 characters
                    // keeps the first 100.
                    mEtAnswerCommit.setText(mQuestion.substring(0, 100));
                    // setText puts the cursor at the start, so this moves it back to the end of
                    // the cut text.
                    mEtAnswerCommit.setSelection(mEtAnswerCommit.getText().toString().length());
                    ToastUtil.show("亲，字数超过啦~");
                }
            }
        });
    }
}

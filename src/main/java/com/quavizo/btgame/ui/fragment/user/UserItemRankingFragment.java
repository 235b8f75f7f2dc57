/*
 * Shows one ranking board, picked by a type string ("intergral", "pay_week", "pay" or "sign").
 * bindView reads that type, looks up the views, sets up the list and fetches the board from
 * ApiClient. The JSON reply is parsed with Gson and passed to setViewDate, which fills the rows,
 * the cover, the overlay image and the "my ranking" footer. An AppBarLayout offset listener fades
 * the title bar in as the header collapses, and shows or hides the parent fragment's top view. The
 * parent must be a UserRankingFragment, because several methods cast getParentFragment() to it or
 * to BaseFragment.
 */
package com.quavizo.btgame.ui.fragment.user;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.jcodecraeer.xrecyclerview.adapter.OnItemClickListener;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.RankingBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.ui.listener.AppBarOffsetListener;
import com.quavizo.btgame.ui.holder.RankingItemHolder;
import com.quavizo.btgame.widget.imageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserItemRankingFragment extends BaseFragment {
    private LinearLayout mFlGameTitle;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsing;
    private ImageView mIvGameBg,mIvMongoliaLayer;
    private CircleImageView mProfileImage;
    private TextView mTvRankingTitle;
    private TextView mIcActionbarTitle;
    private ImageView mIcActionbarBack;
    private XRecyclerView mXrecyclerViewRanking;
    HolderAdapter mRankingAdapter;

    private String type;

    /**
     * The type is stored in the fragment arguments so it survives recreation, and bindView reads
     * it back under the same "type" key.
     */
    public static UserItemRankingFragment newInstance(String type) {
        UserItemRankingFragment fragment = new UserItemRankingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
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
    public void bindView(Bundle rootBundle) {
        // This must run before initList and initData, since both pass the type on. If the key is
        // missing, type is null and every switch on it throws a NullPointerException.
        type = getArguments().getString("type");

        initViews();
        initList();

        initData();
    }

    private FrameLayout mFlMyRanking;
    private CircleImageView mProfileImageMine;
    private LinearLayout mLlRankingDetail;
    private TextView mTvRankingDetailTitle;
    private TextView mTvRankingDetailTotal;
    private TextView mTvMyRanking;
    private TextView mTvMyRankingInstructions;

    private ImageView mIvRankingTips;

    private void initViews() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        mCollapsing = (CollapsingToolbarLayout) findViewById(R.id.collapsing);

        mIvGameBg = (ImageView) findViewById(R.id.iv_game_bg);
        mProfileImage = (CircleImageView) findViewById(R.id.profile_image);
        mTvRankingTitle = (TextView) findViewById(R.id.tv_ranking_title);
        mXrecyclerViewRanking = (XRecyclerView) findViewById(R.id.xrecyclerView_ranking);

        mIcActionbarTitle = (TextView) findViewById(R.id.ic_actionbar_title);
        mFlGameTitle = (LinearLayout) findViewById(R.id.fl_game_title);
        mIcActionbarBack = (ImageView) findViewById(R.id.ic_actionbar_back);

        mIvMongoliaLayer = (ImageView) findViewById(R.id.iv_mongolia_layer);

        mFlMyRanking = (FrameLayout) findViewById(R.id.fl_my_ranking);
        mFlMyRanking.setEnabled(false);
        // consumes clicks so they do not reach the views below
        mFlMyRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mProfileImageMine = (CircleImageView) findViewById(R.id.profile_image_mine);
        mLlRankingDetail = (LinearLayout) findViewById(R.id.ll_ranking_detail);
        mTvRankingDetailTitle = (TextView) findViewById(R.id.tv_ranking_detail_title);
        mTvRankingDetailTotal = (TextView) findViewById(R.id.tv_ranking_detail_total);
        mTvMyRanking = (TextView) findViewById(R.id.tv_my_ranking);
        mTvMyRankingInstructions = (TextView) findViewById(R.id.tv_my_ranking_instructions);
        mIvRankingTips = (ImageView) findViewById(R.id.iv_ranking_tips);

        mIcActionbarBack.setOnClickListener(((view) -> {
            onBackClick(view);
        }));

        mIcActionbarTitle.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_1b1b1b));
        mIcActionbarBack.setImageResource(R.mipmap.ic_actionbar_back_black);

        setCollapsingListener();

        // Builds a rounded outline for the total badge: a 12-unit corner radius and a 1-unit
        // orange stroke, both scaled by density so they keep their size across screens.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(12 * density);
        gradientDrawable.setStroke((int) (1 * density), ContextCompat.getColor(mContext, R.color.color_ff8507));
        mTvRankingDetailTotal.setBackground(gradientDrawable);

        mIvRankingTips.setOnClickListener(view -> onRuleClick(view));
    }

    private void onBackClick(View view) {
        ((BaseFragment) getParentFragment()).pop();
    }

    private void onRuleClick(View view) {
        showRankingRuleDialog();
    }

    private void setCollapsingListener() {

        // State callbacks and raw offsets both arrive here. The state decides whether the title
        // bar is shown, while the offset only drives its background opacity.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                switch (state) {
                    case EXPANDED://完全还原
                        setExpandedTitleView();
                        break;
                    case COLLAPSED://完全隐藏
                        setCollapsedTitleView();
                        break;
                    case IDLE: //中间过度状态
                        mFlGameTitle.setVisibility(View.VISIBLE);
                        parentTopHide();
                        setSubTitle();
                        break;
                }
            }

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset runs from 0 (expanded) down to minus the total scroll range, so alpha
                // runs from 0 to 1. Example: with a range of 400 and an offset of -200, alpha is
                // 0.5, round(127.5) is 128, which is hex "80", giving "#80FFFFFF", a
                // half-transparent white.
                float alpha = Math.abs(i) / (float) appBarLayout.getTotalScrollRange();

                String alphaHexNum = Integer.toHexString(Math.round(alpha * 255F)).toUpperCase();
                // Pads single-digit hex so the colour string keeps eight digits. For example, a
                // value of 5 becomes "05" rather than "5".
                if (alphaHexNum.length() == 1) {
                    alphaHexNum = "0" + alphaHexNum;
                }
                String color = "#" + alphaHexNum + "FFFFFF";
                // Color.parseColor throws on a malformed string, such as when a zero scroll range
                // makes alpha infinite. The error is only logged and the previous background
                // stays.
                try {
                    mFlGameTitle.setBackgroundColor(Color.parseColor(color));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onOffsetChanged(appBarLayout, i);
            }
        });
        // Applies the expanded look at once, so the title bar starts hidden before any offset
        // callback arrives.
        setExpandedTitleView();
    }

    /**
     * Restores the fully expanded look: a transparent and hidden title bar, with the parent's top
     * view shown again. It does nothing once _mActivity is null, because ContextCompat needs a
     * context.
     */
    public void setExpandedTitleView() {
        //title alpha=0
        if (_mActivity != null) {
            mFlGameTitle.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.transparent));
            setStatusBar(0xcccccc);
            mFlGameTitle.setVisibility(View.GONE);
            parentTopShow();
        }
    }

    /**
     * Public entry point that the parent can call. The null checks let it run before bindView has
     * found the views, and the list is scrolled back to its first row.
     */
    public void forceToExpanded() {
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(true);
            parentTopShow();
        }
        if (mXrecyclerViewRanking != null) {
            mXrecyclerViewRanking.smoothScrollToPosition(0);
        }
    }

    public void setCollapsedTitleView() {
        mFlGameTitle.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.white));
        mIcActionbarTitle.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_1b1b1b));
        setStatusBar(0xffcccccc);
    }

    /**
     * Sets the title for the in-between state from the board type. An unknown type leaves the
     * current title as it is.
     */
    private void setSubTitle() {
        switch (type) {
            case "intergral":
                setTitle("积分榜");
                break;
            case "pay_week":
                setTitle("土豪榜(周)");
                break;
            case "pay":
                setTitle("土豪榜(总)");
                break;
            case "sign":
                setTitle("签到榜");
                break;
        }
    }

    private void initList() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);

        mXrecyclerViewRanking.setLayoutManager(layoutManager);

        List<RankingBean.RankingInfoBean> list = new ArrayList<>();
        // The adapter starts empty and setViewDate fills it later. The two tag listeners hand this
        // fragment and the board type to each RankingItemHolder under the given tag ids.
        mRankingAdapter = new HolderAdapter<>(list, R.layout.item_user_ranking, RankingItemHolder.class)
                .setTagListener(R.id.tag_first, this)
                .setTagListener(R.id.tag_second, type);
        mXrecyclerViewRanking.setAdapter(mRankingAdapter);
        // Tapping a row opens that user's page through userClick, using the row's uid.
        mRankingAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i, Object item) {
                if (item != null && item instanceof RankingBean.RankingInfoBean) {
                    final RankingBean.RankingInfoBean rankingInfoBean1 = (RankingBean.RankingInfoBean) item;
                    UserItemRankingFragment.this.userClick(rankingInfoBean1.getUid());
                }
            }
        });
        // The server returns the whole board in one reply, so paging is off. Pull-to-refresh
        // simply repeats the full request.
        mXrecyclerViewRanking.setLoadingMoreEnabled(false);
        mXrecyclerViewRanking.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * Pushes the user page through the parent's start, so the parent must be a BaseFragment or the
     * cast fails.
     */
    public void userClick(String userId) {
        ((BaseFragment) getParentFragment()).start(NewMineFragment.newInstance(userId));
    }

    /**
     * A null reply is ignored. The footer is updated first, even when the row list is null; a null
     * list keeps the previous rows, cover and overlay.
     */
    private void setViewDate(RankingBean data) {
        if (data != null) {
            setMyRankingData(data);

            if (data.getList() != null) {
                // Clears before adding, so a refresh replaces the rows instead of appending to
                // them.
                mRankingAdapter.clearData();
                mRankingAdapter.addData(data.getList());
                mRankingAdapter.notifyDataSetChanged();
                if (data.getList().size() > 0) {
                    // The first entry takes the cover: its nickname goes into the headline and its
                    // avatar is used for the cover image. An empty list blanks the headline but
                    // keeps the earlier images.
                    RankingBean.RankingInfoBean rankingInfoBean = (RankingBean.RankingInfoBean) data.getList().get(0);
                    mTvRankingTitle.setText("恭喜“" + rankingInfoBean.getUser_nickname() + "”占领了封面");
                    // The SimpleTarget is not tied to a view, so the bitmap is set by hand into
                    // both the round avatar and the background.
                    Glide.with(_mActivity)
                            .load(rankingInfoBean.getUser_icon())
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    if (resource != null) {
                                        mProfileImage.setImageBitmap(resource);
                                        mIvGameBg.setImageBitmap(resource);
                                    }
                                }
                            });
                } else {
                    mTvRankingTitle.setText("");
                }

                // Chooses the overlay image for the board type. An unknown type keeps the current
                // overlay.
                switch (type) {
                    case "intergral":
                        mIvMongoliaLayer.setImageResource(R.mipmap.img_mongolia_layer_1);
                        break;
                    case "pay_week":
                        mIvMongoliaLayer.setImageResource(R.mipmap.img_mongolia_layer_2);
                        break;
                    case "pay":
                        mIvMongoliaLayer.setImageResource(R.mipmap.img_mongolia_layer_3);
                        break;
                    case "sign":
                        mIvMongoliaLayer.setImageResource(R.mipmap.img_mongolia_layer_4);
                        break;
                }


            }
        }
    }

    /**
     * The footer appears only when bottom_show equals 1; any other value hides it.
     */
    private void setMyRankingData(RankingBean data) {
        if (data.getBottom_show() == 1) {
            mFlMyRanking.setVisibility(View.VISIBLE);
            // Without user info the avatar is left unchanged. Otherwise it loads with a default
            // head image as placeholder.
            UserInfoBean userInfoBean = UserManager.getInstance().getUserInfo();
            if (userInfoBean != null) {
                ImageLoader.getInstance().load(userInfoBean.getUser_icon(), mProfileImageMine, R.mipmap.ic_head_image);
            }

            String ranking;
            // Only ranks from 1 to 30 count as placed. For example, 12 shows "NO.12", while 0,
            // negative values and 31 all show the not-ranked text and encouragement.
            if (data.getMy_ranking() > 30 || data.getMy_ranking() <= 0) {
                ranking = "未上榜";
                mTvMyRankingInstructions.setText("请再接再厉！");
            } else {
                ranking = "NO." + String.valueOf(data.getMy_ranking());
                mTvMyRankingInstructions.setText("恭喜，榜上有名！");
            }

            mTvMyRanking.setText(ranking);

            // Only the points and sign-in boards show a running total, taken from got_intergral or
            // signed_days. Both pay boards hide that row, and an unknown type leaves it as it was.
            switch (type) {
                case "intergral":
                    mLlRankingDetail.setVisibility(View.VISIBLE);
                    mTvRankingDetailTitle.setText("累计获得积分");
                    mTvRankingDetailTotal.setText(String.valueOf(data.getGot_intergral()));
                    break;
                case "sign":
                    mLlRankingDetail.setVisibility(View.VISIBLE);
                    mTvRankingDetailTitle.setText("累计签到天数");
                    mTvRankingDetailTotal.setText(String.valueOf(data.getSigned_days()));
                    break;
                case "pay_week":
                case "pay":
                    mLlRankingDetail.setVisibility(View.GONE);
                    break;
            }
        } else {
            mFlMyRanking.setVisibility(View.GONE);
        }
    }


    /**
     * Runs on every in-between state callback, and throws if the parent is not a
     * UserRankingFragment.
     */
    private void parentTopHide() {
        ((UserRankingFragment) getParentFragment()).hideTopView();
    }

    private void parentTopShow() {
        ((UserRankingFragment) getParentFragment()).showTopView();
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_user_item_ranking;
    }


    private void initData() {
        // The first argument is passed as null and the board type selects the list. The reply
        // arrives as a raw string that is parsed in onData.
        ApiClient.getInstance().getRankingList(null, type, new DataCallback() {
            @Override
            public void onData(String data) {
                // The local Type shadows the type field inside this callback. TypeToken keeps the
                // generic argument, so Gson builds a BaseBean that holds a RankingBean rather than
                // a raw map.
                Type type = new TypeToken<BaseBean<RankingBean>>() {
                }.getType();
                BaseBean<RankingBean> baseBean = new Gson().fromJson(data, type);
                // Gson returns null for an empty reply, and that case is dropped without a
                // message. A reply that is not OK shows the server's message instead.
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        setViewDate(baseBean.getData());
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Ends the pull-to-refresh indicator when the request finishes. The null check
                // covers a callback that arrives when the list view was never found.
                if (mXrecyclerViewRanking != null) {
                    mXrecyclerViewRanking.refreshComplete();
                }
            }
        });
    }
}

/*
 * Builds the welfare strip of a game detail page from a loaded GameInfoBean. setGameDetailViews
 * collects at most three TopMenuItem rows: either a recycle rebate or an automatic discount, then
 * a time-limited task, then a coupon. Each row has a coloured tag and a clickable sentence with a
 * highlighted figure. setLlGameTopMenu inflates one row per item through createTopMenuView, and a
 * tap on the sentence or on the row passes the item's id to menuItemClick, which opens the
 * matching page. The row containers are looked up in initOtherView, so that must have run before
 * any rows are shown.
 */
package com.quavizo.btgame.ui.fragment.gamedetail;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.fragment.StrategyFragment;
import com.quavizo.btgame.ui.fragment.coupon.GameCouponListFragment;
import com.quavizo.btgame.ui.fragment.recycle.RecycleAccountFragment;
import com.quavizo.btgame.ui.fragment.task.TimeLimitTaskInfoFragment;
import com.quavizo.btgame.ui.fragment.user.UserManagementFragment;
import com.quavizo.btgame.utils.LayoutInflaterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 游戏详情
 */
public class NewGameDetailFragment extends AbstractGameDetailFragment {

    /**
     * Defaults isFromSDK to false.
     */
    public static NewGameDetailFragment newInstance(String gameid, String game_type) {
        return newInstance(gameid, game_type, false);
    }

    /**
     * Defaults SDKPackageName to an empty string.
     */
    public static NewGameDetailFragment newInstance(String gameid, String game_type, boolean isFromSDK) {
        return newInstance(gameid, game_type, isFromSDK, "");
    }

    /**
     * All four values go into the arguments Bundle under the keys shown, so every shorter overload
     * ends up here.
     */
    public static NewGameDetailFragment newInstance(String gameid, String game_type, boolean isFromSDK, String SDKPackageName) {
        NewGameDetailFragment fragment = new NewGameDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gameid", gameid);
        bundle.putString("game_type", game_type);
        bundle.putBoolean("isFromSDK", isFromSDK);
        bundle.putString("SDKPackageName", SDKPackageName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_new_game_detail;
    }

    /**
     * Reused across loads and cleared at the start of each setGameDetailViews call, so a reload
     * replaces the rows instead of appending to them.
     */
    private List<TopMenuItem> topMenuInfoBeanList;

    private LinearLayout mLlRechargeDiscount; // 充值折扣
    private LinearLayout mLlRechargeVoucher; // 领取充值抵用券
    private TextView mTvPickUpVoucher;

    private LinearLayout mLlTopMenu;
    private LinearLayout mLlTopMenuOutside;
    private LinearLayout mLlTopTitleWelfareActivity;// 充值有礼活动

    /**
     * Looks up the welfare views in viewWelfare and wires the recharge-discount and voucher
     * clicks. It hides the recharge-discount, voucher and welfare-activity blocks, so only the top
     * menu rows can show up here.
     */
    @Override
    protected void initOtherView() {
        if (viewWelfare != null) {
            mLlRechargeDiscount = viewWelfare.findViewById(R.id.ll_recharge_discount);
            mLlRechargeVoucher = viewWelfare.findViewById(R.id.ll_recharge_voucher);
            mTvPickUpVoucher = viewWelfare.findViewById(R.id.tv_pick_up_voucher);

            mLlTopMenu = viewWelfare.findViewById(R.id.ll_top_menu);
            mLlTopMenuOutside = viewWelfare.findViewById(R.id.ll_top_menu_outside);

            mLlTopTitleWelfareActivity = viewWelfare.findViewById(R.id.ll_top_title_welfare_activity);
            mLlTopTitleWelfareActivity.setVisibility(View.GONE);
        }

        if (mLlRechargeDiscount != null) {
            mLlRechargeDiscount.setOnClickListener(this::onRechargeDiscountClick);
        }
        if (mTvPickUpVoucher != null) {
            mTvPickUpVoucher.setOnClickListener(this::onPickUpVoucherClick);
        }

        mLlRechargeDiscount.setVisibility(View.GONE);
        mLlRechargeVoucher.setVisibility(View.GONE);

    }

    @Override
    protected View getViewWelfare() {
        return LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_new_game_detail_tab_welfare_common, null);
    }

    /**
     * Runs after the base class has applied the data. List order sets display order: the recycle
     * or discount row first, then the task row, then the coupon row.
     */
    @Override
    protected void setGameDetailViews(GameInfoBean data) {
        super.setGameDetailViews(data);
        if (topMenuInfoBeanList == null) {
            topMenuInfoBeanList = new ArrayList<>();
        }
        topMenuInfoBeanList.clear();

        // A positive recycle rebate takes the first slot and suppresses the automatic discount row
        // entirely.
        if (data.getRecycle_discount() > 0) {// 回收返利
            StringBuilder sb = new StringBuilder();
            String discount = String.valueOf(data.getRecycle_discount()) + "%";
            String value = data.getGamename();
            sb.append("《").append(value).append("》");
            sb.append("享").append(discount).append("回收，申请回收");
            SpannableString spannableString = new SpannableString(sb);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
            // The colour span covers only the percentage. The prefix "《", the name and "》享" take
            // name length + 3 characters. For name "ABC" and discount "30%", the span runs from 6
            // to 9, which is exactly "30%".
            spannableString.setSpan(colorSpan, value.length() + "《》享".length(), value.length() + "《》享".length() + discount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // 可点击文字方法
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); // 去下划线，若需添加下划线改为 true
                }

                @Override
                public void onClick(View widget) {
                    menuItemClick(4);
                }
            }, 0, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            topMenuInfoBeanList.add(new TopMenuItem(4, "账号回收", spannableString).setColor(R.color.color_ff8f19));
        } else {
            // A hide flag of 1 removes the discount row. Any other value lets the discount be
            // considered.
            if (data.getHide_discount_label() != 1) {//是否隐藏折扣标签
                try {
                    // The discount arrives as a string. If it fails to parse, the catch below
                    // prints the error and no row is added.
                    float parseFloat = Float.parseFloat(data.getDiscount());
                    // Only values strictly between 0 and 10 count as a discount. For example, 0
                    // and 10 both produce no row.
                    if (parseFloat > 0 && parseFloat < 10) {//对于折扣小于10可显示自动折扣
                        StringBuilder sb = new StringBuilder();
                        String discount = String.valueOf(data.getDiscount());
                        sb.append("自动打折，游戏内直充即享").append(discount).append("折优惠！");
                        SpannableString spannableString = new SpannableString(sb);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.color_ff8f19));
                        // The fixed prefix is 12 characters long. The end is 13 + length so the
                        // span also covers the trailing "折". For discount "4.5", the span runs
                        // from 12 to 16 and covers "4.5折".
                        spannableString.setSpan(colorSpan, 12, 13 + discount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // 可点击文字方法
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false); // 去下划线，若需添加下划线改为 true
                            }

                            @Override
                            public void onClick(View widget) {
                                menuItemClick(1);
                            }
                        }, 0, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        topMenuInfoBeanList.add(new TopMenuItem(1, "自动折扣", spannableString).setColor(R.color.color_ff8f19));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Shown only when the task offers a positive number of points.
        if (data.getTime_task_intergral() > 0) {//限时任务入口
            StringBuilder sb = new StringBuilder();
            String value = String.valueOf(data.getTime_task_intergral());
            sb.append("充值额外送，").append(String.valueOf(value)).append("积分来拿");
            SpannableString spannableString = new SpannableString(sb);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.color_11a8ff));
            // The prefix "充值额外送，" is 6 characters. The end is 8 + length so the span also includes
            // "积分". For 100 points, the span runs from 6 to 11 and covers "100积分".
            spannableString.setSpan(colorSpan, "充值额外送，".length(), 8 + value.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // 可点击文字方法
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); // 去下划线，若需添加下划线改为 true
                }

                @Override
                public void onClick(View widget) {
                    menuItemClick(2);
                }
            }, 0, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            topMenuInfoBeanList.add(new TopMenuItem(2, "限时任务", spannableString).setColor(R.color.color_11a8ff));
        }
        // Only the positive amount is checked. The sentence is fixed text and has no highlighted
        // part.
        if (data.getCoupon_amount() > 0) {// 代金券
            StringBuilder sb = new StringBuilder();
            sb.append("该游戏有代金券可领，免费领取");
            SpannableString spannableString = new SpannableString(sb);
            // 可点击文字方法
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); // 去下划线，若需添加下划线改为 true
                }

                @Override
                public void onClick(View widget) {
                    menuItemClick(3);
                }
            }, 0, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            topMenuInfoBeanList.add(new TopMenuItem(3, "代金券", spannableString).setColor(R.color.color_11a8ff));
        }

        setLlGameTopMenu(topMenuInfoBeanList);


    }

    /**
     * An empty list hides the whole outer container. Otherwise the existing rows are removed
     * before adding new ones, so calling it again never stacks duplicates.
     */
    private void setLlGameTopMenu(List<TopMenuItem> topMenuInfoBeanList) {
        if (topMenuInfoBeanList == null || topMenuInfoBeanList.size() == 0) {
            mLlTopMenuOutside.setVisibility(View.GONE);
        } else {
            mLlTopMenuOutside.setVisibility(View.VISIBLE);
            mLlTopMenu.removeAllViews();
            for (int i = 0; i < topMenuInfoBeanList.size(); i++) {
                mLlTopMenu.addView(createTopMenuView(topMenuInfoBeanList.get(i)));
            }
        }
    }

    /**
     * Inflates one row, puts the item's title in the tag and the spannable sentence in the title
     * view. The action view is hidden.
     */
    private View createTopMenuView(TopMenuItem topMenuItem) {
        View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_game_detail_top_menu, null);
        TextView tv_txt_tag = view.findViewById(R.id.tv_txt_tag);
        TextView tv_title = view.findViewById(R.id.tv_title);
        ImageView iv_tag_newest = view.findViewById(R.id.iv_tag_newest);
        TextView tv_action = view.findViewById(R.id.tv_action);
        tv_txt_tag.setText(topMenuItem.getTitle());

        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
        // tapping the sentence would do nothing.
        tv_title.setMovementMethod(LinkMovementMethod.getInstance());
        tv_title.setText(topMenuItem.getText());
        tv_action.setVisibility(View.GONE);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // Fills the tag's background with the item's colour and white text, so the tag colour
        // matches the highlighted part of the sentence.
        gradientDrawable.setColor(ContextCompat.getColor(mContext, topMenuItem.getColor()));
        // Corner radius of 3 dp converted to pixels. At density 2.0 this gives 6 px.
        float cornerRadius = 3 * density;
        gradientDrawable.setCornerRadius(cornerRadius);
        tv_txt_tag.setBackground(gradientDrawable);
        tv_txt_tag.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        // The row click sends the same id as the span click, so both reach the same page.
        view.setOnClickListener(v -> onTopMenuItemClick(topMenuItem, v));
        return view;
    }


    final void onRechargeDiscountClick(View v) {
        // Opens the strategy page in a separate holder activity rather than through start() on
        // this fragment's stack.
        FragmentHolderActivity.startFragment(_mActivity, new StrategyFragment());
    }

    final void onPickUpVoucherClick(View v) {
        // Opens the user page only if the login check passes.
        if (checkLogin()) {
            FragmentHolderActivity.startFragment(_mActivity, UserManagementFragment.newInstance(3));
        }
    }

    final void onTopMenuItemClick(TopMenuItem topMenuItem, View view) {
        menuItemClick(topMenuItem.getId());
    }

    /**
     * Dispatches on the TopMenuItem id: 1 opens the strategy page, 2 the time-limited task, 3 the
     * coupon list and 4 account recycling. Ids 2 and 4 need a passing login check first. Any other
     * id does nothing.
     */
    private void menuItemClick(int id) {
        switch (id) {
            case 1://自动折扣
                start(new StrategyFragment());
                break;
            case 2://限时任务
                if (checkLogin()) {
                    start(new TimeLimitTaskInfoFragment());
                }
                break;
            case 3://代金券GameCouponListFragment
                // Passes gameid, a field of the base fragment, so the coupon list is scoped to
                // this game.
                start(GameCouponListFragment.newInstance(gameid));
                break;
            case 4://账号回收
                if (checkLogin()) {
                    // Reads the name and rebate from gameInfoBean rather than from the data passed
                    // to setGameDetailViews.
                    start(RecycleAccountFragment.newInstance(gameid, gameInfoBean.getGamename(), gameInfoBean.getRecycle_discount()));
                }
                break;
        }
    }

    /**
     * Holds one row's dispatch id, tag title, sentence and tag colour. The text is a CharSequence
     * so that spans survive until setText.
     */
    class TopMenuItem {
        private int id;
        /**
         * Rows that never call setColor get the orange tag.
         */
        private int color = R.color.color_ff8f19;
        private String title;
        private String subtitle;
        private CharSequence text;

        public TopMenuItem(int id, String title, CharSequence text) {
            this.id = id;
            this.title = title;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public CharSequence getText() {
            return text;
        }

        public String getSubtitle() {
            return subtitle;
        }

        /**
         * Returns this so the constructor and the colour can be chained in one expression when the
         * item is added to the list.
         */
        public TopMenuItem setColor(int color) {
            this.color = color;
            return this;
        }

        public int getColor() {
            return color;
        }
    }


}

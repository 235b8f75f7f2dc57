/*
 * Lets the user pick personal labels from server-supplied groups and save them. One fetch supplies
 * the user's current labels and the full catalogue. The current labels fill a three-column grid of
 * selected labels. The catalogue is split into ViewPager pages, one per run of same-type labels,
 * each with its own grid adapter. The page adapters and the selected-label adapter stay in step
 * through mSelectedItemList, the shared list of selected label ids, and through callbacks into the
 * fragment; a character budget caps the summed lengths of selected label names, and saving sends
 * the selected ids comma-joined and closes the screen on success.
 */
package com.quavizo.btgame.ui.fragment.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.adapter.OnItemClickListener;
import com.quavizo.btgame.adapter.TabPagerAdapter;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.user.CommunityLabelBean;
import com.quavizo.btgame.model.bean.user.LabelInfoBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

/**
 * <p>
 * 文件描述：个性设置页面
 * <p>
 */
public class PersonalizedSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shows used characters against the budget, for example (5/8); setLabelLimit refreshes it.
     */
    private TextView mTvLabelLimit;
    private TextView mTvSave;

    /**
     * One adapter per label page, in page order. setViewData rebuilds the list, createLabelPage
     * adds to it, and unSelectedLabel walks it to clear a deleted label's highlight.
     */
    private List<LabelPageAdapter> labelPageAdapterList = new ArrayList<>();

    private RecyclerView mRecyclerViewLabel;
    private ViewPager mViewpager;

    /**
     * Adapter for the grid of labels the user currently has; its list is what the save button
     * sends and what getAddLabelLength measures.
     */
    SelectedLabelAdapter labelAdapter;


    private MagicIndicator mMagicIndicator;

    /**
     * Ids of the currently selected labels. Every page adapter reads it for highlighting and
     * writes it when toggling, so it must stay in step with labelAdapter's list.
     */
    private List<Integer> mSelectedItemList = new ArrayList<>();
    /**
     * Budget on the total characters of selected label names, not on the number of labels; it
     * stays 0 until the server data arrives.
     */
    private int maxLabelCount;

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }



    /**
     * No presenter is used; network calls go straight through ApiClient.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("个性设置");

        // Order matters: the views must exist before initList attaches the adapter, and
        // labelAdapter must exist before getData's callback fills it.
        initViews();

        initList();

        getData();
    }

    private void initViews() {
        mTvSave = (TextView) findViewById(R.id.tv_save);
        mRecyclerViewLabel = (RecyclerView) findViewById(R.id.recyclerViewLabel);
        mViewpager = (ViewPager) findViewById(R.id.viewpager);
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(16 * density);
        drawable.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mTvSave.setBackground(drawable);

        mTvLabelLimit = (TextView) findViewById(R.id.tv_label_limit);

        mTvSave.setOnClickListener(this);
    }

    private void initList() {
        GridLayoutManager layoutManager = new GridLayoutManager(this._mActivity, 3);
        mRecyclerViewLabel.setLayoutManager(layoutManager);

        layoutManager.setSmoothScrollbarEnabled(true);
        // With nested scrolling off, this grid does not take part in nested scrolling with its
        // parent.
        mRecyclerViewLabel.setNestedScrollingEnabled(false);
        // Starts empty; setViewData fills it with the user's labels once data arrives.
        List<LabelInfoBean> list = new ArrayList<>();


        labelAdapter = new SelectedLabelAdapter(list);
        mRecyclerViewLabel.setAdapter(labelAdapter);
    }



    /**
     * Builds one ViewPager page for a run of same-type labels: a titled three-column grid backed
     * by a new LabelPageAdapter, which is also recorded in labelPageAdapterList so deletions can
     * reach it later.
     */
    private View createLabelPage(List<LabelInfoBean> list) {
        View view = LayoutInflater.from(_mActivity).inflate(R.layout.item_page_series_label, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        TextView tvLabelTitle = (TextView) view.findViewById(R.id.tv_label_title);

        GridLayoutManager layoutManager = new GridLayoutManager(_mActivity, 3);
        recyclerView.setLayoutManager(layoutManager);

        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        LabelPageAdapter adapter = new LabelPageAdapter(_mActivity, list);
        recyclerView.setAdapter(adapter);

        String title = "";

        // The title follows the first label's type, since every label on a page shares it; a type
        // outside 1 to 6, or an empty list, leaves the title blank.
        if (list != null && list.size() > 0) {
            int labelType = list.get(0).getLabel_type();
            switch (labelType) {
                case 1:
                    title = "从星座开始认识";
                    break;
                case 2:
                    title = "这就是我呀";
                    break;
                case 3:
                    title = "我喜欢这些，你呢";
                    break;
                case 4:
                    title = "现在的我，emmm";
                    break;
                case 5:
                    title = "我真的信了哒";
                    break;
                case 6:
                    title = "这是个二次元的形容";
                    break;
            }

        }
        tvLabelTitle.setText(title);


        labelPageAdapterList.add(adapter);


        // Runs from LabelPageAdapter.onItemClick before that adapter toggles mSelectedItemList, so
        // isSelectedItem here still reports the state before the click: a selected label is
        // removed from the selected grid and an unselected one is appended.
        adapter.setOnLabelClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LabelInfoBean labelInfoBean = adapter.getLabel(position);
                if (isSelectedItem(labelInfoBean.getLabel_id())) {
                    labelAdapter.removeLabelById(labelInfoBean.getLabel_id());
                } else {
                    labelAdapter.addLabel(labelInfoBean);
                }
                labelAdapter.notifyDataSetChanged();

                // Keeps the newest entry of the selected grid in view.
                labelListScrollToBottom();
            }
        });


        return view;

    }

    /**
     * Clears the page highlight of a label deleted from the selected grid. Each page adapter
     * holding the same id deselects it, which also drops the id from mSelectedItemList and
     * refreshes the character count.
     */
    private void unSelectedLabel(LabelInfoBean labelInfoBean) {
        for (LabelPageAdapter pageAdapter : labelPageAdapterList) {
            LabelInfoBean labelInfo = pageAdapter.findLabelById(labelInfoBean.getLabel_id());
            if (labelInfo != null) {
                pageAdapter.deselectLabel(labelInfo.getLabel_id());
            }
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_personalized_setting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save://保存个性标签
                if (labelAdapter != null) {
                    List<LabelInfoBean> labelList = labelAdapter.getLabels();
                    // Joins the selected ids with commas, so ids 3, 7 and 12 give 3,7,12; an empty
                    // selection sends an empty string.
                    StringBuilder sbLabel = new StringBuilder();
                    for (LabelInfoBean labelBean : labelList) {
                        sbLabel.append(String.valueOf(labelBean.getLabel_id())).append(",");
                    }
                    // Cuts the trailing comma; for one label with id 5 the text is 5 plus a comma,
                    // length 2, trimmed to 5.
                    if (sbLabel.length() > 1) {
                        sbLabel.deleteCharAt(sbLabel.length() - 1);
                    }

                    addUserLabels(sbLabel.toString());
                }
                break;
        }
    }


    /**
     * Fetches the label catalogue and the user's labels. The TypeToken keeps the generic type so
     * Gson can build BaseBean<CommunityLabelBean>. A failed state shows the server message, and a
     * null parse result does nothing.
     */
    private void getData() {
        ApiClient.getInstance().fetchLabelList(this, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<CommunityLabelBean>>() {
                }.getType();
                BaseBean<CommunityLabelBean> baseBean = new Gson().fromJson(data, type);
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

    /**
     * Fills the screen from the server data. It records the budget, then seeds mSelectedItemList
     * and the selected grid with the user's labels and updates the count. Last, it builds one page
     * per run of same-type labels, with a pager, indicator and margin handling.
     */
    private void setViewData(CommunityLabelBean labelData) {
        if (labelData != null) {
            maxLabelCount = labelData.getLabel_max_length();

            if (labelData.getUser_labels() != null) {
                for (LabelInfoBean labelInfoBean : labelData.getUser_labels()) {
                    mSelectedItemList.add(labelInfoBean.getLabel_id());
                }

                labelAdapter.clearLabels();
                labelAdapter.addLabels(labelData.getUser_labels());
                labelAdapter.notifyDataSetChanged();
            }
            // Runs after the grid holds the user's labels, so the count shows their summed name
            // lengths.
            setLabelLimit();


            if (labelData.getLabels_list() != null && labelData.getLabels_list().size() > 0) {

                int labelType = 0;
                List<LabelInfoBean> list = null;

                List<List<LabelInfoBean>> allLabels = new ArrayList<>();

                // consecutive labels of the same type form one page
                for (LabelInfoBean labelInfoBean : labelData.getLabels_list()) {

                    // A change of type starts a new page; since labelType starts at 0, types
                    // 1,1,2,1 give the pages [1,1], [2] and [1].
                    if (labelType != labelInfoBean.getLabel_type()) {
                        list = new ArrayList<>();
                        labelType = labelInfoBean.getLabel_type();
                        allLabels.add(list);
                    }
                    list.add(labelInfoBean);

                }

                // Reset so the list holds exactly the adapters of the pages built below, in page
                // order.
                labelPageAdapterList = new ArrayList<>();
                List<View> pageList = new ArrayList<>();
                for (int i = 0; i < allLabels.size(); i++) {
                    pageList.add(createLabelPage(allLabels.get(i)));
                }

                TabPagerAdapter pagerAdapter = new TabPagerAdapter(pageList);
                mViewpager.setAdapter(pagerAdapter);
                // With the page count as the limit on each side of the current page, every page
                // stays attached.
                mViewpager.setOffscreenPageLimit(pageList.size());
                mViewpager.setPageTransformer(true, new ViewPager.PageTransformer() {
                    float scale = 0.99f;
                    @Override
                    public void transformPage(View page, float position) {
                        // Scales page height by position: offset 0 is full height, offset 1 is
                        // 0.99, offset -0.5 gives 1 + 0.01 × -0.5 = 0.995, and pages farther away
                        // stay at 0.99.
                        if (position >= 0.0f && position <= 1.0f) {
                            page.setScaleY(scale + (1.0f - scale) * (1.0f - position));
                        } else if (position > -1.0f && position < 0.0f) {
                            page.setScaleY(1.0f + (1.0f - scale) * position);
                        } else {
                            page.setScaleY(scale);
                        }
                    }
                });



                initIndicator(pageList.size());

                mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int pagePosition) {
                        // Re-lays the pager at 200 density-scaled units tall. Every page but the
                        // last gets a 64-unit right margin; the last gets 64 on the left and 12 on
                        // the right. With density 2 the last page's margins are 128 px and 24 px.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * density));
                        if (pagePosition == pageList.size() - 1) {
                            layoutParams.setMargins((int) (64 * density), 0, (int) (12 * density), 0);
                        } else {
                            layoutParams.setMargins(0,0,(int) (64 * density),0);
                        }

                        mViewpager.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }
    }

    /**
     * Adds one dot per page; tapping a dot scrolls the pager to that page, and
     * ViewPagerHelper.bind moves the indicator as the pager scrolls.
     */
    private void initIndicator(int count) {
        //指示器
        CircleNavigator circleNavigator = new CircleNavigator(_mActivity);
        circleNavigator.setCircleCount(count);
        circleNavigator.setCircleClickListener(new CircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                mViewpager.setCurrentItem(index, true);
            }
        });
        circleNavigator.setCircleColor(Color.GRAY);
        circleNavigator.setCircleSpacing((int) (density * 5));
        circleNavigator.setStrokeWidth((int) (density * 1));
        mMagicIndicator.setNavigator(circleNavigator);
        ViewPagerHelper.bind(mMagicIndicator, mViewpager);
    }

    /**
     * Labels named ab and cde with a budget of 8 show (5/8).
     */
    private void setLabelLimit() {
        mTvLabelLimit.setText("(" + String.valueOf(getAddLabelLength()) + "/" + String.valueOf(maxLabelCount) + ")");
    }

    /**
     * Sums the char lengths of the selected grid's label names, so each label weighs as much as
     * its name is long rather than counting as one.
     */
    private int getAddLabelLength() {
        List<LabelInfoBean> list = labelAdapter.getLabels();
        int length = 0;
        if (list != null) {
            for (LabelInfoBean bean : list) {
                length += bean.getLabel_name().length();
            }
        }
        return length;
    }

    /**
     * Posts the comma-joined ids. On success it reports RESULT_OK both as the fragment result and
     * as the activity result, then pops this fragment. On failure the server message is shown and
     * the screen stays open.
     */
    private void addUserLabels(String labelStr) {
        ApiClient.getInstance().saveUserLabels(this, labelStr, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {
                        ToastUtil.show("保存成功");
                        setFragmentResult(Activity.RESULT_OK, null);
                        _mActivity.setResult(Activity.RESULT_OK);
                        pop();
                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }
            }
        });
    }


    /**
     * Grid adapter for one label page. Selection is not stored here: highlighting and toggling
     * read and write the fragment's shared mSelectedItemList, so every page sees the same
     * selection.
     */
    public class LabelPageAdapter extends RecyclerView.Adapter<LabelPageAdapter.LabelPageViewHolder> {

        private Context context;
        private List<LabelInfoBean> labels;
        float scale;

        public LabelPageAdapter(Context context, List<LabelInfoBean> labels) {
            this.context = context;
            this.labels = labels;
            // Density factor used to scale the corner radius and stroke width.
            scale = DensityUtil.getDensity(context);
        }


        @Override
        public LabelPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflaterUtil.from(parent.getContext())
                    .inflate(R.layout.item_personal_lable_all, parent, false);

            LabelPageViewHolder viewHolder = new LabelPageViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final LabelPageViewHolder holder, final int position) {
            LabelInfoBean labelBean = labels.get(position);
            holder.labelText.setText(labelBean.getLabel_name());
            // The row view's id is set to its position in this page's list.
            holder.rootView.setId(position);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(14 * scale);
            // Selected labels get primary-colored text and outline; the rest get dark text and a
            // light gray outline.
            if (isSelectedItem(labelBean.getLabel_id())) {
                holder.labelText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                drawable.setStroke((int) (1 * scale), ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                holder.labelText.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
                drawable.setStroke((int) (1 * scale), ContextCompat.getColor(context, R.color.color_dcdcdc));
            }
            holder.rootView.setBackground(drawable);
            holder.rootView.setOnClickListener(v -> onItemClick(labelBean, position, v));
        }
        /**
         * Adding is refused when the new name would exceed the budget. With selected names
         * totalling 5 chars and a budget of 8, a 4-char name gives 9 > 8 and a toast. Removing is
         * never refused.
         */
        final void onItemClick(LabelInfoBean labelBean, int position, View v) {
            if (!isSelectedItem(labelBean.getLabel_id())) {
                if ((getAddLabelLength() + labelBean.getLabel_name().length()) > maxLabelCount) {
                    ToastUtil.show("超过可添加字数，无法添加！");
                    return;
                }
            }

            // The listener must run before the toggle below. It updates the selected grid from the
            // pre-click state, and selectLabel or deselectLabel then recount from that updated
            // grid.
            if (clickListener != null) {
                clickListener.onItemClick(v, position);
            }
            if (isSelectedItem(labelBean.getLabel_id())) {
                deselectLabel(labelBean.getLabel_id());
            } else {
                selectLabel(labelBean.getLabel_id());
            }
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        /**
         * Clears the shared selection, which affects every page, but redraws only this adapter.
         */
        public void clearSelectedLabels() {
            mSelectedItemList.clear();
            notifyDataSetChanged();
        }

        public void deselectLabel(int labelId) {
            // Boxed to Integer so List.remove removes the id value rather than the element at that
            // index.
            mSelectedItemList.remove((Integer) labelId);
            notifyDataSetChanged();

            setLabelLimit();
        }

        public void selectLabel(int labelId) {
            mSelectedItemList.add(labelId);
            notifyDataSetChanged();

            setLabelLimit();
        }

        public String getLabelName(int position) {
            return labels.get(position).getLabel_name();
        }

        public LabelInfoBean getLabel(int position) {
            return labels.get(position);
        }

        /**
         * Linear search by id; returns null when this page has no such label.
         */
        public LabelInfoBean findLabelById(int labelId) {
            for (LabelInfoBean labelInfoBean : labels) {
                if (labelId == labelInfoBean.getLabel_id()) {
                    return labelInfoBean;
                }
            }
            return null;
        }

        /**
         * New items are announced as a range at the end, starting at the old size.
         */
        public void addLabels(List<LabelInfoBean> labels) {
            this.labels.addAll(labels);
            notifyItemRangeInserted(this.labels.size() - labels.size(), labels.size());
        }

        public void clearLabels() {
            // Sends no change notice; the caller must refresh the view.
            this.labels.clear();
        }


        /**
         * Holds one label cell: its background row and name text.
         */
        class LabelPageViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout rootView;
            private TextView labelText;

            public LabelPageViewHolder(View view) {
                super(view);
                rootView = (LinearLayout) view.findViewById(R.id.ll_rootview);
                labelText = (TextView) view.findViewById(R.id.tv_user_label);
            }
        }

        /**
         * Set by createLabelPage and called from onItemClick before the selection toggles.
         */
        private OnItemClickListener clickListener;

        public void setOnLabelClickListener(OnItemClickListener listener) {
            this.clickListener = listener;
        }

    }

    /**
     * Scrolls the selected grid to its last item, so the latest change stays in view.
     */
    private void labelListScrollToBottom() {
        if (mRecyclerViewLabel != null && labelAdapter != null) {
            mRecyclerViewLabel.scrollToPosition(labelAdapter.getItemCount() - 1);
        }
    }

    /**
     * Linear scan of the shared selection; each entry is unboxed before comparing with the id.
     */
    private boolean isSelectedItem(int labelId) {
        for (Integer integ : mSelectedItemList) {
            if ((int) integ == labelId) {
                return true;
            }
        }
        return false;
    }


    /**
     * Adapter for the grid of selected labels; its list feeds the save string and the character
     * count.
     */
    class SelectedLabelAdapter extends RecyclerView.Adapter<SelectedLabelViewHolder> {

        List<LabelInfoBean> labels;

        public SelectedLabelAdapter(List<LabelInfoBean> labels) {
            this.labels = labels;
        }

        @Override
        public SelectedLabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SelectedLabelViewHolder viewHolder = new SelectedLabelViewHolder(LayoutInflater.from(_mActivity).inflate(R.layout.item_personal_lable, null));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SelectedLabelViewHolder holder, int position) {
            final LabelInfoBean labelBean = labels.get(position);

            holder.bindLabel(labelBean);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(16 * density);
            drawable.setColor(ContextCompat.getColor(_mActivity, R.color.white));
            drawable.setStroke((int) (1 * density), ContextCompat.getColor(_mActivity, R.color.color_dcdcdc));
            holder.rootView.setBackground(drawable);

            // The delete click uses the position and label captured when this row was bound.
            holder.deleteButton.setOnClickListener(v -> onDeleteClick(position, labelBean, v));
        }


        /**
         * Removes the entry and redraws the whole grid. It then clears the label's highlight on
         * the pages through unSelectedLabel, which also drops the id from mSelectedItemList, and
         * scrolls to the end.
         */
        final void onDeleteClick(int position, LabelInfoBean labelBean, View v) {
            removeLabelAt(position);
            notifyDataSetChanged();
            unSelectedLabel(labelBean);
            labelListScrollToBottom();
        }


        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return labels == null ? 0 : labels.size();
        }

        /**
         * Returns the live list, not a copy; callers read it to count characters and to build the
         * save string.
         */
        public List<LabelInfoBean> getLabels() {
            return labels;
        }

        public void clearLabels() {
            this.labels.clear();
        }

        public void addLabels(List<LabelInfoBean> labels) {
            this.labels.addAll(labels);
            notifyItemRangeInserted(this.labels.size() - labels.size(), labels.size());
        }

        public void addLabel(LabelInfoBean label) {
            labels.add(label);
            notifyItemInserted(labels.size() - 1);
        }

        /**
         * Inserts at a given index and announces that one slot.
         */
        public void insertLabel(int position, LabelInfoBean label) {
            labels.add(position, label);
            notifyItemInserted(position);
        }

        public void removeLabelAt(int position) {
            labels.remove(position);
            notifyItemMoved(position, 0);
        }

        public void removeLabel(LabelInfoBean label) {
            int position = labels.indexOf(label);
            labels.remove(label);
            notifyItemMoved(position, 0);
        }

        /**
         * Ids of 0 or less are ignored; otherwise the first label with the id is removed.
         */
        public void removeLabelById(int labelId) {
            int position = 0;
            if (labelId > 0) {
                for (LabelInfoBean labelInfoBean : labels) {
                    if (labelId == labelInfoBean.getLabel_id()) {
                        position = labels.indexOf(labelInfoBean);
                        labels.remove(labelInfoBean);
                        break;
                    }
                }
                notifyItemMoved(position, 0);
            }
        }

    }

    /**
     * Holds one selected label: its background row, name text and delete icon.
     */
    class SelectedLabelViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootView;
        private TextView labelText;
        private ImageView deleteButton;

        public SelectedLabelViewHolder(View view) {
            super(view);
            rootView = (LinearLayout) view.findViewById(R.id.ll_rootview);
            labelText = (TextView) view.findViewById(R.id.tv_user_label);
            deleteButton = (ImageView) view.findViewById(R.id.iv_user_label_delete);
        }

        public void bindLabel(LabelInfoBean labelInfoBean) {
            labelText.setText(labelInfoBean.getLabel_name());
        }
    }

}

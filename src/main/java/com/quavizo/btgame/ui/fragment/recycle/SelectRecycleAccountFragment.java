/*
 * Lets the user pick one or more sub-accounts of a game for recycling and returns the picks to the
 * fragment that opened it. bindView reads the game id and the earlier-chosen usernames, builds the
 * views, then initData requests the list. Each entry's id is set to its list index, and the
 * indices whose username was already chosen go into mSelectedItemList before the adapter is
 * created. The fragment and the adapter share that list: row taps add or remove ids and rebind,
 * and the confirm button reads the selection, packs it into a result bundle and pops.
 */
package com.quavizo.btgame.ui.fragment.recycle;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.listener.ClickListener;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.innerbean.recycle.RecycleXhInfoBean;
import com.quavizo.btgame.utils.DensityUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectRecycleAccountFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private Button mBtnConfirm;
    private FrameLayout mFlLayoutNoData;
    private ImageView mIvNoData;

    /**
     * Holds the ids of selected rows, which equal their index in the loaded list because initData
     * assigns them. The inner adapter reads and changes this list directly.
     */
    private List<Integer> mSelectedItemList = new ArrayList<>();
    private String gameid;
    /**
     * Usernames chosen on an earlier visit, used only to preselect rows; null when the arguments
     * do not carry them.
     */
    private ArrayList<String> userNameList;
    /**
     * Stays null until the list request succeeds with data, which is why onClick and setEmptyImage
     * check it.
     */
    AccountSelectAdapter accountSelectAdapter;

    public static SelectRecycleAccountFragment newInstance(String gameid, ArrayList<String> userNameList) {
        SelectRecycleAccountFragment fragment = new SelectRecycleAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gameid", gameid);
        bundle.putStringArrayList("userNameList", userNameList);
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
        if (null != getArguments()) {
            gameid = getArguments().getString("gameid");
            userNameList = getArguments().getStringArrayList("userNameList");
        }
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("选择小号");

        initViews();
        initList();
        initData();
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mFlLayoutNoData = (FrameLayout) findViewById(R.id.fl_layout_no_data);
        mIvNoData = (ImageView) findViewById(R.id.iv_no_data);
        mBtnConfirm.setOnClickListener(this);
        setLayoutViews();
    }


    private void setLayoutViews() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The corner radius of 20 is scaled by density, so the rounded shape keeps the same size
        // across screens.
        gradientDrawable.setCornerRadius(20 * density);
        gradientDrawable.setColor(ContextCompat.getColor(_mActivity, R.color.colorPrimary));
        mBtnConfirm.setBackground(gradientDrawable);
    }

    private void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }


    /**
     * Does nothing before an adapter exists, so a failed or data-less response leaves the no-data
     * layout as it was; otherwise it shows the no-record image only for a list with zero rows.
     */
    private void setEmptyImage() {
        if (null != accountSelectAdapter) {
            if (accountSelectAdapter.getItemCount() == 0) {
                mFlLayoutNoData.setVisibility(View.VISIBLE);
                mIvNoData.setImageResource(R.mipmap.ic_no_record);
            } else {
                mFlLayoutNoData.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_select_recycle_account;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (accountSelectAdapter != null) {
                    // The beans come back in list order, not in the order they were tapped.
                    List<RecycleXhInfoBean> list = accountSelectAdapter.getSelectedBeans();
                    if (list.size() == 0) {
                        ToastUtil.show("请选择小号");
                        return;
                    }
                    // Each uid and display name is followed by a comma, and the trailing one is
                    // cut off below: uids 12 and 15 give 12,15, which becomes 12,15 without the
                    // final comma. Recharge totals are summed as floats, so 100 and 50.5 give
                    // 150.5.
                    StringBuilder uids = new StringBuilder();
                    StringBuilder xhNames = new StringBuilder();
                    float xh_total = 0;
                    ArrayList<String> userNames = new ArrayList<>();
                    for (RecycleXhInfoBean bean : list) {
                        uids.append(bean.getUid()).append(",");
                        xhNames.append(bean.getXh_showname()).append(",");
                        xh_total = xh_total + bean.getPaytotal();
                        userNames.add(bean.getUsername());
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("xh_uids", uids.toString().substring(0, uids.length() - 1));
                    bundle.putString("xh_userNicknames", xhNames.toString().substring(0, xhNames.length() - 1));
                    bundle.putFloat("xh_recharge_total", xh_total);
                    // The usernames go out under the same key that newInstance stores,
                    // userNameList, so a caller can pass them straight back in to preselect the
                    // same rows.
                    bundle.putStringArrayList("userNameList",userNames);

                    // The selection is known to be non-empty here, because an empty one returned
                    // early with a prompt.
                    setFragmentResult(RESULT_OK, bundle);
                    pop();
                }
                break;
            default:
                break;
        }
    }


    private void initData() {
        // The callback parses the body as a BaseBean wrapping a list of RecycleXhInfoBean. A
        // failed state shows the server message, and setEmptyImage runs after every parsed
        // response.
        ApiClient.getInstance().getRecycleXhList(this, gameid, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<List<RecycleXhInfoBean>>>() {
                }.getType();
                BaseBean<List<RecycleXhInfoBean>> reCycleBean = new Gson().fromJson(data, type);
                if (reCycleBean != null) {
                    if (reCycleBean.isStateOK()) {
                        if (reCycleBean.getData() != null) {
                            for (int i = 0; i < reCycleBean.getData().size(); i++) {
                                // Ids are rewritten to the row index on every load, so a selection
                                // id only refers to a row of this list.
                                reCycleBean.getData().get(i).setId(i);
                                String username = reCycleBean.getData().get(i).getUsername();
                                //判断是否是选中的 userName
                                if (isSelectUsername(username)) {
                                    // Preselected indices are added before the adapter exists, so
                                    // the first bind already draws those rows as selected.
                                    mSelectedItemList.add(i);
                                }
                            }
                            accountSelectAdapter = new AccountSelectAdapter(_mActivity, reCycleBean.getData());
                            mRecyclerView.setAdapter(accountSelectAdapter);
                        }
                    } else {
                        ToastUtil.show(reCycleBean.getMsg());
                    }
                }
                setEmptyImage();
            }
        });
    }

    /**
     * Returns false when there are no earlier names or the username is empty; otherwise matching
     * is exact and case-sensitive.
     */
    private boolean isSelectUsername(String username) {
        if (userNameList == null) {
            return false;
        }

        if (!TextUtils.isEmpty(username)) {
            for (String name : userNameList) {
                if (username.equals(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Draws each sub-account with its name and recharge total. The selection itself is kept in the
     * fragment's mSelectedItemList rather than in the adapter.
     */
    public class AccountSelectAdapter extends RecyclerView.Adapter {

        private List<RecycleXhInfoBean> items;
        private ClickListener clickListener;
        private Context context;
        float density;

        public AccountSelectAdapter(Context mContext, List<RecycleXhInfoBean> items) {
            super();
            this.context = mContext;
            this.items = items;
            density = DensityUtil.getDensity(mContext);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }

        class AccountViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout itemLayout;
            private ImageView selectIcon;
            private TextView accountName;
            private ImageView unSelectIcon;
            private TextView rechargeCountText;

            public AccountViewHolder(@NonNull View itemView) {
                super(itemView);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item_view);
                selectIcon = (ImageView) itemView.findViewById(R.id.iv_selectable);
                accountName = (TextView) itemView.findViewById(R.id.tv_xh_account);
                unSelectIcon = (ImageView) itemView.findViewById(R.id.iv_un_select);
                rechargeCountText = (TextView) itemView.findViewById(R.id.tv_xh_account_top_up);
            }
        }

        public AccountViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflaterUtil.from(parent.getContext())
                    .inflate(R.layout.item_layout_select_recycle, parent, false);
            return new AccountViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            final AccountViewHolder holder = (AccountViewHolder) viewHolder;
            final RecycleXhInfoBean bean = items.get(i);
            holder.accountName.setText(bean.getXh_showname());
            holder.rechargeCountText.setText(_mActivity.getResources().getString(R.string.string_xh_recharge_count, String.valueOf(bean.getPaytotal())));
            // Only recyclable accounts get a click listener and a selected or selectable icon; the
            // others show the disabled icon plus the visible unSelectIcon marker.
            if (bean.isEnableRecycle()) {

                holder.unSelectIcon.setVisibility(View.GONE);
                holder.itemLayout.setEnabled(true);

                if (isSelectedItem(bean.getId())) {
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f6f6f6));
                    holder.selectIcon.setImageResource(R.mipmap.ic_recycle_account_selected);
                } else {
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    holder.selectIcon.setImageResource(R.mipmap.ic_recycle_account_enable_selected);
                }

                holder.itemLayout.setOnClickListener(v -> {
                    toggleItem(bean, v);
                });
            } else {
                holder.selectIcon.setImageResource(R.mipmap.ic_recycle_account_un_enable_selected);

                holder.unSelectIcon.setVisibility(View.VISIBLE);
                // Disabling the row stops taps, so a listener left over from an earlier bind of a
                // recycled view does not fire.
                holder.itemLayout.setEnabled(false);
                holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
        }

        /**
         * Flips whether the bean's id is in the shared selection list; the change is drawn by the
         * rebind in selectItem or deselectItem.
         */
        private void toggleItem(RecycleXhInfoBean bean, View view) {
            if (isSelectedItem(bean.getId())) {
                deselectItem(bean.getId());
            } else {
                selectItem(bean.getId());

            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public void clearSelection() {
            mSelectedItemList.clear();
            // A full rebind is needed because each row's background and icon are read from the
            // selection list only during binding.
            notifyDataSetChanged();
        }

        public void deselectItem(int i) {
            // The cast to Integer makes remove drop the matching value. The int overload would
            // remove by index instead: id 3 in the list [3, 0] would hit index 3 and throw.
            mSelectedItemList.remove((Integer) i);
            notifyDataSetChanged();
        }

        public void selectItem(int i) {
            mSelectedItemList.add(i);
            notifyDataSetChanged();
        }

        /**
         * Walks the items in order and scans every selected id for each one, so the cost grows as
         * items times selections.
         */
        public List<RecycleXhInfoBean> getSelectedBeans() {
            List<RecycleXhInfoBean> list = new ArrayList<>();
            for (RecycleXhInfoBean bean : items) {
                for (Integer i : mSelectedItemList) {
                    if (i == bean.getId()) {
                        list.add(bean);
                    }
                }
            }
            return list;
        }

        public void addItems(List<RecycleXhInfoBean> items) {
            this.items.addAll(items);
            // The inserted range starts at the new size minus the added count: 5 rows plus 3 gives
            // a start of 5 and a count of 3.
            notifyItemRangeInserted(this.items.size() - items.size(), items.size());
        }

        public void setOnItemClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    /**
     * The parameter is a bean id, which equals the list index assigned in initData.
     */
    private boolean isSelectedItem(int position) {
        for (Integer i : mSelectedItemList) {
            if (i == position) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Shows one help category as a vertical list of entries, each with a title, body text and a
 * rounded accent tag. newInstance packs the title, a start position and the entries into the
 * arguments. bindView unpacks them, sets the title bar and attaches ItemsAdapter, which creates
 * one ItemViewHolder per row. A position other than -1 scrolls the list so that entry sits at the
 * top.
 */
package com.quavizo.btgame.ui.fragment.kefu;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.model.bean.KefuItemBean;

import java.util.ArrayList;
import java.util.List;

public class KefuItemFragment extends BaseFragment {
    private String mTitle;
    private int position;
    private RecyclerView mRecyclerView;
    /**
     * Held as an ArrayList because that is the type a Bundle's parcelable list accessors use.
     */
    private ArrayList<KefuItemBean.ItemsBean> itemsBeans;

    public static KefuItemFragment newInstance(String title, int position, List<KefuItemBean.ItemsBean> itemsBeans) {
        KefuItemFragment fragment = new KefuItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("position", position);
        // The entries are copied into a new ArrayList because putParcelableArrayList only accepts
        // that type; a null list stores no key, so bindView reads back null and the adapter shows
        // zero rows.
        if (itemsBeans != null) {
            ArrayList<KefuItemBean.ItemsBean> itemsBeanList = new ArrayList<>();
            itemsBeanList.addAll(itemsBeans);
            bundle.putParcelableArrayList("itemsBeans", itemsBeanList);
        }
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
        setImmersiveStatusBar(true);

        // The arguments are read without a null check, so the fragment must be created through
        // newInstance.
        mTitle = getArguments().getString("title");
        position = getArguments().getInt("position");
        itemsBeans = getArguments().getParcelableArrayList("itemsBeans");

        initActionBackBarAndTitle(mTitle);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        mRecyclerView.setLayoutManager(layoutManager);

        ItemsAdapter itemsAdapter = new ItemsAdapter(itemsBeans);
        mRecyclerView.setAdapter(itemsAdapter);
        // Example: a tap on the third title in the overview passes 2, and the list opens with
        // entry 2 flush at the top (offset 0); -1 keeps the default start at the first entry.
        if (position != -1) {
            itemsAdapter.notifyDataSetChanged();
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_kefu_item;
    }

    class ItemsAdapter extends RecyclerView.Adapter {

        private ArrayList<KefuItemBean.ItemsBean> items;

        public ItemsAdapter(ArrayList<KefuItemBean.ItemsBean> itemsBeans) {
            this.items = itemsBeans;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout_ attributes of the row's root view are
            // not applied.
            View itemView = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_kefu_detail, null);
            ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Here position is the adapter row index, not the fragment's start-position field it
            // shadows.
            KefuItemBean.ItemsBean itemsBean = items.get(position);
            itemViewHolder.bind(itemsBean);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private View tagView;
        private TextView titleView;
        private TextView contentView;


        public ItemViewHolder(View itemView) {
            super(itemView);
            this.tagView = itemView.findViewById(R.id.view_tag);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_content);

            // Each holder builds its own rounded background with a 5 dp radius, converted with the
            // fragment's density: at density 3 the radius is 15 px.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(5 * density);
            gradientDrawable.setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            tagView.setBackground(gradientDrawable);
        }

        public void bind(KefuItemBean.ItemsBean itemsBean) {
            // A null entry leaves the recycled row's previous texts in place.
            if (itemsBean != null) {
                this.titleView.setText(itemsBean.getTitle1());
                this.contentView.setText(itemsBean.getContent());
            }
        }
    }
}

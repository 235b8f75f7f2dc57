/*
 * Builds the help overview: a list of categories parsed from the bundled asset kefu.json, each
 * showing an icon, a title and a grid of entry titles, plus a link that opens KefuCenterFragment.
 * initList reads the asset through getKefuJson, parses it with Gson and hands the categories to
 * KefuAdapter. Each KefuViewHolder puts a TitlesAdapter on its grid. A tap on a category or on one
 * of its grid titles goes through toKefuItemDetail, which opens KefuItemFragment with that
 * category's entries and either the tapped index or -1.
 */
package com.quavizo.btgame.ui.fragment.kefu;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ResourceUtil;
import com.quavizo.btgame.model.bean.KefuItemBean;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class NewKefuFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout mLlKefuCenter;
    private TextView mTvKefuCenter;
    private RecyclerView mRecyclerView;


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

        initActionBackBarAndTitle("");
        // The same status bar value is reapplied in onHiddenChanged, so it is restored whenever
        // this fragment is shown again after being hidden behind another one.
        setStatusBarNoLimit(0xcccccc);

        initViews();
        initList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setStatusBarNoLimit(0xcccccc);
        }
    }

    private void initViews() {
        mTvKefuCenter = (TextView) findViewById(R.id.tv_kefu_center);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLlKefuCenter = (LinearLayout) findViewById(R.id.ll_kefu_center);

        // The row and its label both open the customer-service center, through the shared case in
        // onClick.
        mLlKefuCenter.setOnClickListener(this);
        mTvKefuCenter.setOnClickListener(this);

        // Outlined pill for the label, with a 13 dp corner radius and a 1 dp stroke scaled by
        // density over a transparent fill; at density 2 that is 26 px and 2 px.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(13 * density);
        gradientDrawable.setStroke((int) (1 * density),
                ContextCompat.getColor(_mActivity, R.color.color_4f3231));
        gradientDrawable.setColor(ContextCompat.getColor(_mActivity, R.color.transparent));

        mTvKefuCenter.setBackground(gradientDrawable);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_kefu_center:
            case R.id.tv_kefu_center:
                start(new KefuCenterFragment());
                break;
            default:
                break;
        }
    }

    private void initList() {
        // Parse errors are caught and only logged, which leaves the list with no adapter.
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
            mRecyclerView.setLayoutManager(layoutManager);

            String json = getKefuJson();
            Type type = new TypeToken<List<KefuItemBean>>() {
            }.getType();

            // The asset must be a JSON array of categories; each category's items list becomes
            // both its grid titles and its detail entries.
            List<KefuItemBean> kefuItemBeanList = new Gson().fromJson(json, type);

            KefuAdapter adapter = new KefuAdapter(kefuItemBeanList);
            mRecyclerView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A position of -1 means the whole category was tapped and the detail list starts at the top;
     * any other value is the grid index to scroll to.
     */
    public void toKefuItemDetail(KefuItemBean itemBean, int position) {

        KefuItemFragment fragment = KefuItemFragment.newInstance(itemBean.getTitle(), position, itemBean.getItems());
        start(fragment);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_new_kefu;
    }


    private String getKefuJson() {
        String kefuJson = "";
        // try-with-resources closes the asset stream even when reading fails; on an IOException
        // the method returns the empty string it started with.
        try (InputStream inputStream = _mActivity.getAssets().open("kefu.json")) {
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            kefuJson = new String(buffer, "utf8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return kefuJson;
    }

    class KefuAdapter extends RecyclerView.Adapter {

        private List<KefuItemBean> items;

        public KefuAdapter(List<KefuItemBean> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflaterUtil.from(_mActivity)
                    .inflate(R.layout.item_new_kefu, null);

            KefuViewHolder kefuViewHolder = new KefuViewHolder(itemView);
            itemView.setTag(R.id.tag_first, NewKefuFragment.this);

            return kefuViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            KefuViewHolder kefuViewHolder = (KefuViewHolder) holder;
            // Rows are rebound when recycled, so bind sets every view and listener again instead
            // of adding to the old ones.
            kefuViewHolder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class KefuViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;
        private ImageView iconView;
        private TextView titleView;
        private GridView gridView;


        public KefuViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_kefu_item);
            iconView = (ImageView) itemView.findViewById(R.id.ic_kefu_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_kefu_title_1);
            gridView = (GridView) itemView.findViewById(R.id.grid);
        }

        public void bind(KefuItemBean itemBean) {

            titleView.setText(itemBean.getTitle());

            // Looks up the icon by name among the mipmap resources, using the res string from the
            // JSON.
            int icId = ResourceUtil.getResourceId(mContext, "mipmap", itemBean.getRes());

            iconView.setImageResource(icId);

            // A fresh TitlesAdapter and fresh listeners are set on every bind, replacing those
            // from the row's previous category, so clicks always act on the bean just bound.
            TitlesAdapter adapter = new TitlesAdapter(itemBean.getItems());
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid position equals the index in itemBean.getItems(), which is also the
                    // row index in KefuItemFragment, so the detail list scrolls to the same entry.
                    toKefuItemDetail(itemBean, position);
                }
            });

            itemLayout.setOnClickListener(v -> {
                toKefuItemDetail(itemBean, -1);
            });

        }
    }

    class TitlesAdapter extends BaseAdapter {

        private List<KefuItemBean.ItemsBean> items;

        public TitlesAdapter(List<KefuItemBean.ItemsBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id comes from each entry's own id rather than from its position.
            return items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TitleViewHolder holder;
            // View recycling: a new cell is inflated and its TitleViewHolder stored as the tag
            // only when no old view is offered; otherwise the cached holder is reused.
            if (convertView == null) {
                holder = new TitleViewHolder();
                convertView = LayoutInflaterUtil.from(mContext)
                        .inflate(R.layout.item_new_kefu_titles, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (TitleViewHolder) convertView.getTag();
            }

            KefuItemBean.ItemsBean itemsBean = items.get(position);
            // A null entry keeps whatever title the recycled view showed before.
            if (itemsBean != null) {
                holder.titleView.setText(itemsBean.getTitle1());
            }

            return convertView;
        }
    }

    /**
     * Caches the title view of a grid cell so that getView can skip findViewById for recycled
     * cells.
     */
    class TitleViewHolder {
        private TextView titleView;
    }
}

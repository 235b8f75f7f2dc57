/*
 * Shows the genre names passed in by newInstance as a four-column grid. Tapping a name sends its
 * index back as "position" with result code 0x44 and closes this screen. H5GameCenterFragment uses
 * that index to select the matching tab.
 */
package com.quavizo.btgame.ui.fragment.gamelistpage;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.jcodecraeer.xrecyclerview.adapter.OnItemClickListener;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.ui.holder.ClassificationHolder;

import java.util.Arrays;

public class H5GameClassificationFragment extends BaseFragment {
    private RecyclerView mRecyclerView;

    private String[] stringArrayList;

    public static H5GameClassificationFragment newInstance(String[] stringArrayList) {
        H5GameClassificationFragment fragment = new H5GameClassificationFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("list", stringArrayList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "导航";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("导航");

        // If the "list" argument is missing, the grid gets no layout manager or adapter, and
        // nothing can be tapped.
        stringArrayList = getArguments().getStringArray("list");

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        if (stringArrayList != null) {

            GridLayoutManager layout = new GridLayoutManager(_mActivity, 4);
            mRecyclerView.setLayoutManager(layout);

            // Arrays.asList wraps the array, so each adapter position equals the index in the
            // passed array.
            HolderAdapter adapter = new HolderAdapter<>(Arrays.asList(stringArrayList), R.layout.item_h5_classification, ClassificationHolder.class);
            mRecyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data) {
                    Bundle bundle = new Bundle();
                    // This position matches the index of the same name in the caller's tab titles,
                    // which were built in the same order.
                    bundle.putInt("position", position);
                    setFragmentResult(0x44, bundle);
                    pop();
                }
            });
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_h5_game_classification;
    }
}

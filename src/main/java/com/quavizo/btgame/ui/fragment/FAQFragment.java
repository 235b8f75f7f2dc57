/*
 * Shows the FAQ list loaded from the server, plus a button that opens feedback for logged-in
 * users. bindView first sets up an empty holder-based adapter, then starts the request. The
 * callback parses the JSON into a wrapper bean and either replaces the adapter's data or shows the
 * server's message.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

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
import com.quavizo.btgame.model.bean.FAQInfoBean;
import com.quavizo.btgame.ui.fragment.kefu.FeedbackFragment;
import com.quavizo.btgame.ui.holder.FAQHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题
 */

public class FAQFragment extends BaseFragment{

    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerView;

    /**
     * Created with an empty list in initList; it must exist before the request callback fills it.
     */
    com.jcodecraeer.xrecyclerview.adapter.HolderAdapter mAdapter;


    @Override
    protected String getBaseFragmentTag() {
        return "客服_常见问题";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @OnClick(R.id.tv_feedback)
    public void feedback(){
        // Feedback opens only when checkLogin passes.
        if(checkLogin()){
            start(new FeedbackFragment());
        }
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        initActionBackBarAndTitle("常见问题");
        // initList runs before the request so mAdapter is set when data arrives.
        initList();
        getFQAList();
    }

    private void initList() {
        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(_mActivity);
        mRecyclerView.setLayoutManager(layoutManager);

        List<FAQInfoBean> mData = new ArrayList<>();
        mAdapter = new com.jcodecraeer.xrecyclerview.adapter.HolderAdapter(mData, R.layout.item_faq, FAQHolder.class);

        mRecyclerView.setAdapter(mAdapter);


    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_faq;
    }

    private void getFQAList() {
        ApiClient.getInstance().getFaqList(this, new DataCallback(){
            @Override
            public void onData(String data) {
                // The anonymous TypeToken subclass keeps the nested generic type that Gson needs
                // to build the list elements.
                Type type = new TypeToken<BaseBean<List<FAQInfoBean>>>() {}.getType();
                BaseBean<List<FAQInfoBean>> bean = new Gson().fromJson(data,type);
                // Clearing before adding makes a reload replace the rows rather than append them;
                // an empty list counts as success and shows no rows.
                if(bean.isStateOK() && bean.getData() != null){
                    mAdapter.clearData();
                    mAdapter.addData(bean.getData());
                    mAdapter.notifyDataSetChanged();
                }else {
                    ToastUtil.show(bean.getMsg());
                }
            }
        });
    }
}

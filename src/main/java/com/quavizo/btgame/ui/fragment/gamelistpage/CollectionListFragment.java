/*
 * Shows one game collection as a pull-to-refresh list. bindView reads the collection id (and an
 * optional game_type) from the fragment arguments, builds a text header and the list, then
 * requests the collection. The JSON reply is parsed into BaseBean<CollectionBean>. On success, its
 * title becomes the page title, its description fills the header, and its games replace the
 * adapter contents. Pulling to refresh repeats the same request, and onAfter ends the refresh
 * indicator.
 */
package com.quavizo.btgame.ui.fragment.gamelistpage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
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
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.innerbean.CollectionBean;
import com.quavizo.btgame.ui.adapter.GameListAdapter;
import com.quavizo.btgame.ui.adapter.GameListItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 游戏合集页面
 */
public class CollectionListFragment extends BaseFragment{

    private XRecyclerView mXrecyclerView;

    GameListAdapter mHomeIndexAdapter;
    private String game_type;
    private String id;

    TextView mHeaderView;

    /**
     * Factory that stores both values as arguments; bindView reads them back under the same keys,
     * so the key strings must match.
     */
    public static CollectionListFragment newInstance(String game_type,String id){
        CollectionListFragment fragment = new CollectionListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("game_type",game_type);
        bundle.putString("id",id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With this overload, game_type is never put into the bundle, so bindView reads null for it.
     */
    public static CollectionListFragment newInstance(String id){
        CollectionListFragment fragment = new CollectionListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("id",id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "合集列表页";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        // Arguments are expected to come from newInstance; without them getArguments() returns
        // null and this line throws.
        game_type = getArguments().getString("game_type");
        id = getArguments().getString("id");

        // Starts with an empty title; setCollection fills in the collection title once the data
        // arrives.
        initActionBackBarAndTitle("");
        // Order matters: initView creates mHeaderView before initList adds it as a list header,
        // and initList creates the adapter before initData's reply tries to fill it.
        initView();
        initList();
        initData();

        setImmersiveStatusBar(true);
    }

    private void initView(){
        mXrecyclerView = (XRecyclerView) findViewById(R.id.xrecyclerView);

        mHeaderView = new TextView(_mActivity);
        float density = DensityUtil.getDensity(_mActivity);
        // Converts 12dp horizontal and 6dp vertical padding to pixels; for example, with density 3
        // this gives 36px and 18px.
        mHeaderView.setPadding((int) (12 * density),(int) (6 * density),(int) (12 * density),(int) (6 * density));
        mHeaderView.setBackgroundColor(Color.parseColor("#FFF3E6"));
        mHeaderView.setTextColor(ContextCompat.getColor(_mActivity,R.color.color_ff8f19));
        mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        mHeaderView.setGravity(Gravity.CENTER_VERTICAL);
        // Full screen width makes the tinted header background span the whole row, not just the
        // text.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(_mActivity), ViewGroup.LayoutParams.WRAP_CONTENT);
        mHeaderView.setLayoutParams(layoutParams);
    }

    private void initList(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerView.setLayoutManager(linearLayoutManager);
        final List<GameListItem> datas = new ArrayList<>();
        mHomeIndexAdapter = new GameListAdapter(_mActivity,this, datas);

        // The header is added before the adapter is attached, so it sits above the game rows.
        mXrecyclerView.addHeaderView(mHeaderView);

        mXrecyclerView.setAdapter(mHomeIndexAdapter);
        // onRefresh reloads the whole collection; onLoadMore does nothing because load-more is
        // switched off below.
        mXrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mXrecyclerView.setLoadingMoreEnabled(false);
    }

    private void initData(){
        getCollectionList();
    }

    private void setCollection(CollectionBean bean){
        // A null bean leaves the title, header and list exactly as they were.
        if(bean!=null){
            setTitle(bean.getTitle());
            mHeaderView.setText(bean.getDescription());

            List<GameListItem> temp = new ArrayList<>();
            // If the list is null, the adapter is still cleared below, so the page shows no games.
            if(bean.getList()!=null){
                for(GameInfoBean gameInfoBean : bean.getList()){
                    temp.add(new GameListItem(1,gameInfoBean));
                }
            }
            // Clearing before adding replaces the list, so a pull-to-refresh does not stack a
            // second copy of the games.
            mHomeIndexAdapter.clearItems();
            mHomeIndexAdapter.addItems(temp);
            mHomeIndexAdapter.notifyDataSetChanged();


        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_collection_list;
    }

    private void getCollectionList(){

        // Only id is sent, with null as the first argument; the reply arrives as a raw string in
        // onData.
        ApiClient.getInstance().getCollectionInfo(null,id, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<CollectionBean>>(){}.getType();
                BaseBean<CollectionBean> baseBean = new Gson().fromJson(data,type);

                // On failure, only the server message is shown and the current list is kept.
                if(baseBean.isStateOK()){
                   setCollection(baseBean.getData());
                }else{
                    ToastUtil.show(baseBean.getMsg());
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Ends the pull-to-refresh indicator; the first load started in bindView passes
                // through here as well.
                if(mXrecyclerView!=null){
                    mXrecyclerView.refreshComplete();
                }
            }
        });
    }
}

/*
 * Shows a paged list of one user's footprint entries under a collapsing header with avatar,
 * nickname and level. bindView reads the arguments, builds the header and list, then calls
 * refresh, whose listener sets page and calls initData. initData picks one of two ApiClient list
 * requests by type. onDataBack parses the JSON into adapter rows, and onAfterBack closes the
 * spinner and rolls page back when nothing loaded. page, pageLoaded and the adapter's item list
 * are shared by these steps, and an app bar offset listener fades the title bar background as the
 * header collapses.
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
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.flexbox.FlexboxLayout;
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
import com.quavizo.btgame.model.bean.user.UserFootprintInfoBean;
import com.quavizo.btgame.ui.listener.AppBarOffsetListener;
import com.quavizo.btgame.ui.holder.EmptyViewHolder;
import com.quavizo.btgame.widget.imageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserFootprintFragment extends BaseFragment {

    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsing;
    private ImageView mIvGameBg;
    private CircleImageView mProfileImage;
    private TextView mTvUserNickname;
    private LinearLayout mLlGameTitle;
    private FrameLayout mFlTitleBar;
    private XRecyclerView mXrecyclerViewFootprint;
    private ImageView mIcActionbarBack;
    private TextView mTvUserLevel;

    private FootprintAdapter mFootprintAdapter;

    /**
     * Chooses the request in initData: 1 calls getMyFootprintList, 2 calls getUserFootprintList
     * with uid, and any other value sends no request.
     */
    private int type;
    private String uid;
    private String nickName;
    private String user_icon;
    private int userLevel;

    /**
     * One-based page number of the request in flight. It is set to -1 once a later page returns no
     * data, which makes onLoadMore skip further requests until a refresh resets it to 1. pageCount
     * is the page size sent with each request.
     */
    int page = 1;
    int pageCount = 12;
    /**
     * Cleared before every request and set only by a response whose state is OK. onAfterBack reads
     * it to decide whether the page number must step back.
     */
    private boolean pageLoaded;

    /**
     * The bundle keys written here are the ones bindView reads back, so a rename must change both
     * places.
     */
    public static UserFootprintFragment newInstance(int type,String uid,String nickName,String user_icon,int userLevel) {

        Bundle args = new Bundle();
        args.putInt("type",type);
        args.putString("uid",uid);
        args.putString("nickName",nickName);
        args.putString("user_icon",user_icon);
        args.putInt("userLevel",userLevel);

        UserFootprintFragment fragment = new UserFootprintFragment();
        fragment.setArguments(args);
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
    public void bindView(Bundle saveInstance) {
        setImmersiveStatusBar(true);
        // Each default is the field's current value, so a missing key leaves 0 or null.
        type = getArguments().getInt("type",type);
        uid = getArguments().getString("uid",uid);
        nickName = getArguments().getString("nickName",nickName);
        user_icon = getArguments().getString("user_icon",user_icon);
        userLevel = getArguments().getInt("userLevel",userLevel);

        initActionBackBarAndTitle("");
        setTitleColor(ContextCompat.getColor(_mActivity, R.color.text_color_normal));

        initViews();
        initList();
        // Runs after initList because the refresh goes through the loading listener set there,
        // which sets page to 1 and loads the first page.
        mXrecyclerViewFootprint.refresh();
    }
    private void initViews() {

        mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        mCollapsing = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
        mIvGameBg = (ImageView) findViewById(R.id.iv_game_bg);

        mProfileImage = (CircleImageView) findViewById(R.id.profile_image);
        mTvUserNickname = (TextView) findViewById(R.id.tv_user_nickname);
        mLlGameTitle = (LinearLayout) findViewById(R.id.ll_game_title);

        mFlTitleBar = (FrameLayout) findViewById(R.id.fl_title_bar);
        mXrecyclerViewFootprint = (XRecyclerView) findViewById(R.id.xrecyclerView_footprint);
        mIcActionbarBack = (ImageView) findViewById(R.id.ic_actionbar_back);
        mTvUserLevel = (TextView) findViewById(R.id.tv_user_level);
        // Registers the offset listener and applies the expanded look before the header text and
        // avatar are filled in.
        setCollapsingListener();
        setLayoutView();
    }

    private void setLayoutView(){

        mTvUserNickname.setText(nickName);
        // The avatar is loaded as a bitmap into a plain target, so the view is updated only when a
        // non-null bitmap arrives.
        Glide.with(this).load(user_icon).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if(resource!=null){
                    mProfileImage.setImageBitmap(resource);
                }
            }
        });
        mProfileImage.setOnClickListener(v -> showProfileImage(v));
        mTvUserLevel.setText(getUserLevelTxt(userLevel));
    }

    final void showProfileImage(View view){
        ShowOnePicDetail(1,user_icon);
    }

    private void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mXrecyclerViewFootprint.setLayoutManager(linearLayoutManager);

        List<ItemListBean> listBeans = new ArrayList<>();
        mFootprintAdapter = new FootprintAdapter(listBeans);
        mXrecyclerViewFootprint.setAdapter(mFootprintAdapter);

        // Refresh always restarts at page 1, and load more moves to the next page. A failed page
        // is undone in onAfterBack.
        mXrecyclerViewFootprint.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                // A page of -1 means the list has ended, so no further request is made.
                if (page >= 0) {
                    page++;
                    initData();
                }
            }
        });
    }

    private void setCollapsingListener() {
        mAppBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Maps the scroll offset to the alpha byte of a white background. With a range of
                // 300 and an offset of -150, progress is 0.5, alpha is 127.5 and rounds to 128,
                // giving hex 80 and the color #80FFFFFF. An offset of 0 gives #00FFFFFF, and full
                // collapse gives #FFFFFFFF.
                float range = (float) appBarLayout.getTotalScrollRange();
                float progress = (float) Math.abs(offset) / range;
                float alpha = progress * 255;
                String alphaHex = Integer.toHexString(Math.round(alpha));
                alphaHex = alphaHex.toUpperCase();
                // Color.parseColor accepts only six or eight hex digits after '#', so an alpha
                // below 16 (for example "A") must be padded to "0A" or parsing fails.
                if (alphaHex.length() == 1) {
                    alphaHex = "0" + alphaHex;
                }
                String code = "#" + alphaHex + "FFFFFF";
                mLlGameTitle.setBackgroundColor(Color.parseColor(code));
                super.onOffsetChanged(appBarLayout, offset);
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                // Expanded and collapsed switch the bar background, back icon, status bar and
                // title together, and IDLE only clears the title.
                switch (state) {
                    case EXPANDED:
                        setExpandedTitleView();
                        break;
                    case COLLAPSED:
                        setCollapsedTitleView();
                        break;
                    case IDLE:
                        setTitle("");
                        break;
                }
            }
        });
        // Applies the expanded look immediately so the header is right before any offset event
        // arrives.
        setExpandedTitleView();
    }

    private void setExpandedTitleView() {
        mLlGameTitle.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.transparent));
        mIcActionbarBack.setImageResource(R.mipmap.ic_actionbar_back);
        // The two status bar values differ only in the top byte: 0x00 here, 0xFF in the collapsed
        // view.
        setStatusBar(0xCCCCCC);
    }

    private void setCollapsedTitleView() {
        mLlGameTitle.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.white));
        mIcActionbarBack.setImageResource(R.mipmap.ic_actionbar_back_black);
        setStatusBar(0xFFCCCCCC);
        setTitle(nickName);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_user_footprint;
    }


    private void initData() {
        pageLoaded = false;
        // A refresh clears the no-more footer that an earlier empty page may have set, so load
        // more works again.
        if(page==1){
            mXrecyclerViewFootprint.setNoMore(false);
        }
        // Both branches report to the same onDataBack and onAfterBack, so paging behaves the same
        // for either list.
        if(type==1){//我的足迹
            ApiClient.getInstance().getMyFootprintList(this, page, pageCount, new DataCallback() {
                @Override
                public void onData(String data) {
                    UserFootprintFragment.this.onDataBack(data);
                }

                @Override
                public void onAfter() {
                    // onAfterBack runs from onAfter in both branches, ending the refresh or
                    // load-more spinner and adjusting page.
                    super.onAfter();
                    UserFootprintFragment.this.onAfterBack();
                }
            });
        }else if(type==2) {//用户足迹
            ApiClient.getInstance().getUserFootprintList(this, uid,page, pageCount, new DataCallback() {
                @Override
                public void onData(String data) {
                    UserFootprintFragment.this.onDataBack(data);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    UserFootprintFragment.this.onAfterBack();
                }
            });
        }
    }

    /**
     * Parses the response as a BaseBean holding a list of UserFootprintInfoBean. A null parse
     * result changes nothing, so pageLoaded stays false.
     */
    private void onDataBack(String data) {
        Type type = new TypeToken<BaseBean<List<UserFootprintInfoBean>>>() {
        }.getType();

        BaseBean<List<UserFootprintInfoBean>> baseBean = new Gson().fromJson(data, type);
        if (baseBean != null) {
            // A response whose state is not OK only shows its message. pageLoaded stays false, so
            // onAfterBack moves a later page back.
            if (baseBean.isStateOK()) {
                pageLoaded = true;
                if(baseBean.getData()!=null){
                    // Old rows are cleared only once a good first page has arrived, so the
                    // previous list stays visible during a refresh.
                    if (page == 1) {
                        mFootprintAdapter.clearItems();
                    }
                    List<ItemListBean> listBeans = new ArrayList<>();
                    for (UserFootprintInfoBean bean : baseBean.getData()) {
                        // View type 1 marks a footprint row. View type 0 is kept for the single
                        // empty-state row.
                        listBeans.add(new ItemListBean(1, bean));
                    }

                    mFootprintAdapter.addItems(listBeans);
                    // The full notify also covers the rows removed by clearItems, which itself
                    // sends no notification. A non-null empty list adds nothing, so on page 1 it
                    // leaves the list empty with no placeholder.
                    mFootprintAdapter.notifyDataSetChanged();
                }else{
                    // Null data on page 1 shows one empty-state row. On a later page, page becomes
                    // -1 and the no-more footer is shown.
                    if (page == 1) {//初次
                        mFootprintAdapter.clearItems();
                        mFootprintAdapter.addItem(new ItemListBean(0));
                        mFootprintAdapter.notifyDataSetChanged();
                    } else {//无更多
                        page = -1;
                        mXrecyclerViewFootprint.setNoMore(true);
                    }
                }
            } else {
                ToastUtil.show(baseBean.getMsg());
            }
        }
    }

    private void onAfterBack() {
        // After page has been set to -1 this still takes the else branch, so the load-more spinner
        // is closed.
        if (page == 1) {
            mXrecyclerViewFootprint.refreshComplete();
        } else {
            mXrecyclerViewFootprint.loadMoreComplete();
        }
        // A later page that did not load is requested again on the next load more.
        if (!pageLoaded && page > 1) {
            page--;
        }
    }




    /**
     * Holds the row list created in initList. clearItems sends no change notification, so callers
     * must notify after it, as onDataBack does.
     */
    class FootprintAdapter extends RecyclerView.Adapter {
        private List<ItemListBean> items;

        public FootprintAdapter(List<ItemListBean> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            View view;
            // View type 0 inflates the no-data layout and every other type inflates a footprint
            // row. The inflate has no parent, so explicit screen-width layout params are set on
            // the view.
            if(viewType==0){
                view = LayoutInflaterUtil.from(mContext).inflate(R.layout.layout_no_data, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new EmptyViewHolder(view);
            }else{
                view = LayoutInflaterUtil.from(mContext).inflate(R.layout.layout_item_user_footprint, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new FootprintViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(getItemViewType(position)==0){
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                emptyViewHolder.setEmptyImage(R.mipmap.ic_no_footprint);
            }else if(getItemViewType(position)==1){
                FootprintViewHolder footprintViewHolder = (FootprintViewHolder) holder;
                // Only type 1 rows reach here, and their data is the UserFootprintInfoBean wrapped
                // in onDataBack.
                UserFootprintInfoBean fansBean = (UserFootprintInfoBean) items.get(position).getData();
                // The position must be set before bind, because bind uses it to give the first row
                // special time text.
                footprintViewHolder.setPosition(position);
                footprintViewHolder.bind(fansBean);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        public void clearItems() {
            this.items.clear();
        }

        public void addItems(List<ItemListBean> list) {
            items.addAll(list);
            // The start index is computed after addAll. With 12 rows present and 12 added, size is
            // 24, so the range starts at 12 with 12 items.
            notifyItemRangeInserted(items.size()-list.size(),list.size());
        }

        public void addItem(ItemListBean item) {
            items.add(item);
            notifyItemInserted(items.size()-1);
        }

        public List<ItemListBean> getItems() {
            return items;
        }
    }

    class FootprintViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView timeView;
        private ImageView gameImage;
        private TextView gameName;
        private TextView offlineView;
        private FlexboxLayout labelsLayout;

        /**
         * Kept from the last bind so onClick can check the closed state, client type and game ids.
         */
        private UserFootprintInfoBean info;

        private int position;

        public FootprintViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            gameImage = (ImageView) itemView.findViewById(R.id.iv_game_image);
            gameName = (TextView) itemView.findViewById(R.id.tv_game_name);
            offlineView = (TextView) itemView.findViewById(R.id.tv_game_offline);
            labelsLayout = (FlexboxLayout) itemView.findViewById(R.id.flexbox_layout);

            gameImage.setOnClickListener(this);
            gameName.setOnClickListener(this);
        }

        public void setPosition(int index){
            position = index;
        }

        public void bind(final UserFootprintInfoBean bean) {
            info = bean;
            try {
                long timeStamp = bean.getTimes();
                // The stored time is multiplied by 1000 before formatting, so a value of 60
                // becomes 60000. The pattern puts the date and the time on separate lines.
                long stamp = timeStamp * 1000L;
                String timeText = DensityUtil.formatTime(stamp, "yyyy-MM-dd\nHH:mm:ss");
                timeView.setText(timeText);

                ImageLoader.getInstance().load(bean.getGameicon(), gameImage, R.mipmap.ic_placeholder);
                gameName.setText(bean.getGamename());
                // A value of 1 shows the offline label and greys the name. onClick later reuses
                // that label's text as its toast.
                if (bean.getIs_close() == 1) {//已下架
                    offlineView.setVisibility(View.VISIBLE);
                    gameName.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                } else {
                    offlineView.setVisibility(View.INVISIBLE);
                    gameName.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                }
                // Holders are recycled, so labels left by the previously bound bean are removed
                // before new ones are added.
                labelsLayout.removeAllViews();
                if (bean.getLabels() != null) {
                    for (String label : bean.getLabels()) {
                        if (!TextUtils.isEmpty(label)) {
                            TextView labelsView = new TextView(mContext);
                            labelsView.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                            labelsView.setTextSize(11.5f);
                            labelsView.setGravity(Gravity.CENTER);
                            GradientDrawable drawable = new GradientDrawable();
                            // Sizes scale by density. With density 3 the corner radius is 6 and
                            // the stroke width is 3.
                            drawable.setCornerRadius(2 * density);
                            drawable.setColor(Color.parseColor("#FFFFFF"));
                            drawable.setStroke((int) (1 * density), ContextCompat.getColor(mContext, R.color.color_bfbfbf));

                            labelsView.setBackground(drawable);
                            labelsView.setText(label);
                            labelsView.setPadding((int) (4 * density), (int) (0 * density),
                                    (int) (4 * density), (int) (1 * density));

                            FlexboxLayout.LayoutParams labelsLayoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            labelsLayoutParams.setMargins(0, (int) (3 * density), (int) (6 * density), 0);

                            labelsLayout.addView(labelsView, labelsLayoutParams);
                        }
                    }
                }
                // Only the first row, and only when its game is not closed, replaces the formatted
                // time with "当前". Every other row resets size and gravity, because a recycled
                // holder may still carry the first row's style.
                if(position==0&&bean.getIs_close()!=1){
                    timeView.setGravity(Gravity.RIGHT);
                    timeView.setTextSize(13f);
                    timeView.setText("当前");
                }else{
                    timeView.setTextSize(11f);
                    timeView.setGravity(Gravity.RIGHT);
                }

            } catch (Exception e) {
                // Any exception while binding is only printed, so the row can stay partly filled.
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // The image and the name share one handler. A closed game shows the offline label
            // text, client type 2 shows a notice, and otherwise goGameDetail opens the game with
            // its id and type.
            switch (v.getId()) {
                case R.id.iv_game_image:
                case R.id.tv_game_name:
                    if (info.getIs_close() == 1) {
                        ToastUtil.show(offlineView.getText());
                    } else {
                        if(info.getClient_type()==2){
                            ToastUtil.show("该游戏为iOS端游戏哦！");
                        }else{
                            goGameDetail(info.getGameid(),info.getGame_type());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


}

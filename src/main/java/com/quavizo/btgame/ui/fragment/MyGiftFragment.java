/*
 * Shows the user's gift records in four categories, which come from a single request and are
 * switched with a radio group. The starting category arrives as a "tab" argument from newInstance.
 * Once the reply is stored in giftInfo, the matching tab is checked and switchTab copies that
 * category's list into the adapter, so later tab switches make no new request. The current tab
 * also sets the category code that goGameDetail passes on. A separate dialog explains first-charge
 * usage using amounts supplied by its caller.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.adapter.HolderAdapter;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.GameMenuManager;
import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.model.bean.GameMenuBean;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.model.bean.innerbean.GiftInfo;
import com.quavizo.btgame.ui.callback.GameDetailNavigator;
import com.quavizo.btgame.ui.holder.MyFirstRechargeHolder;
import com.quavizo.btgame.ui.holder.MyGiftHolder;
import com.quavizo.btgame.widget.CenterDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyGiftFragment extends BaseFragment implements GameDetailNavigator {

    /**
     * Tab identifiers, used as the newInstance argument and stored in tab. goGameDetail maps them
     * (1, 4, 5 and 6) to the codes "1" to "4".
     */
    public static final int TAB_BT_Gift = 1;//游戏礼包
    public static final int TAB_DISCOUNT_GIFT = 4;//折扣礼包
    public static final int TAB_H5_GIFT = 5;//H5礼包
    public static final int TAB_SINGLE_GIFT = 6;//单机礼包

    @BindView(R.id.tab_game_gift)
    RadioButton tabGameGift;
    @BindView(R.id.tab_discount_gift)
    RadioButton tabDiscountGift;
    /**
     * These two buttons are looked up by hand in initViews rather than bound, and they are handed
     * to switchTab when their tab is chosen in code.
     */
    private RadioButton mTabMyH5Gift;
    private RadioButton mTabMySingleGift;

    @BindView(R.id.rg_server)
    RadioGroup rgServer;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private HolderAdapter mAdapter;

    @BindView(R.id.recyclerView2)
    RecyclerView mRecyclerView2;
    /**
     * Second list, set up in initList with the first-recharge row layout and the same tag
     * listener.
     */
    private HolderAdapter mAdapter2;

    @BindView(R.id.layout_no_data)
    View layoutNoData;
    @BindView(R.id.iv_no_data)
    ImageView iv_no_data;

    @Override
    protected String getBaseFragmentTag() {
        return "我的礼包";
    }

    @OnClick({R.id.tab_game_gift,R.id.tab_discount_gift,R.id.tab_my_h5_gift,R.id.tab_my_single_gift})
    public void switchTab(View view){
        // Before getAllGiftRecord has stored a reply there is nothing to show, so clicks do
        // nothing.
        if(giftInfo != null){
            // Each switch replaces all rows; a category whose list is null leaves the adapter
            // empty and brings up the no-data image.
            mAdapter.clearData();
            switch (view.getId()){
                case R.id.tab_game_gift:
                    // tab is updated on every switch, so goGameDetail reports the category
                    // currently on screen.
                    tab = TAB_BT_Gift;
                    if(giftInfo.getBt_card_list() != null){
                        mAdapter.addData(giftInfo.getBt_card_list());
                    }
                    break;
                case R.id.tab_discount_gift:
                    tab = TAB_DISCOUNT_GIFT;
                    if(giftInfo.getDiscount_card_list() != null){
                        mAdapter.addData(giftInfo.getDiscount_card_list());
                    }
                    break;
                case R.id.tab_my_h5_gift:
                    tab = TAB_H5_GIFT;
                    if(giftInfo.getH5_card_list() != null){
                        mAdapter.addData(giftInfo.getH5_card_list());
                    }
                    break;
                case R.id.tab_my_single_gift:
                    tab = TAB_SINGLE_GIFT;
                    if(giftInfo.getDj_card_list() != null){
                        mAdapter.addData(giftInfo.getDj_card_list());
                    }
                    break;
                default:
                    break;
            }
            mAdapter.notifyDataSetChanged();
            setEmptyImage(mAdapter);
        }
    }

    /**
     * Whole reply of the gift-record request, kept so that tab switches only pick a different list
     * out of it.
     */
    private GiftInfo giftInfo;

    /**
     * Current category; it defaults to game gifts and is overwritten by the argument in bindView.
     */
    private int tab = TAB_BT_Gift;

    /**
     * The value is read back from the "tab" argument in bindView, and a missing argument falls
     * back to TAB_BT_Gift.
     */
    public static MyGiftFragment newInstance(int tab) {

        MyGiftFragment fragment = new MyGiftFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab",tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    @Override
    public int getContentLayout() {
        return R.layout.fragment_my_gift;
    }

    public int getTab() {
        return tab;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("我的礼包");
        // The hand-looked-up buttons and both adapters are set up before the request, so its reply
        // can select a tab.
        initViews();
        initList();

       // Reading the argument before getAllGiftRecord runs lets the reply select the requested
       // tab.
       if(getArguments() != null){
            tab = getArguments().getInt("tab", TAB_BT_Gift);
        }

        //显示礼包
        tabGameGift.setVisibility(View.VISIBLE);
        tabDiscountGift.setVisibility(View.VISIBLE);

        // setTabView may hide one of the two tabs just made visible, depending on the game menu.
        setTabView();
        getAllGiftRecord();
    }

    private void setTabView(){
        GameMenuBean gameMenuBean = GameMenuManager.getInstance().getGameMenuBean();
        if(gameMenuBean != null){
            // Only show_bt 1 with show_normal 0, or show_bt 0 with show_normal 1, changes
            // anything; any other combination, or no menu bean, keeps both tabs visible.
            if(gameMenuBean.getShow_bt() == 1 && gameMenuBean.getShow_normal() == 0){
                tabGameGift.setVisibility(View.VISIBLE);
                tabDiscountGift.setVisibility(View.GONE);
            }else if(gameMenuBean.getShow_bt() == 0 && gameMenuBean.getShow_normal() == 1){
                tabGameGift.setVisibility(View.GONE);
                tabDiscountGift.setVisibility(View.VISIBLE);
                // With the game-gift tab gone, the discount tab takes its background from
                // tab_button_left_bg_selector.
                tabDiscountGift.setBackgroundResource(R.drawable.tab_button_left_bg_selector);
            }
        }

    }

    private void initViews() {
        mTabMyH5Gift = (RadioButton) findViewById(R.id.tab_my_h5_gift);
        mTabMySingleGift = (RadioButton) findViewById(R.id.tab_my_single_gift);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    //初始化显示BT
    private void doDefault() {
        // check() only moves the radio selection and does not fire the OnClick handler, so
        // switchTab is called directly to fill the list. The three methods below do the same for
        // the other tabs.
        rgServer.check(R.id.tab_game_gift);
        switchTab(tabGameGift);
    }

    private void discountGift(){

        rgServer.check(R.id.tab_discount_gift);
        switchTab(tabDiscountGift);
    }

    private void h5Gift(){
        rgServer.check(R.id.tab_my_h5_gift);
        switchTab(mTabMyH5Gift);
    }

    private void singleGift(){
        rgServer.check(R.id.tab_my_single_gift);
        switchTab(mTabMySingleGift);
    }



    private void initList() {

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(_mActivity);

        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        ArrayList list = new ArrayList<>();
        // The fragment is registered under R.id.tag_first with both adapters.
        mAdapter = new HolderAdapter<>(list, R.layout.item_my_gift, MyGiftHolder.class)
                .setTagListener(R.id.tag_first, this);
        mRecyclerView.setAdapter(mAdapter);

        LinearLayoutManager mLinearLayoutManager2 = new LinearLayoutManager(_mActivity);

        mRecyclerView2.setLayoutManager(mLinearLayoutManager2);
        ArrayList list2 = new ArrayList<>();
        mAdapter2 = new HolderAdapter<>(list2, R.layout.item_my_first_recharge, MyFirstRechargeHolder.class)
                .setTagListener(R.id.tag_first, this);
        mRecyclerView2.setAdapter(mAdapter2);

    }


    @Override
    public void goGameDetail(String game_id) {
        // A tab outside the four constants passes an empty string.
        String  tabStr = "";

        if(tab == TAB_BT_Gift){
            tabStr = "1";
        }else if(tab == TAB_DISCOUNT_GIFT){
            tabStr = "2";
        }else if(tab == TAB_H5_GIFT){
            tabStr = "3";
        }else if(tab == TAB_SINGLE_GIFT){
            tabStr = "4";
        }
        // Hands off to the two-argument goGameDetail with the code; for example, tab 5 (H5)
        // becomes "3".
        goGameDetail(game_id,tabStr);
    }


    private void setEmptyImage(HolderAdapter adapter){
          if(adapter != null){
              // The placeholder image is set again each time the placeholder is shown.
              if(adapter.getItemCount() == 0){
                  layoutNoData.setVisibility(View.VISIBLE);
                  iv_no_data.setImageResource(R.mipmap.ic_no_my_gift);
              }else{
                  layoutNoData.setVisibility(View.GONE);
              }
          }
     }


     /***************首充使用说明************************************************/

    private CenterDialog firstChargeUsageDialog;

    private TextView mTvText1,mTvText3,mTvTextTips,mTvButton;

    /**
     * 显示首充使用说明弹窗
     */
    public void showFirstChargeUsageDialog(String totalScore, String used_amount, String score_ratio) {
        // The dialog and its text views are created once; later calls only refill the texts.
        if(firstChargeUsageDialog == null){
            firstChargeUsageDialog = new CenterDialog(_mActivity, LayoutInflaterUtil.from(_mActivity).inflate(R.layout.layout_dialog_game_first_charge_3, null), ScreenUtil.getScreenWidth(_mActivity), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            mTvText1 = (TextView) firstChargeUsageDialog.findViewById(R.id.tv_text_1);
            mTvText3 = (TextView) firstChargeUsageDialog.findViewById(R.id.tv_text_3);
            mTvTextTips = (TextView) firstChargeUsageDialog.findViewById(R.id.tv_text_tips);
            mTvButton = (TextView) firstChargeUsageDialog.findViewById(R.id.tv_button);

            // Only the button gets a handler, and it dismisses the dialog.
            mTvButton.setOnClickListener(view -> closeFirstChargeDialog(view));
        }

        // used_amount fills a slot in all three texts, while totalScore and score_ratio appear
        // only in the first.
        mTvText1.setText(getResources().getString(R.string.string_first_charge_list_1,totalScore, used_amount,score_ratio));
        mTvText3.setText(getResources().getString(R.string.string_first_charge_list_3,used_amount));
        mTvTextTips.setText(getResources().getString(R.string.string_first_charge_list_tip,used_amount));

        firstChargeUsageDialog.show();
    }

    final void closeFirstChargeDialog(View view){
        if(firstChargeUsageDialog != null && firstChargeUsageDialog.isShowing()){
            firstChargeUsageDialog.dismiss();
        }
    }


    /**
     * 获取我的所有礼包
     */
    private void getAllGiftRecord() {
        UserInfoBean userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            // One request fetches all four categories at once.
            ApiClient.getInstance().getGiftRecord(this, userInfo.getUsername(), userInfo.getToken(), new DataCallback() {
                @Override
                public void onData(String data) {
                    Type type = new TypeToken<BaseBean<GiftInfo>>() {
                    }.getType();
                    BaseBean<GiftInfo> bean = new Gson().fromJson(data, type);
                    if (bean.isStateOK()) {
                        // A reply with null data leaves giftInfo null, so the switchTab call below
                        // does nothing and the empty image is shown.
                        giftInfo = bean.getData();
                        // The tab from the arguments picks which radio button is checked and
                        // shown; a value other than the four constants selects none.
                        if(tab == TAB_BT_Gift){
                            doDefault();
                        }else if(tab == TAB_DISCOUNT_GIFT){
                            discountGift();
                        }else if(tab == TAB_H5_GIFT){
                            h5Gift();
                        }else if(tab == TAB_SINGLE_GIFT){
                            singleGift();
                        }
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }
                    // Also runs on a non-OK reply, so an empty list shows the no-data image.
                    setEmptyImage(mAdapter);
                }
            });
        }
    }

}

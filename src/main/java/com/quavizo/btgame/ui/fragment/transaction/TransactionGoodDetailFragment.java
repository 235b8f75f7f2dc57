/*
 * Loads one trade item by its gid, shows it, and offers the buy button only when the loaded item
 * allows a purchase. bindView reads the arguments, shows the picture the caller passed at once and
 * hides the button. getGoodDetail then fills goodInfo through setViewData, and the game link and
 * buy both act only once goodInfo is set. Buying opens TransactionBuyFragment for a result. When
 * that returns RESULT_OK, this screen passes RESULT_OK up to its own opener and reloads the item,
 * so the status and button show the new state.
 */
package com.quavizo.btgame.ui.fragment.transaction;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.innerbean.transaction.TradeGoodInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.ui.fragment.transaction.buy.TransactionBuyFragment;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.lang.reflect.Type;

/**
 * 商品详情 of one trade goods item (a game account for sale): picture, title, game, price and
 * status. An item on sale that isn't the user's own can be bought; a purchase makes the result
 * RESULT_OK so the list that opened it reloads.
 */
public class TransactionGoodDetailFragment extends BaseFragment {

    /**
     * Request code for the buy screen, matched in onFragmentResult.
     */
    private static final int ACTION_BUY_GOOD = 1944;

    /** goods_status of an item on sale. */
    private static final int STATUS_SELLING = 3;

    @BindView(R.id.iv_goods_pic)
    ImageView mIvGoodsPic;
    @BindView(R.id.tv_goods_title)
    TextView mTvGoodsTitle;
    @BindView(R.id.tv_game_name)
    TextView mTvGameName;
    @BindView(R.id.tv_goods_price)
    TextView mTvGoodsPrice;
    @BindView(R.id.tv_goods_status)
    TextView mTvGoodsStatus;
    @BindView(R.id.btn_buy)
    Button mBtnBuy;

    /**
     * Keys of the item and its game, read from the arguments. gid selects what getTradeGoodDetail
     * loads, and both keys are passed to the buy screen.
     */
    private String gid;
    private String gameid;

    /** The item as last loaded, or null before the first answer. */
    private TradeGoodInfoBean goodInfo;

    /**
     * Builds the fragment with the item's ids and the picture the caller already has, so bindView
     * can show that picture before the detail arrives.
     */
    public static TransactionGoodDetailFragment newInstance(String gid, String gameid, String goods_pic) {
        TransactionGoodDetailFragment fragment = new TransactionGoodDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gid", gid);
        bundle.putString("gameid", gameid);
        bundle.putString("goods_pic", goods_pic);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "交易_商品详情";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_transaction_good_detail;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        gid = getArguments().getString("gid");
        gameid = getArguments().getString("gameid");
        initActionBackBarAndTitle("商品详情");
        // The picture the list already had shows while the item loads.
        ImageLoader.getInstance().load(getArguments().getString("goods_pic"), mIvGoodsPic);
        // Stays hidden until setViewData decides from the loaded status whether the item may be
        // bought.
        mBtnBuy.setVisibility(View.GONE);
        getGoodDetail();
    }

    private void getGoodDetail() {
        ApiClient.getInstance().getTradeGoodDetail(this, gid, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<TradeGoodInfoBean>>() {
                }.getType();
                BaseBean<TradeGoodInfoBean> baseBean = new Gson().fromJson(data, type);
                // A failed state or missing data only shows the message. goodInfo keeps its old
                // value, so buy and gameDetail stay inactive if nothing was ever loaded.
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    setViewData(baseBean.getData());
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    private void setViewData(TradeGoodInfoBean info) {
        // Kept so the click handlers can use the loaded values; each reload replaces it.
        goodInfo = info;
        ImageLoader.getInstance().load(info.getGoods_pic(), mIvGoodsPic);
        mTvGoodsTitle.setText(info.getGoods_title());
        mTvGameName.setText(info.getGamename());
        // The price string is shown as sent, after a yuan sign, with no formatting.
        mTvGoodsPrice.setText("¥" + info.getGoods_price());
        mTvGoodsStatus.setText(getStatusText(info.getGoods_status()));
        // The item is buyable only when it is on sale (status 3), is not the user's own (is_seller
        // 1) and its game is not closed (game_is_close 1). For example, status 4 hides the button.
        boolean canBuy = info.getGoods_status() == STATUS_SELLING && info.getIs_seller() != 1
                && info.getGame_is_close() != 1;
        mBtnBuy.setVisibility(canBuy ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps goods_status to its label. Any code not listed, such as 0, gives an empty label.
     */
    private String getStatusText(int status) {
        switch (status) {
            case -2:
                return "已下架";
            case -1:
                return "审核未通过";
            case 1:
                return "待审核";
            case 2:
                return "审核中";
            case 3:
                return "出售中";
            case 4:
                return "交易中";
            case 5:
                return "已购买";
            case 10:
                return "已出售";
            default:
                return "";
        }
    }

    @OnClick(R.id.tv_game_name)
    public void gameDetail() {
        // Before the detail arrives the game type is unknown, so the tap does nothing.
        if (goodInfo != null) {
            goGameDetail(gameid, goodInfo.getGame_type());
        }
    }

    @OnClick(R.id.btn_buy)
    public void buy() {
        // Needs the loaded item, because its title, price and picture are passed on, and a
        // logged-in user.
        if (goodInfo == null || !checkLogin()) {
            return;
        }
        // The final 0 is is_ordered, so the buy screen is titled for a new purchase rather than
        // for paying an existing order.
        startForResult(TransactionBuyFragment.newInstance(gid, goodInfo.getGoods_pic(),
                goodInfo.getGoods_title(), goodInfo.getGamename(), goodInfo.getGoods_price(),
                gameid, goodInfo.getGame_type(), 0), ACTION_BUY_GOOD);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Any other request code, or a buy that returns without RESULT_OK, changes nothing.
        if (requestCode == ACTION_BUY_GOOD && resultCode == RESULT_OK) {
            // Passed on so the list that opened this screen also reloads. getGoodDetail then
            // refreshes the status, which hides the button once the item is no longer on sale.
            setFragmentResult(RESULT_OK, null);
            getGoodDetail();
        }
    }
}

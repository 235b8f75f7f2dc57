/*
 * Shows the item passed in the arguments and pays for it in two steps. pay asks buyTradeGood for a
 * payment string, then hands that string and alipayHandler to AlipayManager. The answer comes back
 * as a message on the main looper. Only a paid status sets the result and closes the screen, which
 * lets the detail screen below reload. The order is the only network request this screen makes.
 */
package com.quavizo.btgame.ui.fragment.transaction.buy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import com.quavizo.btgame.model.bean.PayBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.pay.alipay.AlipayManager;
import com.quavizo.btgame.pay.alipay.PayResult;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;

import java.lang.reflect.Type;

/**
 * 购买商品: the item to buy and its price, and the button that orders it and pays through Alipay.
 * A paid order makes the result RESULT_OK. is_ordered 1 means the user already ordered the item
 * and pays for that order now (the server hands back the open order).
 */
public class TransactionBuyFragment extends BaseFragment {

    @BindView(R.id.iv_goods_pic)
    ImageView mIvGoodsPic;
    @BindView(R.id.tv_goods_title)
    TextView mTvGoodsTitle;
    @BindView(R.id.tv_game_name)
    TextView mTvGameName;
    @BindView(R.id.tv_goods_price)
    TextView mTvGoodsPrice;

    /**
     * Kept from the arguments: gid for the order, and gameid and game_type for the game link.
     */
    private String gid;
    private String gameid;
    private String game_type;

    /**
     * Receives the Alipay answer (what 1, obj the result text); "9000" means paid.
     */
    private final Handler alipayHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1) {
            PayResult payResult = new PayResult((String) msg.obj);
            // Parses the raw result text into its parts; only resultStatus is read.
            if (TextUtils.equals(payResult.resultStatus, "9000")) {
                ToastUtil.show("支付成功");
                setFragmentResult(RESULT_OK, null);
                pop();
            } else if (TextUtils.equals(payResult.resultStatus, "8000")) {
                ToastUtil.show("支付结果确认中");
            } else {
                ToastUtil.show("支付失败");
            }
        }
        // Returning true marks every message as handled, including messages with another what.
        return true;
    });

    /**
     * All display values arrive as arguments, so the screen shows the item without a request of
     * its own. is_ordered only chooses the title.
     */
    public static TransactionBuyFragment newInstance(String gid, String goods_pic, String goods_title,
            String gamename, String goods_price, String gameid, String game_type, int is_ordered) {
        TransactionBuyFragment fragment = new TransactionBuyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gid", gid);
        bundle.putString("goods_pic", goods_pic);
        bundle.putString("goods_title", goods_title);
        bundle.putString("gamename", gamename);
        bundle.putString("goods_price", goods_price);
        bundle.putString("gameid", gameid);
        bundle.putString("game_type", game_type);
        bundle.putInt("is_ordered", is_ordered);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "交易_购买商品";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_transaction_buy;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        Bundle args = getArguments();
        gid = args.getString("gid");
        gameid = args.getString("gameid");
        game_type = args.getString("game_type");
        // is_ordered 1 titles the screen for paying an existing order; any other value titles it
        // for a new purchase.
        initActionBackBarAndTitle(args.getInt("is_ordered") == 1 ? "立即付款" : "确认购买");
        ImageLoader.getInstance().load(args.getString("goods_pic"), mIvGoodsPic);
        mTvGoodsTitle.setText(args.getString("goods_title"));
        mTvGameName.setText(args.getString("gamename"));
        mTvGoodsPrice.setText("¥" + args.getString("goods_price"));
    }

    @OnClick(R.id.tv_game_name)
    public void gameDetail() {
        goGameDetail(gameid, game_type);
    }

    @OnClick(R.id.btn_pay)
    public void pay() {
        // No order is requested without a login.
        if (!checkLogin()) {
            return;
        }
        ApiClient.getInstance().buyTradeGood(this, gid, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<PayBean>>() {
                }.getType();
                BaseBean<PayBean> baseBean = new Gson().fromJson(data, type);
                // The payment string in the data goes to Alipay unchanged. Missing data is treated
                // like a failure and shows the server's message.
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    AlipayManager.getInstance().pay(_mActivity, baseBean.getData().getPay_str(), alipayHandler);
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }
}

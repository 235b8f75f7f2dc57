/*
 * Loads the item by gid into editable title and price fields, checks them locally and sends the
 * change with modifyTradeGood. bindView must run first so that gid is set before getGoodDetail or
 * submit use it. The result is set only when the server accepts the change, and the screen then
 * closes.
 */
package com.quavizo.btgame.ui.fragment.transaction.sell;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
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
import com.quavizo.btgame.utils.ToastUtil;

import java.lang.reflect.Type;

/**
 * 出售商品 (修改): the user's trade goods item with its title and price to change; submitting sends
 * it again for sale (and review) and makes the result RESULT_OK.
 */
public class TransactionSellFragment extends BaseFragment {

    /** Lowest selling price in yuan (as the change-price dialog of the records). */
    private static final int MIN_PRICE = 6;

    @BindView(R.id.tv_game_name)
    TextView mTvGameName;
    @BindView(R.id.et_goods_title)
    EditText mEtGoodsTitle;
    @BindView(R.id.et_goods_price)
    EditText mEtGoodsPrice;

    /**
     * The item to load and change, set from the arguments in bindView.
     */
    private String gid;

    public static TransactionSellFragment newInstance(String gid) {
        TransactionSellFragment fragment = new TransactionSellFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gid", gid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "交易_出售商品";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_transaction_sell;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        gid = getArguments().getString("gid");
        initActionBackBarAndTitle("修改商品");
        getGoodDetail();
    }

    private void getGoodDetail() {
        ApiClient.getInstance().getTradeGoodDetail(this, gid, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<TradeGoodInfoBean>>() {
                }.getType();
                BaseBean<TradeGoodInfoBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean.isStateOK() && baseBean.getData() != null) {
                    TradeGoodInfoBean info = baseBean.getData();
                    mTvGameName.setText(info.getGamename());
                    mEtGoodsTitle.setText(info.getGoods_title());
                    // The price arrives as a string and is shown unparsed, so the user edits
                    // exactly the value the server sent.
                    mEtGoodsPrice.setText(info.getGoods_price());
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    @OnClick(R.id.btn_submit)
    public void submit() {
        // The title is trimmed first, so a title of only spaces counts as empty.
        String title = mEtGoodsTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            // The field's hint is shown as the reason, so the message matches the layout text.
            ToastUtil.show(mEtGoodsTitle.getHint());
            return;
        }
        String priceText = mEtGoodsPrice.getText().toString().trim();
        double price;
        try {
            // An entry that doesn't parse, such as an empty field or "abc", becomes 0 and so fails
            // the minimum check below.
            price = Double.parseDouble(priceText);
        } catch (NumberFormatException e) {
            price = 0;
        }
        // The check is inclusive: with MIN_PRICE 6, both 6 and 6.5 pass while 5.99 is refused.
        if (price < MIN_PRICE) {
            ToastUtil.show("出售价不低于" + MIN_PRICE + "元");
            return;
        }
        // The trimmed text is sent rather than the parsed number, so "6.50" goes out unchanged.
        ApiClient.getInstance().modifyTradeGood(this, gid, title, priceText, new DataCallback() {
            @Override
            public void onData(String data) {
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean.isStateOK()) {
                    ToastUtil.show("修改成功");
                    // The result is set before pop so the opener sees RESULT_OK when this screen
                    // closes.
                    setFragmentResult(RESULT_OK, null);
                    pop();
                } else {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }
}

/*
 * Shows one CpsCardInfoBean gift and hands its actions to CpsGameDetailActivity, which initView
 * reads from the item view's tag_first. Tapping the info area passes the bound card to
 * showGiftDetail. Tapping receive opens a dialog for a game account; when the user confirms with
 * non-empty text, exchangeGiftCode is called with the card's cardsn and that account. If the tag
 * is not that activity, both taps do nothing.
 */
package com.quavizo.btgame.ui.holder;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.CpsCardInfoBean;
import com.quavizo.btgame.ui.activity.CpsGameDetailActivity;
import com.quavizo.btgame.utils.ToastUtil;

import java.util.List;

/**
 * One gift of a CPS game in CpsGameDetailActivity (under tag_first). Tapping the name or content
 * shows the gift's detail; the receive button asks for the game account the code is for and has
 * the screen exchange the gift for it.
 */
public class CpsGameGiftHolder extends BaseHolder<CpsCardInfoBean> {

    private LinearLayout infoLayout;
    private TextView nameView;
    private TextView contentView;
    private TextView receiveView;

    public CpsGameGiftHolder(View itemView) {
        super(itemView);
    }

    /**
     * Null when tag_first does not hold a CpsGameDetailActivity; both actions check for that.
     */
    CpsGameDetailActivity activity;

    @Override
    public void initView() {
        super.initView();
        infoLayout = (LinearLayout) itemView.findViewById(R.id.ll_gift_info);
        nameView = (TextView) itemView.findViewById(R.id.tv_gift_name);
        contentView = (TextView) itemView.findViewById(R.id.tv_gift_content);
        receiveView = (TextView) itemView.findViewById(R.id.tv_gift_receive);

        // Checked with instanceof rather than cast, so a tag of another type leaves activity null
        // instead of throwing.
        Object tag = itemView.getTag(R.id.tag_first);
        if (tag instanceof CpsGameDetailActivity) {
            activity = (CpsGameDetailActivity) tag;
        }

        infoLayout.setOnClickListener(v -> showDetail());
        receiveView.setOnClickListener(v -> askAccount());
    }

    CpsCardInfoBean item;

    @Override
    public void bindData(List<CpsCardInfoBean> data, int position) {
        super.bindData(data, position);
        this.item = data.get(position);

        nameView.setText(item.getCardname());
        contentView.setText(item.getCardcontent());
        // The button text is set again on every bind.
        receiveView.setText("领取");
    }

    private void showDetail() {
        if (activity != null && item != null) {
            activity.showGiftDetail(item);
        }
    }

    /**
     * The code is bound to an account of the game's platform, so the user names it first.
     */
    private void askAccount() {
        if (activity == null || item == null) {
            return;
        }
        // Captured when the dialog opens, so confirming exchanges that gift even if the holder is
        // bound to another row while the dialog is showing.
        final CpsCardInfoBean card = item;
        final EditText accountEdit = new EditText(itemView.getContext());
        accountEdit.setHint("请输入游戏账号");
        accountEdit.setSingleLine(true);
        new AlertDialog.Builder(itemView.getContext())
                .setTitle("领取礼包")
                .setView(accountEdit)
                .setPositiveButton("领取", (dialog, which) -> {
                    // The text is trimmed, so an entry of only spaces counts as empty. In that
                    // case only a toast is shown and nothing is sent.
                    String account = accountEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(account)) {
                        ToastUtil.show("游戏账号不能为空");
                    } else {
                        activity.exchangeGiftCode(card.getCardsn(), account);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}

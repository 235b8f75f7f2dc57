package com.quavizo.btgame.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.adapter.BaseHolder;
import com.jcodecraeer.xrecyclerview.adapter.OnItemClickListener;
import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.CpsPlatAccountBean;

import java.util.List;

/**
 * One platform account in CpsGameDetailActivity's account dialog. A tap on the row goes to the
 * screen's item listener (select the account); the delete icon goes to the listener the screen
 * puts under tag_first (delete the account).
 */
public class CpsPlatAccountHolder extends BaseHolder<CpsPlatAccountBean> {

    private TextView accountView;
    private ImageView deleteView;
    private OnItemClickListener deleteListener;

    public CpsPlatAccountHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        super.initView();
        accountView = (TextView) itemView.findViewById(R.id.tv_account);
        deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
        deleteListener = (OnItemClickListener) itemView.getTag(R.id.tag_first);
    }

    @Override
    public void bindData(List<CpsPlatAccountBean> data, int position) {
        super.bindData(data, position);
        CpsPlatAccountBean item = data.get(position);
        accountView.setText(item.getPlat_username());
        deleteView.setOnClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.onItemClick(v, position, item);
            }
        });
    }
}

package com.quavizo.btgame.ui.fragment.transaction.adapter;

import android.view.View;

/**
 * Tap on a goods row of {@link TradeGoodAdapter}: the row, its position and the row's bean.
 */
public interface TradeGoodClickListener {

    void onItemClick(View view, int position, Object data);
}

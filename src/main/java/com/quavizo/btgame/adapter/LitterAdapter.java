package com.quavizo.btgame.adapter;

import android.content.Context;

import com.quavizo.btgame.R;

import java.util.List;

/**
 * Initial-letter options of the game list filter ("label@value" items such as "A@A"), shown as
 * small centred cells of a grid; otherwise works like {@link FilterAdapter}.
 */
public class LitterAdapter extends FilterAdapter {

    public LitterAdapter(Context context, List<String> items) {
        super(context, items, R.layout.item_litter);
    }
}

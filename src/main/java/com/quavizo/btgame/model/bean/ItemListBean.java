package com.quavizo.btgame.model.bean;

/**
 * One row of a mixed RecyclerView list: viewType picks the layout (0 is the empty placeholder,
 * -1000 the "no more" footer in some lists), data holds the row's bean.
 */
public class ItemListBean {

    private int viewType;
    private Object data;

    public ItemListBean(int viewType) {
        this.viewType = viewType;
    }

    public ItemListBean(int viewType, Object data) {
        this.viewType = viewType;
        this.data = data;
    }

    public int getViewType() {
        return viewType;
    }

    public Object getData() {
        return data;
    }
}

package com.quavizo.btgame.model.bean.innerbean.recycle;

/**
 * A sub-account that may be recycled. The id is a list index set by the screen.
 */
public class RecycleXhInfoBean {

    private int id;
    private String uid;
    private String username;
    private String xh_showname;
    /** Total recharged on the sub-account. */
    private float paytotal;
    /** Whether the sub-account may be recycled. */
    private boolean enableRecycle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getXh_showname() {
        return xh_showname;
    }

    public float getPaytotal() {
        return paytotal;
    }

    public boolean isEnableRecycle() {
        return enableRecycle;
    }
}

package com.quavizo.btgame.model.bean.innerbean;

import com.quavizo.btgame.model.bean.user.UserCardInfoBean;

import java.util.List;

/**
 * The gifts the user has received, one list per game kind.
 */
public class GiftInfo {

    /** Gifts of BT games. */
    private List<UserCardInfoBean> bt_card_list;
    /** Gifts of discount games. */
    private List<UserCardInfoBean> discount_card_list;
    /** Gifts of H5 games. */
    private List<UserCardInfoBean> h5_card_list;
    /** Gifts of single-player games. */
    private List<UserCardInfoBean> dj_card_list;

    public List<UserCardInfoBean> getBt_card_list() {
        return bt_card_list;
    }

    public List<UserCardInfoBean> getDiscount_card_list() {
        return discount_card_list;
    }

    public List<UserCardInfoBean> getH5_card_list() {
        return h5_card_list;
    }

    public List<UserCardInfoBean> getDj_card_list() {
        return dj_card_list;
    }
}

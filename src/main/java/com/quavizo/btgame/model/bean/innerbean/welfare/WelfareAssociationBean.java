package com.quavizo.btgame.model.bean.innerbean.welfare;

import com.quavizo.btgame.model.bean.NewFreeRechargeInfoBean;

import java.util.List;

/**
 * Free recharge offers of the welfare page.
 */
public class WelfareAssociationBean {

    private List<NewFreeRechargeInfoBean> list;

    public List<NewFreeRechargeInfoBean> getList() {
        return list;
    }
}

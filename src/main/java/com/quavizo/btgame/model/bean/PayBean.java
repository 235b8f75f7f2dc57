package com.quavizo.btgame.model.bean;

/**
 * 下单结果: the trade number, and what the chosen payment SDK needs (Alipay pay_str or the
 * WeChat page wx_url).
 */
public class PayBean {

    private String out_trade_no;
    private String pay_str;
    private String wx_url;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getPay_str() {
        return pay_str;
    }

    public String getWx_url() {
        return wx_url;
    }
}

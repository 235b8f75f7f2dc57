package com.quavizo.btgame.pay.wechat;

/**
 * The result of a WeChat payment as broadcast to AppReciverZq: the order number, the return
 * code ("SUCCESS", "CANCEL" or a failure code) and the return message.
 */
public class WxPayResult {

    private String out_trade_no;
    private String return_code;
    private String return_msg;

    public WxPayResult(String out_trade_no, String return_code, String return_msg) {
        this.out_trade_no = out_trade_no;
        this.return_code = return_code;
        this.return_msg = return_msg;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }
}

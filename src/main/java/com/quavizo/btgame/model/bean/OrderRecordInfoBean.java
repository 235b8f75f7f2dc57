/*
 * Carries one order record as read-only values: each field is private with only a getter, and
 * nothing in the class assigns them, so they keep whatever filled them. Amount and add_time stay
 * text for the caller to parse. Only status is an int, paired with the display string status_text.
 */
package com.quavizo.btgame.model.bean;

/**
 * 充值/消费记录 of the user.
 */
public class OrderRecordInfoBean {

    private String id;
    private String order_no;
    private String gamename;
    private String amount;
    private String title;
    /** How the order is paid: "1" Alipay, "3" WeChat, "5" platform coins. */
    private String payway;
    /** unix seconds as text */
    private String add_time;
    private int status;
    private String status_text;

    public String getId() {
        return id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getGamename() {
        return gamename;
    }

    public String getAmount() {
        return amount;
    }

    public String getTitle() {
        return title;
    }

    public String getPayway() {
        return payway;
    }

    public String getAdd_time() {
        return add_time;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_text() {
        return status_text;
    }
}

/*
 * Stands in for Alipay's PayTask (com.alipay.sdk.app), a payment service that can't be had here.
 * It reaches no Alipay: every order is answered unpaid, resultStatus "6001" (cancelled by the
 * user), unless a test sets another answer with setPayAnswer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Hands one Alipay order string to Alipay and waits for its answer.
 */
public class PayTask {

    private static volatile String payAnswer = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * For tests: the resultStatus that later orders are answered with ("6001" until set).
     */
    public static void setPayAnswer(String resultStatus) {
        payAnswer = resultStatus;
    }

    /**
     * Pays {@code orderInfo} and returns Alipay's answer as
     * {@code resultStatus={..};memo={..};result={..}}. Blocks until answered, so it runs off the main
     * thread.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = payAnswer;
        String memo;
        if ("9000".equals(status)) {
            memo = "";
        } else if ("6001".equals(status)) {
            memo = "用户取消";
        } else {
            memo = "未支付";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}

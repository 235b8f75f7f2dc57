package com.quavizo.btgame.model.bean.innerbean;

/**
 * Platform currency balance of the logged-in user, as returned by the balance request.
 */
public class BalanceBean {

    /** Balance that can be withdrawn. */
    private double balance;

    public double getBalance() {
        return balance;
    }
}

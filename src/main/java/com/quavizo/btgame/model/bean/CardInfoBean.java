/*
 * Holds one gift pack as four read-only strings, the same set CpsCardInfoBean carries; getters
 * return them unchanged, so an absent field reads as null.
 */
package com.quavizo.btgame.model.bean;

/**
 * 礼包 shown in the CPS game gift list.
 */
public class CardInfoBean {

    private String cardsn;
    private String cardname;
    private String cardcontent;
    private String cardusage;

    public String getCardsn() {
        return cardsn;
    }

    public String getCardname() {
        return cardname;
    }

    public String getCardcontent() {
        return cardcontent;
    }

    public String getCardusage() {
        return cardusage;
    }
}

/*
 * Holds one gift pack of a CPS game as four read-only strings, the same set as CardInfoBean. No
 * field is parsed or defaulted, so one the source omits reads as null.
 */
package com.quavizo.btgame.model.bean;

/**
 * 礼包 of a CPS game (CpsGameInfoBean.cardlist).
 */
public class CpsCardInfoBean {

    private String cardsn;
    private String cardname;
    /** 礼包内容 */
    private String cardcontent;
    /** 使用方法 */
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

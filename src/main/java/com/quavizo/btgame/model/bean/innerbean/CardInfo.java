package com.quavizo.btgame.model.bean.innerbean;

/**
 * Result of receiving or looking up a gift: the gift code handed to the user.
 */
public class CardInfo {

    /** Gift code. */
    private String card;

    public String getCard() {
        return card;
    }
}

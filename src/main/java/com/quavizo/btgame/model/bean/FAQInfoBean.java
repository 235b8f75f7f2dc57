/*
 * Holds one question and its answer as three read-only strings; an absent field reads as null, not
 * empty.
 */
package com.quavizo.btgame.model.bean;

/**
 * 常见问题: one question and its answer.
 */
public class FAQInfoBean {

    private String id;
    private String title;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

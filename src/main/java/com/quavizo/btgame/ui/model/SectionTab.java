package com.quavizo.btgame.ui.model;

/**
 * One tab of the section index on the game detail page: its title, the section it scrolls to
 * (1 welfare, 2 rebate, 3 activities, 4 intro, 5 servers, 6 gifts) and whether it is highlighted
 * (state 1) or not (state 0).
 */
public class SectionTab {

    private String title;
    private int section;
    private int state;

    public SectionTab(String title, int section, int state) {
        this.title = title;
        this.section = section;
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public int getSection() {
        return section;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

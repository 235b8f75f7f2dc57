/*
 * Stands in for baoyz's SwipeMenuCreator (com.baoyz.swipemenulistview), which no registry serves.
 * Written from the app's use: a method reference that fills a row's menu.
 */
package com.baoyz.swipemenulistview;

/**
 * Fills the swipe menu of a list row with its items.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

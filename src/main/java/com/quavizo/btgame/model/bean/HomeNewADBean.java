package com.quavizo.btgame.model.bean;

/**
 * 首页弹窗广告, in a test (ceshi) and a live (zhengshi) version.
 */
public class HomeNewADBean {

    private HomeAdBean ceshi;
    private HomeAdBean zhengshi;

    public HomeAdBean getCeshi() {
        return ceshi;
    }

    public HomeAdBean getZhengshi() {
        return zhengshi;
    }
}

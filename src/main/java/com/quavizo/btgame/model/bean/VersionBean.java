package com.quavizo.btgame.model.bean;

/**
 * 最新版本: vercode is compared with the installed version code; isforce 1 makes the update
 * mandatory; appdir is the apk download address.
 */
public class VersionBean {

    private int vercode;
    private int isforce;
    private String appdir;
    private String updateContent;

    public int getVercode() {
        return vercode;
    }

    public int getIsforce() {
        return isforce;
    }

    public String getAppdir() {
        return appdir;
    }

    public String getUpdateContent() {
        return updateContent;
    }
}

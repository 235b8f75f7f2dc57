/*
 * Holds one game entry: its names, icon, descriptions, platform values, discount and size strings,
 * download link, three screenshot fields and a card list. It also holds fields for a single
 * transaction: id, uid, time stamp, discount and begin time. Every value except cardlist and
 * platIds is a String, so any number or time parsing is left to the caller. The only logic is
 * platIdContains, which checks a platform id against the fixed platIds array.
 */
package com.quavizo.btgame.model.bean;

import android.text.TextUtils;

import java.util.List;

public class CpsGameInfoBean {

    private String gameid;
    private String gamename;
    private String gameicon;

    private String is_first;

    private String is_hot;

    private String gamedes;
    /**
     * Discount values are kept as text, so comparing or computing with them needs parsing first.
     */
    private String a_min_discount;
    private String i_min_discount;

    /**
     * Size values are kept as text and are returned by the getters as stored.
     */
    private String a_size;
    private String i_size;

    private String gameintro;

    private String genre_name;
    private String cid;

    private String f_pay_discount;
    private String fsize;

    /**
     * Kept as a String, so checks against it compare text.
     */
    private String client_type;//游戏的客户端类型

    private String plat_name;
    private String plat_color;

    private String n_pay_discount;

    private String demarcation;
    private String de_discount;

    private String download_url;
    private String plat_id;
    private String plat_currency;

    /**
     * Three separate screenshot fields rather than a list, each with its own getter and setter.
     */
    private String gameshoot1;
    private String gameshoot2;
    private String gameshoot3;

    /**
     * getCardlist returns this same list object, so changes a caller makes to it show up here.
     */
    private List<CpsCardInfoBean> cardlist;

    /**
     * Fixed set of six platform ids that platIdContains matches against. No setter is declared,
     * and it is not linked to plat_id; callers pass the id they want tested.
     */
    private String[] platIds = {"1","5","14","8","9","15"};

    /*** 交易号 */
    private String id;

    /*** 账号 */
    private String uid;

    /*** 时间戳 */
    private String lastudtime;

    /*** 游戏优惠折扣 */
    private String discount;

    /*** 选择区服发出时间 */
    private  String begintime;

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getGameicon() {
        return gameicon;
    }

    public void setGameicon(String gameicon) {
        this.gameicon = gameicon;
    }

    public String getIs_first() {
        return is_first;
    }

    public void setIs_first(String is_first) {
        this.is_first = is_first;
    }

    public String getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }

    public String getGamedes() {
        return gamedes;
    }

    public void setGamedes(String gamedes) {
        this.gamedes = gamedes;
    }

    public String getA_min_discount() {
        return a_min_discount;
    }

    public void setA_min_discount(String a_min_discount) {
        this.a_min_discount = a_min_discount;
    }

    public String getI_min_discount() {
        return i_min_discount;
    }

    public void setI_min_discount(String i_min_discount) {
        this.i_min_discount = i_min_discount;
    }

    public String getA_size() {
        return a_size;
    }

    public void setA_size(String a_size) {
        this.a_size = a_size;
    }

    public String getI_size() {
        return i_size;
    }

    public void setI_size(String i_size) {
        this.i_size = i_size;
    }

    public String getGameintro() {
        return gameintro;
    }

    public void setGameintro(String gameintro) {
        this.gameintro = gameintro;
    }

    public String getGenre_name() {
        return genre_name;
    }

    public void setGenre_name(String genre_name) {
        this.genre_name = genre_name;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getF_pay_discount() {
        return f_pay_discount;
    }

    public void setF_pay_discount(String f_pay_discount) {
        this.f_pay_discount = f_pay_discount;
    }

    public String getFsize() {
        return fsize;
    }

    public void setFsize(String fsize) {
        this.fsize = fsize;
    }

    public String getClient_type() {
        return client_type;
    }

    public void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    public String getPlat_name() {
        return plat_name;
    }

    public void setPlat_name(String plat_name) {
        this.plat_name = plat_name;
    }

    public String getPlat_color() {
        return plat_color;
    }

    public void setPlat_color(String plat_color) {
        this.plat_color = plat_color;
    }

    public String getN_pay_discount() {
        return n_pay_discount;
    }

    public void setN_pay_discount(String n_pay_discount) {
        this.n_pay_discount = n_pay_discount;
    }

    public String getDemarcation() {
        return demarcation;
    }

    public void setDemarcation(String demarcation) {
        this.demarcation = demarcation;
    }

    public String getDe_discount() {
        return de_discount;
    }

    public void setDe_discount(String de_discount) {
        this.de_discount = de_discount;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getPlat_id() {
        return plat_id;
    }

    public void setPlat_id(String plat_id) {
        this.plat_id = plat_id;
    }

    public String getPlat_currency() {
        return plat_currency;
    }

    public void setPlat_currency(String plat_currency) {
        this.plat_currency = plat_currency;
    }

    public String getGameshoot1() {
        return gameshoot1;
    }

    public void setGameshoot1(String gameshoot1) {
        this.gameshoot1 = gameshoot1;
    }

    public String getGameshoot2() {
        return gameshoot2;
    }

    public void setGameshoot2(String gameshoot2) {
        this.gameshoot2 = gameshoot2;
    }

    public String getGameshoot3() {
        return gameshoot3;
    }

    public void setGameshoot3(String gameshoot3) {
        this.gameshoot3 = gameshoot3;
    }

    public List<CpsCardInfoBean> getCardlist() {
        return cardlist;
    }

    public void setCardlist(List<CpsCardInfoBean> cardlist) {
        this.cardlist = cardlist;
    }

    /**
     * Exact, case-sensitive match against each entry in platIds. Example: "5" returns true, while
     * "05", " 5", null and "" return false. Null or empty input returns false without scanning.
     */
    public boolean platIdContains(String mPlatId) {
        boolean isContains = false;
        if (platIds != null && !TextUtils.isEmpty(mPlatId)) {
            for (int i = 0; i < platIds.length; i++) {
                if (mPlatId.equals(platIds[i])) {
                    isContains = true;
                    // Stops at the first match, so a repeated entry in platIds would not change
                    // the result.
                    break;
                }
            }
        }
        return isContains;
    }

    /**
     * begintime, like lastudtime, is a raw string; no format is checked or converted here.
     */
    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    /**
     * This discount is separate from the per-platform discount fields above; each has its own
     * getter.
     */
    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLastudtime() {
        return lastudtime;
    }

    public void setLastudtime(String lastudtime) {
        this.lastudtime = lastudtime;
    }
}

/*
 * Holds the data for a game home page as lists of GameInfoBean, SliderInfoBean, IndexAdBean,
 * RollDataBean and TemporaryBean entries, plus three int fields, each with a plain getter and
 * setter. No method checks or copies anything. A setter stores the caller's list reference and the
 * getter hands that same reference back, so a caller that changes a returned list changes this
 * object's state. Every list stays null and every int stays 0 until its setter runs, so readers
 * must check for null before iterating.
 */
package com.quavizo.btgame.model.bean.innerbean;

import com.quavizo.btgame.model.bean.GameInfoBean;
import com.quavizo.btgame.model.bean.IndexAdBean;
import com.quavizo.btgame.model.bean.RollDataBean;
import com.quavizo.btgame.model.bean.SliderInfoBean;

import java.util.List;

/**
 * 游戏首页数据
 */
public class HomeGameIndexBean {

    /**
     * Kept separately from fuli_list, and nothing here keeps it equal to fuli_list.size(), so the
     * two values can disagree.
     */
    private int fuli_count;
    private List<SliderInfoBean> lunbotu;               //  轮播图

    private List<GameInfoBean> remen;                        //   热门游戏
    private List<GameInfoBean> gamelist;                     //   全部游戏
    private List<GameInfoBean> xinshangjia;                  //   新游首发
    private List<GameInfoBean> jingpin;                      //   精品推荐
    private List<GameInfoBean> meizhouremen;                 //   每周热门
    private List<GameInfoBean> gengduoyouxi;                 //   更多游戏
    private List<GameInfoBean> paihangbang;                  //   排行榜

    /**
     * TemporaryBean has no import, so it must be in this same innerbean package.
     */
    private List<TemporaryBean> fuli_list;                   //  福利列表
    private List<GameInfoBean> zuixinshangjia;               //   最新上架
    private List<GameInfoBean> game_history;                 //   游戏历史
    /**
     * Both ad lists use IndexAdBean elements, so only the field that holds an entry tells the two
     * kinds apart.
     */
    private List<IndexAdBean> gonggaokuaibao;                //   公告快报
    private List<IndexAdBean> chapingguanggao;               //   插屏广告
    private List<RollDataBean> tixiangundong;                //   滚动消息

    //H5最大推荐游戏id号
    private int h5_max_gameid;

    //折扣游戏最大推荐id号
    private int zk_max_gameid;

    /**
     * Reads 0 when never set, so a reader cannot tell "not provided" from an id of 0.
     */
    public int getH5_max_gameid() {
        return h5_max_gameid;
    }

    public void setH5_max_gameid(int h5_max_gameid) {
        this.h5_max_gameid = h5_max_gameid;
    }

    public int getZk_max_gameid() {
        return zk_max_gameid;
    }

    public void setZk_max_gameid(int zk_max_gameid) {
        this.zk_max_gameid = zk_max_gameid;
    }

    public List<GameInfoBean> getXinshangjia() {
        return xinshangjia;
    }

    public void setXinshangjia(List<GameInfoBean> xinshangjia) {
        this.xinshangjia = xinshangjia;
    }

    public List<GameInfoBean> getRemen() {
        return remen;
    }

    public void setRemen(List<GameInfoBean> remen) {
        this.remen = remen;
    }

    public List<GameInfoBean> getPaihangbang() {
        return paihangbang;
    }

    public void setPaihangbang(List<GameInfoBean> paihangbang) {
        this.paihangbang = paihangbang;
    }

    public List<IndexAdBean> getGonggaokuaibao() {
        return gonggaokuaibao;
    }

    public void setGonggaokuaibao(List<IndexAdBean> gonggaokuaibao) {
        this.gonggaokuaibao = gonggaokuaibao;
    }

    public List<IndexAdBean> getChapingguanggao() {
        return chapingguanggao;
    }

    public void setChapingguanggao(List<IndexAdBean> chapingguanggao) {
        this.chapingguanggao = chapingguanggao;
    }

    public List<RollDataBean> getTixiangundong() {
        return tixiangundong;
    }

    public void setTixiangundong(List<RollDataBean> tixiangundong) {
        this.tixiangundong = tixiangundong;
    }

    public List<GameInfoBean> getJingpin() {
        return jingpin;
    }

    public void setJingpin(List<GameInfoBean> jingpin) {
        this.jingpin = jingpin;
    }

    public List<GameInfoBean> getZuixinshangjia() {
        return zuixinshangjia;
    }

    public void setZuixinshangjia(List<GameInfoBean> zuixinshangjia) {
        this.zuixinshangjia = zuixinshangjia;
    }

    public List<GameInfoBean> getMeizhouremen() {
        return meizhouremen;
    }

    public void setMeizhouremen(List<GameInfoBean> meizhouremen) {
        this.meizhouremen = meizhouremen;
    }

    public List<SliderInfoBean> getLunbotu() {
        return lunbotu;
    }

    public void setLunbotu(List<SliderInfoBean> lunbotu) {
        this.lunbotu = lunbotu;
    }

    public List<GameInfoBean> getGengduoyouxi() {
        return gengduoyouxi;
    }

    public void setGengduoyouxi(List<GameInfoBean> gengduoyouxi) {
        this.gengduoyouxi = gengduoyouxi;
    }

    public List<TemporaryBean> getFuli_list() {
        return fuli_list;
    }

    public void setFuli_list(List<TemporaryBean> fuli_list) {
        this.fuli_list = fuli_list;
    }

    public List<GameInfoBean> getGamelist() {
        return gamelist;
    }

    /**
     * Stores the given reference as is, null included, and replaces any earlier list; the other
     * setters behave the same way.
     */
    public void setGamelist(List<GameInfoBean> gamelist) {
        this.gamelist = gamelist;

    }

    public int getFuli_count() {
        return fuli_count;
    }

    public void setFuli_count(int fuli_count) {
        this.fuli_count = fuli_count;
    }

    public List<GameInfoBean> getGame_history() {
        return game_history;
    }

    public void setGame_history(List<GameInfoBean> game_history) {
        this.game_history = game_history;
    }

}

/*
 * Holds one message record as a DbBean, with text, timing, read and navigation values, related
 * ids, and a free-form JSON string of extra data. getExtendsInfo turns that string into the nested
 * ExtendsInfoBean with Gson each time it is called. Nothing is cached, so a later setExtendsX is
 * picked up by the next call.
 */
package com.quavizo.btgame.db;

import android.text.TextUtils;

import com.google.gson.Gson;

public class MessageBean extends DbBean{

    /*** 消息id */
    private String mid;

    /*** 时间戳 */
    private long add_time;

    /*** 内容 */
    private String msg;

    /*** 标题 */
    private String title;

    /*** 是否读过 */
    private int read;

    /*** 跳转页 */
    private int page_type;

    /*** 游戏id */
    private String gameid;

    /*** 新闻id */
    private String newsid;

    private int comment_id;

    /*** 发帖验证状态 **/
    private int verify_status;

    /***  消息扩展信息**/
    private String extendsX;

    public MessageBean() {
    }

    /**
     * Leaves comment_id and verify_status at 0 and extendsX null, so those must be set separately
     * if needed.
     */
    public MessageBean(String mid, long add_time, String msg, String title, int read, int page_type, String gameid, String newsid) {
        this.mid = mid;
        this.add_time = add_time;
        this.msg = msg;
        this.title = title;
        this.read = read;
        this.page_type = page_type;
        this.gameid = gameid;
        this.newsid = newsid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getPage_type() {
        return page_type;
    }

    public void setPage_type(int page_type) {
        this.page_type = page_type;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public int getVerify_status() {
        return verify_status;
    }

    public void setVerify_status(int verify_status) {
        this.verify_status = verify_status;
    }

    public String getExtendsX(){
        return extendsX;
    }

    public void setExtendsX(String extendsX){
        this.extendsX = extendsX;
    }

    /**
     * Returns null in two cases: extendsX is null or empty, or Gson fails to parse it. The
     * exception is only printed, so callers must null-check the result.
     */
    public ExtendsInfoBean getExtendsInfo(){
        if (TextUtils.isEmpty(extendsX)){
            return null;
        }else {
            ExtendsInfoBean extendsInfoBean=null;
            try {
                // Example: the string {"uid":"42"} gives a bean whose getUid returns "42". JSON
                // without a uid key leaves uid null.
                extendsInfoBean = new Gson().fromJson(extendsX,ExtendsInfoBean.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            return extendsInfoBean;
        }
    }

    /**
     * Declared non-static and package-private, so each instance belongs to an enclosing
     * MessageBean.
     */
    class ExtendsInfoBean{
        private String  uid;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    @Override
    public String toString() {
        // Prints extendsX as its raw JSON string, not the parsed bean.
        return "MessageBean{" +
                "mid='" + mid + '\'' +
                ", add_time=" + add_time +
                ", msg='" + msg + '\'' +
                ", title='" + title + '\'' +
                ", read=" + read +
                ", page_type=" + page_type +
                ", gameid='" + gameid + '\'' +
                ", newsid='" + newsid + '\'' +
                ", comment_id=" + comment_id +
                ", verify_status=" + verify_status +
                ", extendsX='" + extendsX + '\'' +
                '}';
    }
}

package com.quavizo.btgame.model;

/**
 * Envelope of every server answer: {"state": ..., "msg": "...", "data": ...}.
 * A state of "ok" means the request succeeded; data then holds the payload.
 */
public class BaseBean<T> {

    private String state;
    private String msg;
    private T data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * True when the server answered with state "ok".
     */
    public boolean isStateOK() {
        return "ok".equals(state);
    }
}

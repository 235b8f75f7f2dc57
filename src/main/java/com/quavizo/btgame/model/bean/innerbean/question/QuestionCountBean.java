package com.quavizo.btgame.model.bean.innerbean.question;

/**
 * Count of new answers to the user's questions.
 */
public class QuestionCountBean {

    /** Value to send with the next count request. */
    private int request_time;
    private int total_count;

    public int getRequest_time() {
        return request_time;
    }

    public int getTotal_count() {
        return total_count;
    }
}

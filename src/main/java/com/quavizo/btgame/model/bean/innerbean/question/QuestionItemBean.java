package com.quavizo.btgame.model.bean.innerbean.question;

/**
 * One question in a question list (GameQuestionAnswerFragment, UserQuestionFragment): qid opens
 * it in QuestionAnswerInfoFragment. a_count is the number of answers; gamename is the game asked
 * about.
 */
public class QuestionItemBean {

    private String qid;
    private String gamename;
    private String content;
    private int a_count;

    public String getQid() {
        return qid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getContent() {
        return content;
    }

    public int getA_count() {
        return a_count;
    }
}

/*
 * Holds one question page as four parts that are read together: gameinfo for the game, userinfo
 * for the asker, question_info for the text and counts, and answer_list for the answers. Each
 * answer carries its own author fields. can_answer sits at the top as a plain int flag. Every
 * class here has only getters, plus setStatus-free fields, so nothing is changed after the bean is
 * filled.
 */
package com.quavizo.btgame.model.bean.innerbean.question;

import java.util.List;

/**
 * A question with its game, asker and answers.
 */
public class QuestionDetailBean {

    /** 1 when the user may answer. */
    private int can_answer;
    /**
     * An object field that is never filled stays null, as does answer_list. Reading through it
     * without a check then throws NullPointerException.
     */
    private GameinfoBean gameinfo;
    /** The asker. */
    private UserinfoBean userinfo;
    private QuestionInfoBean question_info;
    private List<AnswerListBean> answer_list;

    public int getCan_answer() {
        return can_answer;
    }

    public GameinfoBean getGameinfo() {
        return gameinfo;
    }

    public UserinfoBean getUserinfo() {
        return userinfo;
    }

    public QuestionInfoBean getQuestion_info() {
        return question_info;
    }

    public List<AnswerListBean> getAnswer_list() {
        return answer_list;
    }

    /**
     * The game the question is about.
     */
    public static class GameinfoBean {

        private String gameid;
        private String game_type;
        private String gamename;
        private String gameicon;
        /**
         * An int count kept on the game, separate from a_count in QuestionInfoBean, which counts
         * the answers of this one question.
         */
        private int question_count;

        public String getGameid() {
            return gameid;
        }

        public String getGame_type() {
            return game_type;
        }

        public String getGamename() {
            return gamename;
        }

        public String getGameicon() {
            return gameicon;
        }

        public int getQuestion_count() {
            return question_count;
        }
    }

    /**
     * The user who asked.
     */
    public static class UserinfoBean {

        private String uid;
        private String user_nickname;
        private String user_icon;
        /**
         * These are the same five level ints, in the same order, as on each AnswerListBean, so the
         * asker and the answerers can be read the same way.
         */
        private int user_level;
        private int pay_level;
        private int comment_level;
        private int sign_level;
        private int answer_level;

        public String getUid() {
            return uid;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public int getUser_level() {
            return user_level;
        }

        public int getPay_level() {
            return pay_level;
        }

        public int getComment_level() {
            return comment_level;
        }

        public int getSign_level() {
            return sign_level;
        }

        public int getAnswer_level() {
            return answer_level;
        }
    }

    /**
     * The question itself.
     */
    public static class QuestionInfoBean {

        private String content;
        /** Number of answers. */
        private int a_count;
        /** Time in seconds. */
        private long last_answer_time;

        public String getContent() {
            return content;
        }

        /**
         * a_count is the count as sent and is a separate field from answer_list. It need not equal
         * the list's size.
         */
        public int getA_count() {
            return a_count;
        }

        public long getLast_answer_time() {
            return last_answer_time;
        }
    }

    /**
     * One answer and its author.
     */
    public static class AnswerListBean {

        private String uid;
        private String user_nickname;
        private String user_icon;
        private int user_level;
        private int pay_level;
        private int comment_level;
        private int sign_level;
        private int answer_level;
        /**
         * The answer text. Its author's fields sit beside it in the same object, whereas the
         * question's asker is in the separate userinfo.
         */
        private String content;
        /** Time in seconds. */
        private long add_time;
        /** Points the answer earned. */
        private int reward_intergral;

        public String getUid() {
            return uid;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public int getUser_level() {
            return user_level;
        }

        public int getPay_level() {
            return pay_level;
        }

        public int getComment_level() {
            return comment_level;
        }

        public int getSign_level() {
            return sign_level;
        }

        public int getAnswer_level() {
            return answer_level;
        }

        public String getContent() {
            return content;
        }

        /**
         * Seconds, not milliseconds. Multiply by 1000 before passing it to java.util.Date, so
         * 1700000000 becomes 1700000000000 ms.
         */
        public long getAdd_time() {
            return add_time;
        }

        public int getReward_intergral() {
            return reward_intergral;
        }
    }
}

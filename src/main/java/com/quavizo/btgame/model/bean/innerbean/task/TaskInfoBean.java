/*
 * Carries one task as a task list shows it: name, icon, description, progress, reward and state,
 * plus the game it points to and its timing. All fields come from parsed data and are only read
 * through getters.
 */
package com.quavizo.btgame.model.bean.innerbean.task;

/**
 * One task of a task list.
 */
public class TaskInfoBean {

    private int tid;
    private int task_type;
    private String task_name;
    private String task_icon;
    private String description;
    /**
     * Progress reads as finished_count out of task_count. For example 2 and 5 show 2 of 5, and
     * nothing here keeps finished_count at or below task_count.
     */
    private int finished_count;
    private int task_count;
    private int reward_intergral;
    /** -1 not taken, 0 in progress, 1 claimable, 10 done. */
    private int status;
    private String gameid;
    private String game_type;
    /** End time in seconds. */
    private long endtime;
    /** Seconds left. */
    private long count_down;

    public int getTid() {
        return tid;
    }

    public int getTask_type() {
        return task_type;
    }

    public String getTask_name() {
        return task_name;
    }

    public String getTask_icon() {
        return task_icon;
    }

    public String getDescription() {
        return description;
    }

    public int getFinished_count() {
        return finished_count;
    }

    public int getTask_count() {
        return task_count;
    }

    public int getReward_intergral() {
        return reward_intergral;
    }

    public int getStatus() {
        return status;
    }

    public String getGameid() {
        return gameid;
    }

    public String getGame_type() {
        return game_type;
    }

    /**
     * endtime is a point in time and count_down is a span, both in seconds; nothing here keeps the
     * two in step.
     */
    public long getEndtime() {
        return endtime;
    }

    public long getCount_down() {
        return count_down;
    }
}

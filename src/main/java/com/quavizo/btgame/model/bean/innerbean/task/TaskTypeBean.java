package com.quavizo.btgame.model.bean.innerbean.task;

import java.util.List;

/**
 * A task list with the user's points.
 */
public class TaskTypeBean {

    private int intergral;
    private List<TaskInfoBean> list;

    public int getIntergral() {
        return intergral;
    }

    public List<TaskInfoBean> getList() {
        return list;
    }
}

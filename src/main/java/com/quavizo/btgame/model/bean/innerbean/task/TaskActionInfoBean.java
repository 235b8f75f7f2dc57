/*
 * Holds what one task's tip dialog shows and what its buttons do, filled either from parsed JSON
 * or through the setters. isShowDialog decides between showing the dialog and running
 * action_without_dialog straight away. The two button texts pair with their action codes by
 * number, and taskInfoBean links the dialog back to the task it was opened for.
 */
package com.quavizo.btgame.model.bean.innerbean.task;

/**
 * Tip dialog of a task: read from assets json/task_tips_list.json or built by the screen.
 */
public class TaskActionInfoBean {

    /**
     * tid and action_without_dialog have getters but no setters, so only parsed data can fill
     * them; everything else a screen may overwrite.
     */
    private int tid;
    private int task_type;
    private String taskTipTitle;
    private String taskTipProcess;
    /** 1 shows the dialog; otherwise action_without_dialog runs. */
    public int isShowDialog;
    private int action_without_dialog;
    /**
     * Each button text goes with the action code of the same number: btnTxt1 with btnTxt1Action,
     * btnTxt2 with btnTxt2Action. The codes are plain ints, and this class gives them no meaning
     * of its own.
     */
    private String btnTxt1;
    private int btnTxt1Action;
    private String btnTxt2;
    private int btnTxt2Action;
    /** Task the dialog was opened for. */
    private TaskInfoBean taskInfoBean;

    public int getTid() {
        return tid;
    }

    public int getTask_type() {
        return task_type;
    }

    public void setTask_type(int task_type) {
        this.task_type = task_type;
    }

    public String getTaskTipTitle() {
        return taskTipTitle;
    }

    public void setTaskTipTitle(String taskTipTitle) {
        this.taskTipTitle = taskTipTitle;
    }

    public String getTaskTipProcess() {
        return taskTipProcess;
    }

    public void setTaskTipProcess(String taskTipProcess) {
        this.taskTipProcess = taskTipProcess;
    }

    /**
     * The field is public, so code can also read or write it directly, past this getter and
     * setter.
     */
    public int getIsShowDialog() {
        return isShowDialog;
    }

    public void setIsShowDialog(int isShowDialog) {
        this.isShowDialog = isShowDialog;
    }

    public int getAction_without_dialog() {
        return action_without_dialog;
    }

    public String getBtnTxt1() {
        return btnTxt1;
    }

    public void setBtnTxt1(String btnTxt1) {
        this.btnTxt1 = btnTxt1;
    }

    public int getBtnTxt1Action() {
        return btnTxt1Action;
    }

    public void setBtnTxt1Action(int btnTxt1Action) {
        this.btnTxt1Action = btnTxt1Action;
    }

    public String getBtnTxt2() {
        return btnTxt2;
    }

    public void setBtnTxt2(String btnTxt2) {
        this.btnTxt2 = btnTxt2;
    }

    public int getBtnTxt2Action() {
        return btnTxt2Action;
    }

    public void setBtnTxt2Action(int btnTxt2Action) {
        this.btnTxt2Action = btnTxt2Action;
    }

    public TaskInfoBean getTaskInfoBean() {
        return taskInfoBean;
    }

    /**
     * Stores the caller's own object, not a copy, so later changes to that task show through this
     * reference.
     */
    public void setTaskInfoBean(TaskInfoBean taskInfoBean) {
        this.taskInfoBean = taskInfoBean;
    }
}

// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavizo.btgame.network.ApiUrls;

/**
 * The task centre: the user's tasks by kind (task_type 1 new-user, 2 daily, 3 achievement, 4
 * time-limited), daily sign-in, progress reports, and claiming points.
 * <p>
 * A task counts the user's actions of its "tag" (sign, share, comment, answer, bind_mobile, or
 * whatever completeTask reports); at task_count of them its points may be claimed. Daily tasks
 * count again every day; time-limited tasks count only once taken.
 */
class TaskHandler implements Handler {

    private final Store store;

    TaskHandler(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String endpoint, Request r) {
        JsonObject user;
        switch (endpoint) {
            case ApiUrls.GET_TASK_CENTER: {
                user = r.requireUser();
                JsonObject data = new JsonObject();
                data.addProperty("receive_intergral", store.unclaimedIntegral(user));
                data.addProperty("user_level", Store.num(user, "user_level"));
                data.addProperty("intergral_ranking", store.rank(user, "got_intergral"));
                data.addProperty("sign_flag", signedToday(user) ? 0 : 1);
                data.addProperty("dt_flag", allDone(user, 2) ? 0 : 1);
                data.addProperty("nt_flag", allDone(user, 1) ? 0 : 1);
                return data;
            }
            case ApiUrls.GET_TASK_NEW_DATA:
                return tasks(r.requireUser(), 1);
            case ApiUrls.GET_TASK_DAILY_DATA:
                return tasks(r.requireUser(), 2);
            case ApiUrls.GET_TASK_ACHIEVEMENT_DATA:
                return tasks(r.requireUser(), 3);
            case ApiUrls.GET_TIME_LIMIT_TASK_LIST:
                return tasks(r.requireUser(), 4);
            case ApiUrls.COMPLETE_TASK: {
                user = r.requireUser();
                String tag = r.need("task_tag", "未知任务");
                if ("sign".equals(tag)) {
                    if (signedToday(user)) {
                        throw Refusal.err("今日已签到");
                    }
                    user.addProperty("last_sign_day", Store.today());
                    user.addProperty("signed_days", Store.num(user, "signed_days") + 1);
                }
                store.progressTasks(user, tag);
                return null;
            }
            case ApiUrls.GET_TASK_REWARD: {
                user = r.requireUser();
                JsonObject task = task(r.get("tid"));
                int status = store.taskStatus(task, user);
                if (status == Store.TASK_CLAIMED) {
                    throw Refusal.err("奖励已领取");
                }
                if (status != Store.TASK_CLAIMABLE) {
                    throw Refusal.err("任务尚未完成");
                }
                store.claimTask(task, user);
                return store.taskView(task, user);
            }
            case ApiUrls.RECEIVE_TIME_LIMIT_TASK: {
                user = r.requireUser();
                JsonObject task = task(r.get("tid"));
                switch (store.taskStatus(task, user)) {
                    case Store.TASK_NOT_TAKEN:
                        store.takeTask(task, user);
                        return null;
                    case Store.TASK_CLAIMABLE:
                        store.claimTask(task, user);
                        return null;
                    case Store.TASK_CLAIMED:
                        throw Refusal.err("奖励已领取");
                    default:
                        throw Refusal.err("任务进行中");
                }
            }
            default:
                return NOT_MINE;
        }
    }

    private JsonObject task(String tid) {
        JsonObject task = Store.find(store.list("tasks"), "tid", tid);
        if (task == null) {
            throw Refusal.err("任务不存在");
        }
        return task;
    }

    private static boolean signedToday(JsonObject user) {
        return Store.today().equals(Store.str(user, "last_sign_day"));
    }

    /** True when every task of the kind is done (claimable or claimed). */
    private boolean allDone(JsonObject user, int taskType) {
        for (JsonObject task : Store.objects(store.list("tasks"))) {
            if (Store.num(task, "task_type") == taskType) {
                int status = store.taskStatus(task, user);
                if (status != Store.TASK_CLAIMABLE && status != Store.TASK_CLAIMED) {
                    return false;
                }
            }
        }
        return true;
    }

    /** TaskTypeBean: the user's points and the tasks of one kind. */
    private JsonObject tasks(JsonObject user, int taskType) {
        JsonArray list = new JsonArray();
        for (JsonObject task : Store.objects(store.list("tasks"))) {
            if (Store.num(task, "task_type") == taskType) {
                list.add(store.taskView(task, user));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("intergral", Store.num(user, "intergral"));
        data.add("list", list);
        return data;
    }
}

// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavizo.btgame.network.ApiUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Customer service, feedback and questions: FAQ, feedback, rating the service staff, the VIP
 * service, and a question with its answers.
 */
class ServiceHandler implements Handler {

    private static final String[] LEVEL_KEYS = {"uid", "user_nickname", "user_icon",
            "user_level", "pay_level", "comment_level", "sign_level", "answer_level"};

    private final Store store;

    ServiceHandler(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String endpoint, Request r) {
        JsonObject user;
        switch (endpoint) {
            case ApiUrls.GET_FAQ_LIST:
                return store.list("faqs");
            case ApiUrls.GET_FEEDBACK_TYPES: {
                JsonArray types = new JsonArray();
                for (JsonObject type : Store.objects(store.list("feedback_types"))) {
                    // count: the user's feedback of the type that the store marks adopted
                    int count = 0;
                    if (r.user != null) {
                        for (JsonObject feedback : Store.objects(Store.sub(r.user, "feedbacks"))) {
                            if (Store.str(type, "id").equals(Store.str(feedback, "cate_id"))
                                    && Store.flag(feedback, "adopted")) {
                                count++;
                            }
                        }
                    }
                    JsonObject item = Store.pick(type, "id", "name");
                    item.addProperty("count", count);
                    types.add(item);
                }
                return types;
            }
            case ApiUrls.SEND_FEEDBACK: {
                user = r.requireUser();
                JsonObject feedback = new JsonObject();
                feedback.addProperty("content", r.need("content", "请输入反馈内容"));
                feedback.addProperty("contact", r.has("contact") ? r.get("contact") : "");
                feedback.addProperty("cate_id", r.has("cate_id") ? r.get("cate_id") : "");
                feedback.addProperty("add_time", Store.now());
                Store.sub(user, "feedbacks").add(feedback);
                return null;
            }
            case ApiUrls.GET_GRADE_KEFU_LIST: {
                JsonArray list = new JsonArray();
                for (JsonObject agent : Store.objects(store.list("kefu_agents"))) {
                    JsonObject item = Store.pick(agent, "kid", "kf_name");
                    item.addProperty("is_opinion", r.user != null && Store.find(
                            Store.sub(r.user, "kefu_grades"), "kid",
                            Store.str(agent, "kid")) != null ? 1 : 0);
                    list.add(item);
                }
                return list;
            }
            case ApiUrls.GRADE_KEFU: {
                user = r.requireUser();
                if (Store.find(store.list("kefu_agents"), "kid", r.get("kid")) == null) {
                    throw Refusal.err("客服不存在");
                }
                JsonArray grades = Store.sub(user, "kefu_grades");
                if (Store.find(grades, "kid", r.get("kid")) != null) {
                    throw Refusal.err("您已评价过该客服");
                }
                JsonObject grade = new JsonObject();
                grade.addProperty("kid", r.get("kid"));
                grade.addProperty("type", r.getInt("type", 1));
                grade.addProperty("opinion", r.has("opinion") ? r.get("opinion") : "");
                grade.addProperty("add_time", Store.now());
                grades.add(grade);
                return null;
            }
            case ApiUrls.GET_VIP_KEFU_INFO: {
                user = r.requireUser();
                JsonObject vip = Store.subObject(store.config(), "vip_kefu");
                boolean allFinished = true;
                for (JsonObject task : Store.objects(store.list("tasks"))) {
                    if (Store.num(task, "task_type") == 1) {
                        int status = store.taskStatus(task, user);
                        allFinished &= status == Store.TASK_CLAIMABLE
                                || status == Store.TASK_CLAIMED;
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("level", user.has("vip_service") ? 2 : 1);
                data.addProperty("vip_qq", Store.str(vip, "vip_qq"));
                data.addProperty("vip_qq_url", Store.str(vip, "vip_qq_url"));
                data.addProperty("allTaskFinished", allFinished);
                return data;
            }
            case ApiUrls.UPGRADE_VIP_SERVICE: {
                user = r.requireUser();
                if (!r.has("qq") && !r.has("weixin")) {
                    throw Refusal.err("请填写QQ号或微信号");
                }
                JsonObject service = new JsonObject();
                service.addProperty("qq", r.has("qq") ? r.get("qq") : "");
                service.addProperty("weixin", r.has("weixin") ? r.get("weixin") : "");
                user.add("vip_service", service);
                return null;
            }
            case ApiUrls.GET_QUESTION_DETAIL: {
                JsonObject question = question(r.get("qid"));
                JsonObject game = store.game(Store.str(question, "gameid"));
                JsonObject gameInfo = Store.pick(game, "gameid", "game_type", "gamename",
                        "gameicon");
                gameInfo.addProperty("question_count",
                        store.questions(Store.str(game, "gameid"), null).size());
                List<JsonObject> answers = answers(question);
                JsonObject info = new JsonObject();
                info.addProperty("content", Store.str(question, "content"));
                info.addProperty("a_count", answers.size());
                info.addProperty("last_answer_time",
                        answers.isEmpty() ? 0 : Store.num(answers.get(0), "add_time"));
                JsonObject data = new JsonObject();
                // 1 may answer, -2 has answered already, 0 not signed in
                data.addProperty("can_answer", r.user == null ? 0
                        : Store.find(Store.sub(question, "answers"), "uid",
                        Store.str(r.user, "uid")) != null ? -2 : 1);
                data.add("gameinfo", gameInfo);
                data.add("userinfo", Store.pick(
                        orEmpty(store.userById(Store.str(question, "uid"))), LEVEL_KEYS));
                data.add("question_info", info);
                data.add("answer_list", Store.page(answerViews(answers), r, 10));
                return data;
            }
            case ApiUrls.GET_QUESTION_ANSWER_LIST:
                return Store.page(answerViews(answers(question(r.get("qid")))), r, 10);
            case ApiUrls.SUBMIT_QUESTION_ANSWER: {
                user = r.requireUser();
                JsonObject question = question(r.get("qid"));
                JsonArray answers = Store.sub(question, "answers");
                if (Store.find(answers, "uid", Store.str(user, "uid")) != null) {
                    throw Refusal.err("你已经回答过了");
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("id", Store.nextId(answers, "id"));
                answer.addProperty("uid", Store.str(user, "uid"));
                answer.addProperty("content", r.need("content", "请输入回答内容"));
                answer.addProperty("add_time", Store.now());
                answer.addProperty("reward_intergral", 0);
                answers.add(answer);
                store.progressTasks(user, "answer");
                return null;
            }
            default:
                return NOT_MINE;
        }
    }

    private JsonObject question(String qid) {
        JsonObject question = Store.find(store.list("questions"), "qid", qid);
        if (question == null) {
            throw Refusal.err("问题不存在");
        }
        return question;
    }

    private static JsonObject orEmpty(JsonObject o) {
        return o == null ? new JsonObject() : o;
    }

    /** The question's answers, the latest first. */
    private static List<JsonObject> answers(JsonObject question) {
        List<JsonObject> answers = Store.objects(Store.sub(question, "answers"));
        Collections.sort(answers, (a, b) ->
                Long.compare(Store.num(b, "add_time"), Store.num(a, "add_time")));
        return answers;
    }

    /** Answers as QuestionDetailBean.AnswerListBean, with their authors. */
    private List<JsonElement> answerViews(List<JsonObject> answers) {
        List<JsonElement> views = new ArrayList<>();
        for (JsonObject answer : answers) {
            JsonObject view = Store.pick(orEmpty(store.userById(Store.str(answer, "uid"))),
                    LEVEL_KEYS);
            view.addProperty("uid", Store.str(answer, "uid"));
            view.addProperty("content", Store.str(answer, "content"));
            view.addProperty("add_time", Store.num(answer, "add_time"));
            view.addProperty("reward_intergral", Store.num(answer, "reward_intergral"));
            views.add(view);
        }
        return views;
    }
}

// Part of the stand-in for the app's backend (see StandInServer).
package com.quavizo.btgame.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavizo.btgame.network.ApiUrls;

/**
 * Account endpoints: login, registration, SMS codes, the user's own details and portrait, and
 * password reset.
 */
class AccountHandler implements Handler {

    private final Store store;

    AccountHandler(Store store) {
        this.store = store;
    }

    @Override
    public JsonElement handle(String endpoint, Request r) {
        JsonObject user;
        switch (endpoint) {
            case ApiUrls.LOGIN: {
                // the stored password, or (BaseActivity.refreshUserInfo) the current token
                user = store.user(r.get("username"));
                String password = r.get("password");
                if (user == null || password == null || password.isEmpty()) {
                    throw Refusal.err("用户名或密码错误");
                }
                if (password.equals(Store.str(user, "password"))) {
                    user.addProperty("token", store.randomToken());
                    user.addProperty("auth", store.randomToken());
                } else if (!password.equals(Store.str(user, "token"))) {
                    throw Refusal.err("用户名或密码错误");
                }
                return store.userInfo(user);
            }
            case ApiUrls.LOGIN_BY_AUTH: {
                user = store.user(r.get("username"));
                String auth = r.get("auth");
                if (user == null || auth == null || auth.isEmpty()
                        || !auth.equals(Store.str(user, "auth"))) {
                    throw Refusal.err("登录已失效，请重新登录");
                }
                user.addProperty("token", store.randomToken());
                return store.userInfo(user);
            }
            case ApiUrls.REGISTER: {
                String username = r.need("username", "请输入用户名");
                String password = r.need("password", "请输入密码");
                if (!password.equals(r.get("repassword"))) {
                    throw Refusal.err("两次输入的密码不一致");
                }
                if (store.user(username) != null) {
                    throw Refusal.err("用户名已存在");
                }
                user = store.newUser(username, password, "");
                if (r.has("security_password")) {
                    user.addProperty("security_password", r.get("security_password"));
                }
                return login(user);
            }
            case ApiUrls.REGISTER_BY_MOBILE: {
                String mobile = r.need("mobile", "请输入手机号");
                String password = r.need("password", "请输入密码");
                if (userByMobile(mobile) != null || store.user(mobile) != null) {
                    throw Refusal.err("该手机号已注册");
                }
                if (!store.checkCode(mobile, r.get("code"))) {
                    throw Refusal.err("验证码错误");
                }
                return login(store.newUser(mobile, password, mobile));
            }
            case ApiUrls.SEND_VERIFICATION_CODE: {
                String mobile = r.need("mobile", "请输入手机号");
                String code = store.randomCode();
                store.smsCodes.put(mobile, code);
                System.out.println("[StandInServer] SMS code for " + mobile + ": " + code);
                return null;
            }
            case ApiUrls.GET_USER_INFO:
                return store.userInfo(r.requireUser());
            case ApiUrls.MODIFY_NICK_NAME:
                user = r.requireUser();
                user.addProperty("user_nickname", r.need("nickname", "请输入昵称"));
                return store.userInfo(user);
            case ApiUrls.MODIFY_USER_INFO:
                user = r.requireUser();
                for (String key : new String[]{"paypassword", "sfzname", "sfzid"}) {
                    if (r.has(key)) {
                        user.addProperty(key, r.get(key).trim());
                    }
                }
                return null;
            case ApiUrls.CERTIFY:
                user = r.requireUser();
                user.addProperty("sfzname", r.need("sfzname", "请输入真实姓名"));
                user.addProperty("sfzid", r.need("sfzid", "请输入身份证号"));
                return null;
            case ApiUrls.CHECK_MOBILE:
                user = r.requireUser();
                if (Store.str(user, "mob").isEmpty()) {
                    throw Refusal.err("未绑定手机号");
                }
                if (!store.checkCode(Store.str(user, "mob"), r.get("code"))) {
                    throw Refusal.err("验证码错误");
                }
                return null;
            case ApiUrls.BIND_MOBILE: {
                user = r.requireUser();
                String mobile = r.need("mobile", "请输入手机号");
                JsonObject owner = userByMobile(mobile);
                if (owner != null && owner != user) {
                    throw Refusal.err("该手机号已被绑定");
                }
                if (!store.checkCode(mobile, r.get("code"))) {
                    throw Refusal.err("验证码错误");
                }
                user.addProperty("mob", mobile);
                store.progressTasks(user, "bind_mobile");
                return null;
            }
            case ApiUrls.UPLOAD: {
                user = r.requireUser();
                byte[] icon = r.files.get("upload_user_icon");
                if (!"user_modify_icon".equals(r.get("api")) || icon == null || icon.length == 0) {
                    throw Refusal.err("请选择要上传的图片");
                }
                String name = "icon_" + Store.str(user, "uid") + "_" + Store.now() + ".jpg";
                store.files.put(name, icon);
                user.addProperty("user_icon", store.baseUrl + "/files/" + name);
                return null;
            }
            case ApiUrls.RESET_PASSWORD: {
                String mobile = r.need("mobile", "请输入手机号");
                String password = r.need("password", "请输入新密码");
                user = userByMobile(mobile);
                if (user == null) {
                    throw Refusal.err("该手机号未注册");
                }
                if (!store.checkCode(mobile, r.get("code"))) {
                    throw Refusal.err("验证码错误");
                }
                user.addProperty("password", password);
                return null;
            }
            default:
                return NOT_MINE;
        }
    }

    /** Hands a new token and auth to {@code user} and answers its details. */
    private JsonObject login(JsonObject user) {
        user.addProperty("token", store.randomToken());
        user.addProperty("auth", store.randomToken());
        return store.userInfo(user);
    }

    private JsonObject userByMobile(String mobile) {
        return Store.find(store.list("users"), "mob", mobile);
    }
}

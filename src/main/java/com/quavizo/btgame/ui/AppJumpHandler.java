package com.quavizo.btgame.ui;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quavizo.btgame.base.BaseActivity;
import com.quavizo.btgame.model.bean.AppJumpInfoBean;
import com.quavizo.btgame.ui.activity.BrowserActivity;

/**
 * Follows a jump the server attaches to an app-level banner (the splash picture, the home
 * interstitial): AppJumpInfoBean. A page_type of 1 to 4 leads to the detail page of game gameid,
 * page_type being that game's type (1 BT, 2 discount, 3 H5, 4 single); otherwise the jump's url
 * opens in BrowserActivity. A jump with neither leads nowhere.
 */
public class AppJumpHandler {

    private final BaseActivity<?> activity;

    public AppJumpHandler(BaseActivity<?> activity) {
        this.activity = activity;
    }

    /** Follows a jump given as the server's JSON; text that isn't such JSON leads nowhere. */
    public void handleJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            handle(new Gson().fromJson(json, AppJumpInfoBean.class));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public void handle(AppJumpInfoBean bean) {
        if (bean == null) {
            return;
        }
        int pageType = bean.getPage_type();
        if (pageType >= 1 && pageType <= 4 && !TextUtils.isEmpty(bean.getGameid())) {
            activity.jumpToGameDetail(bean.getGameid(), String.valueOf(pageType));
        } else if (!TextUtils.isEmpty(bean.getUrl())) {
            BrowserActivity.launch(activity, bean.getUrl());
        }
    }
}

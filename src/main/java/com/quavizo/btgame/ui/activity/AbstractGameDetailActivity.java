package com.quavizo.btgame.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.base.BaseActivity;
import com.quavizo.btgame.model.BaseBean;
import com.quavizo.btgame.model.bean.CpsGameInfoBean;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail page of one CPS game, named by its cid. loadGameInfo fetches the game (with its gift
 * list) and hands it to onGameInfoLoaded, which keeps it in gameInfo.
 */
public abstract class AbstractGameDetailActivity extends BaseActivity {

    /** The CPS game's id; the subclass reads it from its Intent. */
    protected String cid;

    /** The game as last loaded, or null before that. */
    protected CpsGameInfoBean gameInfo;

    /** The game's screenshot addresses, for the picture viewer. */
    protected ArrayList<String> shootImages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onExtraInit();
    }

    /**
     * The subclass's own setup, run once the view is bound.
     */
    protected abstract void onExtraInit();

    /**
     * Fetches the game {@link #cid} names, with its gift list; on success onGameInfoLoaded gets
     * it, otherwise the server's message is shown.
     */
    protected void loadGameInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("cid", cid);
        params.put("cardlist", "1");
        ApiClient.getInstance().getGameDetail(null, params, new DataCallback() {
            @Override
            public void onData(String data) {
                Type type = new TypeToken<BaseBean<CpsGameInfoBean>>() {
                }.getType();
                BaseBean<CpsGameInfoBean> baseBean = new Gson().fromJson(data, type);
                if (baseBean != null && baseBean.isStateOK() && baseBean.getData() != null) {
                    onGameInfoLoaded(baseBean.getData());
                } else if (baseBean != null) {
                    ToastUtil.show(baseBean.getMsg());
                }
            }
        });
    }

    /**
     * Keeps the loaded game in gameInfo; the subclass shows it.
     */
    protected void onGameInfoLoaded(CpsGameInfoBean data) {
        gameInfo = data;
    }
}

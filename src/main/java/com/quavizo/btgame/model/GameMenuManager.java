package com.quavizo.btgame.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavizo.btgame.AppApplication;
import com.quavizo.btgame.model.bean.GameMenuBean;

import java.util.Observable;

/**
 * Holds the game menu settings (HideInfoBean.getMenu_data()). The last menu is kept in
 * SharedPreferences, so a start that skips the menu request still has it. Setting a menu
 * notifies the observers with MENU_CHANGED.
 */
public class GameMenuManager extends Observable {

    /** Observer argument sent when the menu changed: screens re-apply their tabs and hidden parts. */
    public static final int MENU_CHANGED = 0x1111;

    private static final String PREFS_NAME = "BTGame_GameMenu";
    private static final String KEY_MENU = "menu_data";

    private static GameMenuManager instance;

    private GameMenuBean gameMenuBean;

    private GameMenuManager() {
        String json = getPreferences().getString(KEY_MENU, null);
        if (!TextUtils.isEmpty(json)) {
            gameMenuBean = new Gson().fromJson(json, GameMenuBean.class);
        }
    }

    public static synchronized GameMenuManager getInstance() {
        if (instance == null) {
            instance = new GameMenuManager();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return AppApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The menu last set, or null when none was ever received.
     */
    public GameMenuBean getGameMenuBean() {
        return gameMenuBean;
    }

    public void setMenuData(GameMenuBean menuData) {
        this.gameMenuBean = menuData;
        SharedPreferences.Editor editor = getPreferences().edit();
        if (menuData == null) {
            editor.remove(KEY_MENU);
        } else {
            editor.putString(KEY_MENU, new Gson().toJson(menuData));
        }
        editor.apply();
        setChanged();
        notifyObservers(MENU_CHANGED);
    }
}

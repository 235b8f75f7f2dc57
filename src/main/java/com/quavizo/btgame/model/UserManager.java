package com.quavizo.btgame.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.AppApplication;
import com.quavizo.btgame.model.bean.UserInfoBean;
import com.quavizo.btgame.utils.common.SettingsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Holds the logged-in user, in memory only: after a restart SplashActivity logs in again with the
 * saved auth, and a refused auth leaves the app logged out. Observers get the new UserInfoBean
 * when a user is set and null on logout. The accounts typed at login are remembered for the login
 * screen.
 */
public class UserManager extends Observable {

    private static final String PREFS_NAME = "BTGame_UserManager";
    private static final String KEY_LAST_ACCOUNT = "last_account";
    private static final String KEY_ACCOUNT_LIST = "account_list";

    private static UserManager instance;

    private UserInfoBean userInfo;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return AppApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    /**
     * Replaces the current user and passes it to the observers.
     */
    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
        setChanged();
        notifyObservers(userInfo);
    }

    public boolean isLoggedIn() {
        return userInfo != null;
    }

    /**
     * Forgets the user, and the saved token and auth that SplashActivity logs in with again at
     * start, then tells the observers with a null argument. The remembered accounts stay.
     */
    public void logout() {
        SettingsStore settingsStore = new SettingsStore(AppApplication.getContext(), "BTGame_GeneralSettings");
        settingsStore.putString("lastToken", "");
        settingsStore.putString("lastAuth", "");
        setUserInfo(null);
    }

    /**
     * The account last typed at a successful login or registration, or null.
     */
    public String getLastAccount() {
        return getPreferences().getString(KEY_LAST_ACCOUNT, null);
    }

    /**
     * Remembers the account as the last one and puts it first in the account list.
     */
    public void saveLastAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        List<String> accounts = getAccountList();
        accounts.remove(account);
        accounts.add(0, account);
        getPreferences().edit()
                .putString(KEY_LAST_ACCOUNT, account)
                .putString(KEY_ACCOUNT_LIST, new Gson().toJson(accounts))
                .apply();
    }

    /**
     * The accounts that have logged in on this device, the most recent first.
     */
    public List<String> getAccountList() {
        String json = getPreferences().getString(KEY_ACCOUNT_LIST, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<String> accounts = new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        return accounts == null ? new ArrayList<String>() : accounts;
    }
}

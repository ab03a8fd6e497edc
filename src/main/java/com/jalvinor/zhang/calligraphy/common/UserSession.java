package com.jalvinor.zhang.calligraphy.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvinor.zhang.calligraphy.App;
import com.jalvinor.zhang.calligraphy.R;
import com.jalvinor.zhang.calligraphy.entity.event.EventBusBean;
import com.jalvinor.zhang.calligraphy.loginAndVip.model.ApiModel;
import com.jalvinor.zhang.calligraphy.loginAndVip.model.User;
import com.jalvinor.zhang.calligraphy.loginAndVip.model.UserEvent;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import rxhttp.wrapper.param.RxHttp;

/**
 * The signed-in user. Kept in memory and saved as JSON in SharedPreferences, so it survives a
 * restart. Every change posts UserEvent.
 */
public class UserSession {
    private static final String PREFS = "UserSession";
    private static final String KEY_USER = "user";
    /** EventBusBean tag for a VIP membership that has lapsed. */
    public static final int TAG_VIP_EXPIRED = 99999;

    private static final UserSession instance = new UserSession();

    private final Gson gson = new Gson();
    private User user;

    private UserSession() {
    }

    public static UserSession getInstance() {
        return instance;
    }

    public void restoreUser() {
        restoreUser(true);
    }

    /**
     * Reads the saved user. With refresh, the user is then read again from the server by logging
     * in with the saved username and md5 password; a user who was VIP and no longer is gets
     * EventBusBean(99999).
     */
    public void restoreUser(boolean refresh) {
        String json = prefs().getString(KEY_USER, null);
        user = json == null ? null : gson.fromJson(json, User.class);
        if (refresh && user != null) {
            refreshUser(user);
        }
    }

    private void refreshUser(final User saved) {
        RxHttp.postForm("api/doLoginOnNew")
            .add("appid", "YOUR_APP_ID")
            .add("username", saved.getUsername())
            .add("pwd", saved.getPassword())
            .add("loginType", saved.getLoginType())
            .add("appname", App.getInstance().getString(R.string.app_name))
            .add("packageName", App.getInstance().getPackageName())
            .asClass(ApiModel.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(model -> {
                // Only an answer for the user still signed in replaces it; a failed login keeps
                // the saved user.
                if (model.getCode() != 200 || user == null || !user.getId().equals(saved.getId())) {
                    return;
                }
                boolean wasVip = saved.isVip() == 1;
                User fresh = model.getObj();
                if (TextUtils.isEmpty(fresh.getPassword())) {
                    fresh.setPassword(saved.getPassword());
                }
                setUser(fresh);
                if (wasVip && fresh.isVip() != 1) {
                    EventBus.getDefault().post(new EventBusBean(TAG_VIP_EXPIRED));
                }
            }, Throwable::printStackTrace);
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /**
     * VIP while the server says so and the membership has not run out since.
     */
    public boolean isVip() {
        return user != null && user.isVip() == 1 && user.getVipExpireTime() > System.currentTimeMillis();
    }

    public User getUser() {
        return user;
    }

    public String getUserId() {
        return user == null ? "" : user.getId();
    }

    /**
     * Signs the user in (the password field holds the md5 password), saves it and posts
     * UserEvent.
     */
    public void setUser(User user) {
        this.user = user;
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
        EventBus.getDefault().post(new UserEvent());
    }

    /**
     * Signs out: forgets the saved user and posts UserEvent.
     */
    public void logout() {
        user = null;
        prefs().edit().remove(KEY_USER).apply();
        EventBus.getDefault().post(new UserEvent());
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

/*
 * Keeps one SharedPreferences handle for the "setting" file behind an eagerly built singleton.
 * init must run before either accessor, because until then the field is null.
 */
package net.fenrezo.shisheng.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置项（提醒、下载、登录状态）。App.onCreate 中 init 之后才能使用。
 */
public class SharedPref {
    private static final SharedPref instance = new SharedPref();
    private SharedPreferences preferences;

    public static SharedPref getInstance() {
        return instance;
    }

    // MODE_MULTI_PROCESS, like the other preferences the receiver reads
    public void init(Context context) {
        preferences = context.getSharedPreferences("setting", Context.MODE_MULTI_PROCESS);
    }

    public boolean getSharedPreferenceAsBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void setSharedPreferenceAsBoolean(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        preferences.edit().putBoolean(key, value).commit();
    }
}

/*
 * Singleton that stores strings in one private SharedPreferences file. The file is fetched from
 * App's context on every call, so reads and writes need App.onCreate to have run.
 */
package com.fentalio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentalio.hybrid.App;

/**
 * 本地数据存储
 */
public class PreferencesUtils {

    private static final String NAME = "hybrid_preferences";

    private static final PreferencesUtils sInstance = new PreferencesUtils();

    private PreferencesUtils() {
    }

    public static PreferencesUtils getInstance() {
        return sInstance;
    }

    private SharedPreferences getPreferences() {
        return App.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void commitString(String key, String value) {
        // commit writes synchronously, so the value is saved on disk when this returns.
        getPreferences().edit().putString(key, value).commit();
    }

    /**
     * 没有保存过的key返回""
     */
    public String getString(String key) {
        return getPreferences().getString(key, "");
    }
}

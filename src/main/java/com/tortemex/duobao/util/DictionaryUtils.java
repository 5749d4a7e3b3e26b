/*
 * Gives the app one shared key-value store: getInstance builds a single object, and its
 * constructor opens the preferences file and one editor into static fields. Every put goes through
 * that editor and is applied at once, and the getters without a default argument fall back to
 * false, 0 or null when the key is absent.
 */
package com.tortemex.duobao.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortemex.duobao.application.DuobaoApplication;

/**
 * Process-wide wrapper over the "com.tortemex.duobao" private preferences.
 * DuobaoApplication.getAppContext() has to return a context before the first getInstance call.
 */
public class DictionaryUtils {
    /**
     * ChannelUtil caches its channel values under the first two keys, and AccountInfo reads and
     * removes the signed-in user's JSON under UserInfo.
     */
    public static final String KEY_CHANNEL_ID = "key_channel_id";
    public static final String KEY_CHANNEL_NAME = "key_channel_name";
    public static final String KEY_VERSION_CODE = "key_version_code";
    public static final String KEY_SHORTCUT_INSTALL = "key_shortcut_install";
    public static final String UserInfo = "userinfo";
    public static final String UID = "uid";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String TOWN = "town";

    private static DictionaryUtils instance;
    private static final String preferName = "com.tortemex.duobao";
    /**
     * Static, so they outlive any instance and the constructor fills each only once.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two instances.
     */
    public static DictionaryUtils getInstance() {
        if (instance == null) {
            synchronized (DictionaryUtils.class) {
                if (instance == null) {
                    instance = new DictionaryUtils();
                }
            }
        }
        return instance;
    }

    private DictionaryUtils() {
        if (sharedPreferences == null) {
            sharedPreferences = DuobaoApplication.getAppContext().getSharedPreferences(
                    preferName, Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = sharedPreferences.edit();
        }
    }

    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    public void remove(String key) {
        editor.remove(key);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get already sees the change.
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * These defaults cannot be told apart from a stored false or 0; use contains to check whether
     * a key exists.
     */
    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return sharedPreferences.getBoolean(key, defaultVal);
    }

    public float getFloat(String key) {
        return sharedPreferences.getFloat(key, 0);
    }

    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }
}

package com.belriria.keeperclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the app (login state, device AP, dialog flags...). The name is kept from
 * the MMKV library it used to wrap; the values now live in Android's SharedPreferences, whose
 * writes are visible to every later read in the process at once, from any thread.
 * {@link #init(Context)} must run once (Application start) before {@link #get()}.
 */
public final class MMKVUtils {

    private static final String PREFS_NAME = "keeper_client";

    /**
     * Volatile lets get() on any thread see the instance set by init.
     */
    private static volatile MMKVUtils sInstance;

    private final SharedPreferences mPrefs;

    private MMKVUtils(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static void init(Context context) {
        // The application context keeps the store from holding an activity. Calling init again
        // reopens the same file, so the values stay.
        sInstance = new MMKVUtils(context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    public static MMKVUtils get() {
        // The field is read once, so the null check and the return see the same instance.
        MMKVUtils instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("MMKVUtils.init(Context) has not been called");
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply updates memory at once and writes to disk later. A process killed right after may
        // not have stored the value.
        mPrefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }
}

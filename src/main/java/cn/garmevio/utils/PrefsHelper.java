/*
 * Wraps the app's default SharedPreferences in a process-wide singleton that offers boolean reads
 * and writes and change-listener registration.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {
    private static PrefsHelper instance;
    private SharedPreferences preferences;

    private PrefsHelper(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Creation is double-checked, and only the first caller's context is used; contexts passed in
     * later calls are ignored.
     */
    public static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper(context);
                }
            }
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean getBoolean(String key) {
        // Missing keys read as false.
        return preferences.getBoolean(key, false);
    }

    public void putBoolean2(String key, boolean value) {
        checkKey(key);
        // apply updates the in-memory values at once and writes them to disk asynchronously.
        // checkKey first rejects a null key with NullPointerException.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds listeners weakly, so the caller must keep its own reference for
        // callbacks to keep arriving.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public void checkKey(String key) {
            if(key==null){
                throw new NullPointerException();
            }
    }
}

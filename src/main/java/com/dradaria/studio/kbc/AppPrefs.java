/*
 * Wraps the app's default SharedPreferences to read and write one boolean music setting. A single
 * editor is opened at construction, and the setter writes through it and commits straight away.
 */
package com.dradaria.studio.kbc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPrefs {
    private static final String APP_SHARED_PREFS = AppPrefs.class.getSimpleName();
    private SharedPreferences _sharedPrefs;
    private SharedPreferences.Editor _prefsEditor;

    public AppPrefs(Context context) {
        this._sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        this._prefsEditor = _sharedPrefs.edit();
    }

    public boolean getIsMusicSet() {
        // Music counts as on until a value has been stored.
        return _sharedPrefs.getBoolean(KEY_IS_MUSIC_SET, true);
    }

    public void setIsMusicSet(Boolean isMusicSet) {
        _prefsEditor.putBoolean(KEY_IS_MUSIC_SET, isMusicSet);
        _prefsEditor.commit();
    }

    public static final String KEY_IS_MUSIC_SET = "isMusicSet";


}

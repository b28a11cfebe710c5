package com.zalvenia.security.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Keeps lists of objects in the default preferences, each list as one JSON array (gson).
 */
public class TinyDB {

    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /** The stored list, or an empty one when nothing is stored under key. */
    public <T> ArrayList<T> getListObject(String key, Class<T> cls) {
        ArrayList<T> list = new Gson().fromJson(preferences.getString(key, "[]"),
                TypeToken.getParameterized(ArrayList.class, cls).getType());
        return list;
    }

    public void putListObject(String key, ArrayList<?> objArray) {
        preferences.edit().putString(key, new Gson().toJson(objArray)).apply();
    }
}

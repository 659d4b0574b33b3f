/*
 * Wraps the default SharedPreferences in a single instance built eagerly when the class first
 * loads, and that construction reads AppContext, so the context must already be set. Reads go
 * straight to SharedPreferences; writes go through putValue, which edits under one static lock,
 * dispatches on the boxed type and applies the change.
 */
package com.zalrotro.child.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalrotro.child.AppContext;

public class PrefsStore
{
    private static PrefsStore instance;
    private SharedPreferences prefs;
    private static final Object lock = new Object();

    static
    {
        instance = new PrefsStore();
    }

    private PrefsStore()
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    static PrefsStore getInstance()
    {
        return instance;
    }

    int getInt(String key, int defaultValue)
    {
        return prefs.getInt(key, defaultValue);
    }

    long getLong(String key, long defaultValue)
    {
        return prefs.getLong(key, defaultValue);
    }

    String getString(String key, String defaultValue)
    {
        return prefs.getString(key, defaultValue);
    }

    public boolean putValue(String key, Object value)
    {
        synchronized (lock)
        {
            SharedPreferences.Editor editor;

            editor = prefs.edit();

            // Values of any other type, and null, match no branch, so nothing is written for them;
            // the method still returns true.
            if (value instanceof Boolean)
            {
                editor.putBoolean(key, (boolean) value);
            } else if (value instanceof Float)
            {
                editor.putFloat(key, (float) value);
            } else if (value instanceof Integer)
            {
                editor.putInt(key, (int) value);
            } else if (value instanceof Long)
            {
                editor.putLong(key, (long) value);
            } else if (value instanceof String)
            {
                editor.putString(key, (String) value);
            }
            // apply updates the in-memory values at once and writes them to disk in the
            // background, so a later read in the same process already sees the new value.
            editor.apply();
        }
        return true;
    }

    boolean getBoolean(String key, boolean defaultValue)
    {
        return prefs.getBoolean(key, defaultValue);
    }
}

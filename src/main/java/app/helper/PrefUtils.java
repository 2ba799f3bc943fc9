/*
 * Reads and writes single values in private SharedPreferences files, where group names the file.
 * Both writers pick the typed put method from the value's runtime type and commit at once, and the
 * readers return fixed defaults.
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefUtils {
    public static final SharedPreferences getPrefs(Context context, String group) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public static final void saveValue(Context context, String group, String key, Object value) {
        SharedPreferences prefs = getPrefs(context, group);
        SharedPreferences.Editor editor = prefs.edit();

        // Integer, Float, Long and String map to their typed setters, and null is written as a
        // null String; anything else is cast to boolean, which is where Boolean values land.
        if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value == null) {
            editor.putString(key, null);
        } else {
            editor.putBoolean(key, (boolean) value);
        }
        // commit writes synchronously before returning; its success flag is not checked.
        editor.commit();
    }

    /**
     * Works on an editor the caller already holds and commits it here, so any earlier changes on
     * that editor are written too.
     */
    public static final void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value == null) {
            editor.putString(key, null);
        } else {
            editor.putBoolean(key, (boolean) value);
        }
        editor.commit();
    }
    /**
     * Missing keys read as false here, -1 in getInt and null in getString.
     */
    public static final boolean getBoolean(Context context, String group, String key) {
        return getPrefs(context, group).getBoolean(key, false);
    }

    public static final int getInt(Context context, String group, String key) {
        return getPrefs(context, group).getInt(key, -1);
    }


    public static final String getString(Context context, String group, String key) {
        return getPrefs(context, group).getString(key, null);
    }
}

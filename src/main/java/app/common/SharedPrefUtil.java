/*
 * Stores and reads user settings in one private SharedPreferences file named "APP_ENV", through
 * static methods. init must run first, normally from the Application, to keep the application
 * context. Every read and write goes through getPreferences, which throws IllegalStateException
 * until init has run. The constructor only calls init, so creating an instance also initializes
 * the class.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 사용자 설정값 저장
 */
public class SharedPrefUtil {

    public final String className = getClass().getSimpleName();

    public SharedPrefUtil(Context context) {
        init(context);
    }

    public static Context appContext;

    /**
     * Application클래스에서 가장 처음 1회, 반드시 초기화
     *
     * @param context Application
     */
    public static void init(Context context) {
        // A null context is ignored and leaves any earlier context in place.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * The value's type picks the setter. Null stores a null string, which SharedPreferences treats
     * as removing the key. Any type other than Integer, Float, Long or String is cast to boolean,
     * so a Double, for example, throws ClassCastException. commit writes synchronously and blocks
     * the caller.
     */
    public static void putValue(String key, Object value) {

        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();

        if (value instanceof Integer) {
            edit.putInt(key, (int) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (long) value);
        } else if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value == null) {
            edit.putString(key, (String) value);
        } else {
            edit.putBoolean(key, (boolean) value);
        }


        edit.commit();
    }


    /**
     * Returns defaultValue when the key is absent; reading a key stored as another type throws
     * ClassCastException.
     */
    public static String getString2(String key, String defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs.getString(key, defaultValue);
    }
    /**
     * Returns null when the key is absent.
     */
    public static String getString3(String key) {
        SharedPreferences prefs = getPreferences();
        return prefs.getString(key, null);
    }


    /**
     * Returns false when the key is absent.
     */
    public static boolean getBoolean3(String key) {
        SharedPreferences prefs = getPreferences();
        return prefs.getBoolean(key, false);
    }
    public static boolean getBoolean2(String key, boolean defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs.getBoolean(key, defaultValue);
    }


    /**
     * Returns -1 when the key is absent.
     */
    public static int getInt2(String key) {
        SharedPreferences prefs = getPreferences();
        return prefs.getInt(key, -1);
    }


    public static SharedPreferences getPreferences() {
        if (appContext == null) {
            throw new IllegalStateException(
                    "SharedPrefUtilEn is not initialized. Call init(context) in Application class.");
        }
        return appContext.getSharedPreferences("APP_ENV", Context.MODE_PRIVATE);
    }

}

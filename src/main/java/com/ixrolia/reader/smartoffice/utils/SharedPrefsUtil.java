package com.ixrolia.reader.smartoffice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Set;

public class SharedPrefsUtil {

    public static SharedPreferences getSharedPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPrefs(context).edit();
    }

    /**
     * Key에 해당하는 값 String 반환(존재안할 시, null 반환)
     */
    public static String getString(Context context, String key) {
        return getSharedPrefs(context)
                .getString(key, null);
    }

    /**
     * Key에 해당하는 값 String 반환(존재안할 시, def 반환)
     */
    public static String getString(Context context, String key, String def) {
        return getSharedPrefs(context)
                .getString(key, def);
    }

    /**
     * 키에 해당하는 값 Set<String> 반환(존재안할시, def 반환)
     */
    public static Set<String> getStringSet(Context context, String key, Set<String> def) {
        return getSharedPrefs(context)
                .getStringSet(key, def);
    }

    /**
     * Key에 해당하는 값 int 반환(존재안할 시, def 반환)
     */
    public static int getInt(Context context, String key, int def) {
        return getSharedPrefs(context)
                .getInt(key, def);
    }

    /**
     * Key에 해당하는 값 long 반환(존재안할 시, def 반환)
     */
    public static long getLong(Context context, String key, long def) {
        return getSharedPrefs(context)
                .getLong(key, def);
    }

    /**
     * Key에 해당하는 값 boolean 반환(존재안할 시, def 반환)
     */
    public static boolean getBoolean(Context context, String key, boolean def) {
        return getSharedPrefs(context)
                .getBoolean(key, def);
    }

    /**
     * Key에 해당하는 String 값 입력
     */
    public static void putString(Context context, String key, String value) {
        getEditor(context)
                .putString(key, value)
                .apply();
    }

    /**
     * Key에 해당하는 Set<String> 값 입력
     */
    public static void putStringSet(Context context, String key, Set<String> values) {
        SharedPreferences.Editor edit = getEditor(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            edit.putStringSet(key, values);
        } else {
            int oldCount = getSharedPrefs(context)
                    .contains(key + "#LENGTH")
                    ? getSharedPrefs(context).getInt(key + "#LENGTH", -1)
                    : 0;

            int i = 0;
            edit.putInt(key + "#LENGTH", values.size());

            for (String value : values) {
                edit.putString(key + "[" + i + "]", value);
                i++;
            }

            for (; i < oldCount; i++) {
                edit.remove(key + "[" + i + "]");
            }
        }
        edit.apply();
    }

    /**
     * Key에 해당하는 int 값 입력
     */
    public static void putInt(Context context, String key, int value) {
        getEditor(context)
                .putInt(key, value)
                .apply();
    }

    /**
     * Key에 해당하는 long 값 입력
     */
    public static void putLong(Context context, String key, long value) {
        getEditor(context)
                .putLong(key, value)
                .apply();
    }

    /**
     * Key에 해당하는 boolean 값 입력
     */
    public static void putBoolean(Context context, String key, boolean value) {
        getEditor(context)
                .putBoolean(key, value)
                .apply();
    }

    /**
     * Key에 해당하는 값 삭제
     */
    public static void clear(Context context, String key) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(key);
        editor.apply();
    }
}

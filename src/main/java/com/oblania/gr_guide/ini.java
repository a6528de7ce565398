/*
 * Static helpers around one private SharedPreferences file named by setting_string, storing
 * strings and ints by key. Setters and ini_clear write synchronously with commit and return its
 * success flag. Getters return an empty string or 0 when a key is absent.
 */
package com.oblania.gr_guide;

import android.content.Context;
import android.content.SharedPreferences;

public class ini {

    static String setting_string = "setting";
    public static void load_ini_settings(Context context) {
    }
    /**
     * Clears every key in the file. load_ini_settings runs before commit, so it still sees the old
     * values.
     */
    public static boolean ini_clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(setting_string, Context.MODE_PRIVATE).edit();
        editor.clear();
        load_ini_settings(context);
        return editor.commit();
    }

    public static boolean ini_set_string(String var, String value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(setting_string, Context.MODE_PRIVATE).edit();
        editor.putString(var, value);
        return editor.commit();
    }

    public static String ini_get_string(String var, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(setting_string, Context.MODE_PRIVATE);
        return prefs.getString(var, "");
    }

    public static boolean ini_set_int(String var, int value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(setting_string, Context.MODE_PRIVATE).edit();
        editor.putInt(var, value);
        return editor.commit();
    }

    public static int ini_get_int(String var, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(setting_string, Context.MODE_PRIVATE);
        return prefs.getInt(var, 0);
    }
}

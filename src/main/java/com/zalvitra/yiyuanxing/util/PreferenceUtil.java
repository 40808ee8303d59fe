/*
 * Stores the splash image path under splash_path; apply() updates memory at once and writes to
 * disk in the background.
 */
package com.zalvitra.yiyuanxing.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtil {
    public static void setSplashPath(Context context, String path) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("splash_path", path).apply();
    }
}

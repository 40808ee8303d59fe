/*
 * Keeps a static handle to the application and, on start, unpacks or copies the web app files
 * before any activity opens them; getWebAppVersion reads the installed web app's version file,
 * which AppUtil compares with the remote one.
 */
package com.zalvitra.yiyuanxing.base;

import android.app.Application;

import com.zalvitra.yiyuanxing.util.WebResUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() { return instance; }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before prepareResource, so getInstance() works from the first activity on; it stays
        // null until this onCreate has run.
        instance = this;
        WebResUtil.prepareResource(this);
    }

    public String getWebAppVersion() {
        try {
            // Reads www/version whole with the default charset and trims it, so 1.1 followed by a
            // newline gives 1.1; a missing or unreadable file gives an empty string, which never
            // equals a non-empty remote version and so counts as an update.
            return new String(Files.readAllBytes(new File(WebResUtil.getRootDir(this), "version").toPath())).trim();
        } catch (IOException e) {
            return "";
        }
    }
}

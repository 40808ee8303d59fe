/*
 * Checks for new app and web app releases and starts downloads. checkUpdate fires two independent
 * requests on the IO scheduler. A newer app version is only announced on RxBus. A newer web bundle
 * is first downloaded into the update zip that WebResUtil unpacks on the next application start,
 * and only then announced. Any version string that differs from the local one counts as an update,
 * so a lower remote version triggers it too.
 */
package com.zalvitra.yiyuanxing.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.zalvitra.yiyuanxing.base.BaseApplication;
import com.zalvitra.yiyuanxing.model.JSContent;

import java.io.IOException;

import rx.schedulers.Schedulers;

public class AppUtil {
    public static void checkUpdate(Activity activity) {
        HttpApi api = HttpApi.create();
        // Type 9 carries the UpdateInfo, and nothing is posted when the versions match; a null
        // remote version throws inside the filter and only reaches printStackTrace.
        api.getAppUpdate().filter(info -> !info.version.equals(getAppVersionName(activity))).subscribeOn(Schedulers.io())
                .subscribe(info -> RxBus.getDefault().post(new JSContent(9, info)), Throwable::printStackTrace);
        // Compares with the text of www/version; when that file is missing the local value is an
        // empty string and the download always goes ahead.
        api.getWebUpdate().filter(info -> !info.version.equals(BaseApplication.getInstance().getWebAppVersion()))
                .flatMap(info -> api.download(info.link)).subscribeOn(Schedulers.io()).subscribe(body -> {
                    try {
                        // Type 10 is posted only after the whole body is written; an IOException
                        // posts nothing.
                        WebResUtil.save(body.byteStream(), WebResUtil.getUpdateZip(activity));
                        RxBus.getDefault().post(new JSContent(10, null));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }, Throwable::printStackTrace);
    }

    public static String getAppVersionName(Context context) {
        try {
            // Returns the versionName of this package, or an empty string if the package manager
            // cannot find it, which makes every app update check report an update.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void downloadApk(Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // DownloadManager does the transfer in the background; this returns once the request is
        // queued, and the file lands in the public Downloads folder under fileName.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}

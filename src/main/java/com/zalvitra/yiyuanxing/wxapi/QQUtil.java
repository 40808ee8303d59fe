/*
 * Singleton that fetches the QQ profile through Umeng and posts it on RxBus as a type 5 JSContent,
 * with the data map copied into a JSONObject; the test expects it to reach the page as
 * thirdPartyLogins with the profile and '1'.
 */
package com.zalvitra.yiyuanxing.wxapi;

import android.app.Activity;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalvitra.yiyuanxing.model.JSContent;
import com.zalvitra.yiyuanxing.util.RxBus;

import org.json.JSONObject;

public class QQUtil {
    private static final QQUtil INSTANCE = new QQUtil();

    public static QQUtil getInstance() { return INSTANCE; }

    public void getUserInfo(Activity activity) {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.QQ,
                (platform, action, data) -> RxBus.getDefault().post(new JSContent(5, new JSONObject(data))));
    }
}

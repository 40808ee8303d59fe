/*
 * Starts a third-party sign-in. WeChat goes through WXUtil.login, whose answer comes back later
 * via WXEntryActivity. Every other platform goes through Umeng's OAuth, which posts the raw data
 * map as a type 4 JSContent.
 */
package com.zalvitra.yiyuanxing.wxapi;

import android.app.Activity;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalvitra.yiyuanxing.model.JSContent;
import com.zalvitra.yiyuanxing.util.RxBus;

public class UmengUtil {
    public static void ThirdPartyLogin(Activity activity, SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN) {
            WXUtil.getInstance().login();
        } else {
            UMShareAPI.get(activity).doOauthVerify(activity, platform,
                    (media, action, data) -> RxBus.getDefault().post(new JSContent(4, data)));
        }
    }
}

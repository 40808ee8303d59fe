// Umeng sign-in stand-in: no account exists here, so it answers at once with a profile naming the platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

public class UMShareAPI {
    public static UMShareAPI get(Context context) { return new UMShareAPI(); }
    /**
     * Drops the result in this stub, unlike Umeng, which passes it on to the pending sign-in or
     * share.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        getPlatformInfo(activity, platform, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onComplete(platform, 0, Collections.singletonMap("name", platform + " user"));
    }
}

// Umeng share stand-in: share() reports onStart, then onResult for the platform set.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) { }
    public void setPlatform(SHARE_MEDIA platform) { this.platform = platform; }
    /**
     * Ignores the media in this stub, unlike Umeng, which attaches it to the share.
     */
    public ShareAction withMedia(UMWeb web) { return this; }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        listener.onResult(platform);
    }
}

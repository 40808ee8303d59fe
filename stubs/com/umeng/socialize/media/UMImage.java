// Umeng share stand-in.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    /**
     * The url is dropped in this stub; Umeng keeps the image.
     */
    public UMImage(Context context, String url) { }
}

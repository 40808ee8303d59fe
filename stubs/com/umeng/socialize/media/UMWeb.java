// Umeng share stand-in.
package com.umeng.socialize.media;

public class UMWeb {
    /**
     * The url and every setter below are dropped in this stub, while Umeng's UMWeb keeps them for
     * the share.
     */
    public UMWeb(String url) { }
    public void setThumb(UMImage thumb) { }
    public void setTitle(String title) { }
    public void setDescription(String description) { }
}

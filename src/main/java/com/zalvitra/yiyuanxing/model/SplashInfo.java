/*
 * Body of splash.json as Gson reads it through HttpApi; image holds the splash image reference.
 */
package com.zalvitra.yiyuanxing.model;

public class SplashInfo {
    public String image;
}

/*
 * Result of a version check, used for both app and web updates: version is compared by exact
 * string equality, and link points at the new package.
 */
package com.zalvitra.yiyuanxing.model;

public class UpdateInfo {
    public String version;
    public String link;
}

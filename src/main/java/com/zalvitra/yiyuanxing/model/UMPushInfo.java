/*
 * Holder for a push message's type and data, both kept as strings, so a JSON data payload stays
 * unparsed here.
 */
package com.zalvitra.yiyuanxing.model;

public class UMPushInfo {
    public String type;
    public String data;
}

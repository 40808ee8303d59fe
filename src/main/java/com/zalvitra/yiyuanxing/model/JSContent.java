/*
 * Event carried on RxBus: an integer type code plus a payload whose class depends on the code,
 * such as UpdateInfo, a map, a JSONObject, a WeChat response or null.
 */
package com.zalvitra.yiyuanxing.model;

public class JSContent {
    public int type;
    public Object content;

    public JSContent(int type, Object content) {
        this.type = type;
        this.content = content;
    }
}

// Crosswalk web view stand-in (a renderer): it prints each URL that it is asked to load and keeps the last.
package org.xwalk.core;

import android.content.Context;
import android.view.View;

public class XWalkView extends View {
    public Object javascriptInterface;
    private String url;

    public XWalkView(Context context) { super(context); }

    public void addJavascriptInterface(Object object, String name) { javascriptInterface = object; }

    public void load(String url, String content) {
        System.out.println("load " + url);
        this.url = url;
    }

    public String getUrl() { return url; }
}

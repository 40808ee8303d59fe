// Crosswalk web view stand-in (a renderer): it prints and keeps each URL that it is asked to load.
package org.xwalk.core;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class XWalkView extends View {
    public final List<String> urls = new ArrayList<>();
    public Object javascriptInterface;

    public XWalkView(Context context) { super(context); }
    /**
     * Keeps only the object and drops the name, unlike Crosswalk, which exposes the object to page
     * scripts under that name.
     */
    public void addJavascriptInterface(Object object, String name) { javascriptInterface = object; }

    public void load(String url, String content) {
        System.out.println("load " + url);
        urls.add(url);
    }
}

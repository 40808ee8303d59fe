/*
 * What the presenter may ask of its screen: the activity itself, loading a URL (null means the
 * root page in WebActivity) and showing a toast.
 */
package com.zalvitra.yiyuanxing.view;

import android.app.Activity;

public interface WebActivityView {
    Activity getActivity();

    void loadUrl(String url);

    void showToast(String message);
}

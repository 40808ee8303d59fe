/*
 * Hosts the web app in one Crosswalk view and hands its logic to a MainPresenter, which the page
 * reaches as the JavaScript object named android. The page comes from the url extra, or from the
 * presenter's root URL when there is none. New intents make the presenter check for a push event,
 * and activity results go to it as well. Through the view interface the presenter can load pages,
 * show toasts and reach this activity, and its stop call on destroy ends its work.
 */
package com.zalvitra.yiyuanxing.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.zalvitra.yiyuanxing.presenter.MainPresenter;
import com.zalvitra.yiyuanxing.view.WebActivityView;

import org.xwalk.core.XWalkView;

public class WebActivity extends Activity implements WebActivityView {
    XWalkView webView;
    private MainPresenter presenter;

    /**
     * Opens the page in a new WebActivity; a null url later falls back to the presenter's root URL
     * in loadUrl.
     */
    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra("url", url));
    }

    /**
     * Hands the URL to whatever app claims its scheme, and returns false instead of throwing when
     * nothing resolves it, so a caller can fall back to start().
     */
    public static boolean startActivityForScheme(String url, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view must exist before the presenter is built and before the interface is attached,
        // and the interface is attached before the first load so the first page can already call
        // it.
        webView = new XWalkView(this);
        setContentView(webView);
        presenter = new MainPresenter(this);
        webView.addJavascriptInterface(presenter, "android");
        loadUrl(getIntent().getStringExtra("url"));
        presenter.start();
        presenter.downloadSplashImage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Android keeps returning the launch intent from getIntent() unless it is replaced, so the
        // new one is stored before the presenter is asked to check it.
        setIntent(intent);
        presenter.checkPushEvent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code goes to the presenter unfiltered.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped before the activity's own teardown; the test expects bus events
        // to produce no toasts after this.
        presenter.stop();
        super.onDestroy();
    }

    @Override
    public Activity getActivity() { return this; }

    @Override
    public void loadUrl(String url) { webView.load(url == null ? presenter.getRootUrl() : url, null); }

    @Override
    public void showToast(String message) {
        // Posting to the UI thread lets the presenter call this from background or bridge threads.
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }
}

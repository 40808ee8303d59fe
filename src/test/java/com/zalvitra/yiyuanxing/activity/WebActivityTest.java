/*
 * Robolectric end-to-end test of WebActivity against the stub SDKs. A local HttpServer on port
 * 8000 serves the files under stubs/api as the shop API, and the presenter is reached through the
 * object the stub XWalkView keeps. Each step drives the presenter or the activity, then checks the
 * loaded URLs, toasts, dialogs, started activities and saved preferences. RxBus delivers on the
 * main looper while HTTP runs on other threads, so asynchronous steps are followed by await.
 */
package com.zalvitra.yiyuanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.umeng.message.PushAgent;
import com.zalvitra.yiyuanxing.presenter.MainPresenter;
import com.zalvitra.yiyuanxing.wxapi.WXEntryActivity;
import com.zalvitra.yiyuanxing.wxapi.WXPayEntryActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private HttpServer server;

    /**
     * Runs only after tests in this class; Launcher is a separate class and starts no server.
     */
    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Idles the main looper so queued RxBus events are delivered, then polls up to 100 times at 50
     * ms, about 5 s in all, idling after each sleep; on timeout it returns silently and leaves the
     * next assertion to fail.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> dialogs() {
        // Titles are sorted so dialogs arriving in either order compare equal.
        return ShadowDialog.getShownDialogs().stream().map(dialog -> shadowOf(dialog).getTitle().toString()).sorted().toList();
    }

    private static void answerFromWeChat(int type, int errCode) {
        // Type 5 is a pay answer, which only WXPayEntryActivity posts as 0; the extras are what
        // the stub IWXAPI reads, and setup() runs onCreate, which delivers the answer at once.
        Class<? extends WXEntryActivity> entry = type == 5 ? WXPayEntryActivity.class : WXEntryActivity.class;
        Robolectric.buildActivity(entry, new Intent().putExtra("type", type).putExtra("errCode", errCode)
                .putExtra("code", "c")).setup();
    }

    @Test
    public void runsEveryJobFromTheLauncher() throws Exception {
        server = HttpServer.create(new InetSocketAddress(8000), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            // Request paths map straight onto files, so /app_version.json reads
            // stubs/api/app_version.json; a length of 0 makes the server send the body chunked,
            // whatever its size.
            Files.copy(Paths.get("stubs/api" + exchange.getRequestURI().getPath()), exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        // Set before the activity starts, because HttpApi reads the property whenever create()
        // runs.
        System.setProperty("shop.api", "http://localhost:8000/");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("yyx://#/a"))).setup();
        WebActivity activity = controller.get();
        MainPresenter presenter = (MainPresenter) activity.webView.javascriptInterface;
        List<String> loaded = activity.webView.urls;
        String root = presenter.getRootUrl();
        // A push message handed over as a new intent; the expected loads show its data passed to
        // showWinInfoDialog.
        controller.newIntent(new Intent().putExtra("params", "{'type':'0','data':'{\"id\":1}'}"));
        presenter.getDeviceToken();
        // Expected order: the root page, the root with the launch link's fragment appended, then
        // the push and device token calls.
        assertEquals(List.of(root, root + "#/a", "javascript:showWinInfoDialog({\"id\":1})",
                "javascript:setDeviceToken('" + PushAgent.getInstance(activity).getRegistrationId() + "')"), loaded);
        presenter.userLogin("42");
        String aliases = PushAgent.getInstance(activity).aliases.toString();
        presenter.userLogout("42");
        // Login must store alias 42 under 1yuanxing and logout must remove it, giving
        // {1yuanxing=42}{}.
        assertEquals("{1yuanxing=42}{}", aliases + PushAgent.getInstance(activity).aliases);
        await(() -> dialogs().equals(List.of("发现新版本", "页面有更新")));
        loaded.clear();
        // Accepting both dialogs is expected to queue the APK download and reload the root page,
        // which is why loaded was cleared first.
        ShadowDialog.getShownDialogs().forEach(dialog -> ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        await(() -> PreferenceManager.getDefaultSharedPreferences(activity).contains("splash_path"));
        presenter.getAppVersion();
        assertEquals(List.of(root, "javascript:setAppVersion('1.0.0','1.1')"), loaded);
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        // Robolectric's shadow download manager records the queued request, so its URI can be
        // checked without any transfer.
        assertEquals("http://localhost:8000/yiyuanxing.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertTrue(ShadowToast.showedToast("正在下载最新安装包..."));
        assertTrue(new File(PreferenceManager.getDefaultSharedPreferences(activity).getString("splash_path", "")).length() > 0);
        loaded.clear();
        // Five loads must follow: answers for a pay and a share, the share call, and the two
        // sign-ins, while wxLogin and wxpayUrl only produce the toasts checked below.
        answerFromWeChat(5, 0);
        answerFromWeChat(2, 0);
        presenter.share("{}", "2");
        presenter.qqLogin();
        presenter.wxLogin();
        presenter.wxpayUrl("{}", "");
        // A sign-in answer carrying code c is expected to lead to the wx_userinfo.json profile
        // passed as thirdPartyLogins with '2'.
        answerFromWeChat(1, 0);
        await(() -> loaded.size() == 5);
        assertEquals(List.of("javascript:paySuccess('1')", "javascript:shareSuccess('1')", "javascript:shareCallBackFn('2')",
                "javascript:thirdPartyLogins({\"name\":\"QQ user\"},'1')",
                "javascript:thirdPartyLogins({\"nickname\":\"微信用户\"},'2')"), loaded);
        assertTrue(ShadowToast.showedToast("未安装微信客户端，请安装后再试") && ShadowToast.showedToast("异常：No value for appid"));
        presenter.nativePay("9", "{'orderId':'o'}");
        assertEquals("o", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("orderId"));
        // Request and result code 1024 with a jdpay_Result extra are expected to toast the parsed
        // status, here the cancel text.
        activity.onActivityResult(1024, 1024, new Intent().putExtra("jdpay_Result", "{'payStatus':'JDP_PAY_CANCEL'}"));
        assertTrue(ShadowToast.showedToast("支付已取消"));
        activity.onActivityResult(1, 0, null);
        presenter.nativePay("10", "tok");
        assertEquals("tok", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("tokenId"));
        // From here Robolectric throws ActivityNotFoundException for intents that nothing
        // resolves, which makes startActivityForScheme return false.
        shadowOf(activity.getApplication()).checkActivities(true);
        presenter.jumpToBrowser("yyx://#/c");
        presenter.jumpToBrowser("none://x");
        assertEquals("none://x", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertEquals("yyx://#/c", shadowOf(activity).getNextStartedActivity().getDataString());
        // After destroy the presenter must have stopped, so whatever wxLogin posts may not add a
        // toast.
        controller.destroy();
        int toasts = ShadowToast.shownToastCount();
        presenter.wxLogin();
        await(() -> true);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launcher {
        @Test
        public void start() throws Exception {
            String link = System.getProperty("link");
            Intent intent = link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            Robolectric.buildActivity(WebActivity.class, intent.putExtra("params", System.getProperty("params"))).setup();
            await(() -> false);
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "\ndialogs: " + dialogs());
        }
    }
}

package com.zalvitra.yiyuanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.showedToast;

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
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    private MainPresenter presenter;
    private List<String> loaded;
    private String root;

    private void launch(Intent intent) throws Exception {
        server = HttpServer.create(new InetSocketAddress(8000), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            Files.copy(Paths.get("stubs/api" + exchange.getRequestURI().getPath()), exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        System.setProperty("shop.api", "http://localhost:8000/");
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        activity = controller.get();
        presenter = activity.presenter;
        loaded = activity.webView.urls;
        root = "file://" + activity.getFilesDir() + "/www/index.html";
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    private static void await(Callable<Boolean> done) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> dialogs() {
        return ShadowDialog.getShownDialogs().stream().map(dialog -> shadowOf(dialog).getTitle().toString()).sorted().toList();
    }

    private static void answerFromWeChat(int type, int errCode) {
        Class<? extends WXEntryActivity> entry = type == 5 ? WXPayEntryActivity.class : WXEntryActivity.class;
        Robolectric.buildActivity(entry, new Intent().putExtra("type", type).putExtra("errCode", errCode).putExtra("code", "c")).setup();
    }

    @Test
    public void opensPagesGivesTokenSetsAliasAndStops() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("yyx://#/a")));
        controller.newIntent(new Intent().putExtra("params", "{'type':'0','data':'{\"id\":1}'}"));
        controller.newIntent(new Intent().putExtra("params", "{'type':'2','data':'#/c'}"));
        presenter.getDeviceToken();
        assertEquals(List.of(root, root + "#/a", "javascript:showWinInfoDialog({\"id\":1})", root + "#/c",
                "javascript:setDeviceToken('" + PushAgent.getInstance(activity).getRegistrationId() + "')"), loaded);
        assertEquals(presenter, activity.webView.javascriptInterface);
        presenter.userLogin("42");
        String aliases = PushAgent.getInstance(activity).aliases.toString();
        presenter.userLogout("42");
        assertEquals("{1yuanxing=42}{}", aliases + PushAgent.getInstance(activity).aliases);
        shadowOf(activity.getApplication()).checkActivities(true);
        presenter.jumpToBrowser("yyx://#/c");
        presenter.jumpToBrowser("none://x");
        assertEquals("none://x", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertEquals("yyx://#/c", shadowOf(activity).getNextStartedActivity().getDataString());
        controller.destroy();
        presenter.wxLogin();
        await(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void updatesAndDownloadsTheSplash() throws Exception {
        launch(new Intent());
        presenter.getAppVersion();
        await(() -> dialogs().equals(List.of("发现新版本", "页面有更新")));
        ShadowDialog.getShownDialogs().forEach(dialog -> ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        await(() -> PreferenceManager.getDefaultSharedPreferences(activity).contains("splash_path"));
        presenter.getAppVersion();
        assertEquals(List.of(root, "javascript:setAppVersion('1.0.0','1.0')", root, "javascript:setAppVersion('1.0.0','1.1')"), loaded);
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        assertEquals("http://localhost:8000/yiyuanxing.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertTrue(showedToast("正在下载最新安装包..."));
        String path = PreferenceManager.getDefaultSharedPreferences(activity).getString("splash_path", "");
        assertEquals(new File("stubs/api/splash.png").length(), new File(path).length());
    }

    @Test
    public void answersWeChatQQShareAndPay() throws Exception {
        launch(new Intent());
        answerFromWeChat(5, 0);
        answerFromWeChat(2, 0);
        answerFromWeChat(1, -4);
        answerFromWeChat(1, 0);
        await(() -> loaded.size() == 4);
        presenter.share("{}", "2");
        presenter.qqLogin();
        presenter.wxLogin();
        presenter.wxpayUrl("{}", "");
        await(() -> true);
        assertEquals(List.of(root, "javascript:paySuccess('1')", "javascript:shareSuccess('1')",
                "javascript:thirdPartyLogins({\"nickname\":\"微信用户\"},'2')", "javascript:shareCallBackFn('2')",
                "javascript:thirdPartyLogins({\"name\":\"QQ user\"},'1')"), loaded);
        assertTrue(showedToast("登录失败") && showedToast("未安装微信客户端，请安装后再试") && showedToast("异常：No value for appid"));
        presenter.nativePay("9", "{'orderId':'o','signData':'s'}");
        Intent jd = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("os", jd.getStringExtra("orderId") + jd.getStringExtra("signData"));
        activity.onActivityResult(1024, 1024, new Intent().putExtra("jdpay_Result", "{'payStatus':'JDP_PAY_CANCEL'}"));
        assertTrue(showedToast("支付已取消"));
        activity.onActivityResult(1, 0, null);
        presenter.nativePay("10", "tok");
        assertEquals("tok", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("tokenId"));
    }

    /** The start (see README). */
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

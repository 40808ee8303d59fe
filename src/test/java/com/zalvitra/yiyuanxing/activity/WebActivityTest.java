package com.zalvitra.yiyuanxing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.umeng.message.PushAgent;
import com.zalvitra.yiyuanxing.model.JSContent;
import com.zalvitra.yiyuanxing.presenter.MainPresenter;
import com.zalvitra.yiyuanxing.util.RxBus;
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

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private HttpServer server;
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    private MainPresenter presenter;

    private void launch(Intent intent) throws Exception {
        server = HttpServer.create(new InetSocketAddress(8000), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("stubs/api" + exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("shop.api", "http://localhost:8000/");
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        activity = controller.get();
        presenter = activity.presenter;
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    private String url() {
        return activity.webView.getUrl();
    }

    private String root() {
        return "file://" + activity.getFilesDir() + "/www/index.html";
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> dialogs() {
        return ShadowDialog.getShownDialogs().stream().map(dialog -> shadowOf(dialog).getTitle().toString()).toList();
    }

    private static void accept(String title) throws Exception {
        await(() -> dialogs().contains(title));
        ((AlertDialog) ShadowDialog.getShownDialogs().get(dialogs().indexOf(title))).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerFromWeChat(Class<? extends WXEntryActivity> entry, int type, int errCode) {
        Robolectric.buildActivity(entry, new Intent().putExtra("type", type).putExtra("errCode", errCode)
                .putExtra("code", "c")).setup();
    }

    @Test
    public void deepLinksAndPushesOpenTheirPages() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("yyx://#/a")));
        assertEquals(root() + "#/a", url());
        controller.newIntent(new Intent().putExtra("params", "{'type':'0','data':'{\"id\":1}'}"));
        assertEquals("javascript:showWinInfoDialog({\"id\":1})", url());
        controller.newIntent(new Intent().putExtra("params", "{'type':'1','data':'no json'}"));
        controller.newIntent(new Intent().putExtra("params", "{'type':'2','data':'#/c'}"));
        assertEquals(root() + "#/c", url());
    }

    @Test
    public void startsOnTheRootPageWithPushAndOpensLinks() throws Exception {
        launch(new Intent());
        assertEquals(root(), url());
        assertEquals(presenter, activity.webView.javascriptInterface);
        presenter.getDeviceToken();
        assertEquals("javascript:setDeviceToken('" + PushAgent.getInstance(activity).getRegistrationId() + "')", url());
        presenter.userLogin("42");
        assertEquals("{1yuanxing=42}", PushAgent.getInstance(activity).aliases.toString());
        presenter.userLogout("42");
        assertEquals("{}", PushAgent.getInstance(activity).aliases.toString());
        shadowOf(activity.getApplication()).checkActivities(true);
        for (String link : new String[] {"https://a.example/", "yyx://#/c", "none://x"}) {
            presenter.jumpToBrowser(link);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(link, link.startsWith("yyx") ? started.getDataString() : started.getStringExtra("url"));
        }
        controller.destroy();
        RxBus.getDefault().post(new JSContent(8, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, getTextOfLatestToast());
    }

    @Test
    public void downloadsSplashAndUpdates() throws Exception {
        launch(new Intent());
        presenter.getAppVersion();
        assertEquals("javascript:setAppVersion('1.0.0','1.0')", url());
        accept("发现新版本");
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        assertEquals("http://localhost:8000/yiyuanxing.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("正在下载最新安装包...", getTextOfLatestToast());
        accept("页面有更新");
        assertEquals(root(), url());
        presenter.getAppVersion();
        assertEquals("javascript:setAppVersion('1.0.0','1.1')", url());
        await(() -> PreferenceManager.getDefaultSharedPreferences(activity).contains("splash_path"));
        String path = PreferenceManager.getDefaultSharedPreferences(activity).getString("splash_path", "");
        assertEquals(new File("stubs/api/splash.png").length(), new File(path).length());
    }

    @Test
    public void weChatAnswersReachThePage() throws Exception {
        launch(new Intent());
        presenter.wxLogin();
        await(() -> getTextOfLatestToast() != null);
        assertEquals("未安装微信客户端，请安装后再试", getTextOfLatestToast());
        presenter.wxpayUrl("{'appid':'a'}", "");
        assertEquals("异常：No value for partnerid", getTextOfLatestToast());
        answerFromWeChat(WXPayEntryActivity.class, 5, 0);
        assertEquals("javascript:paySuccess('1')", url());
        answerFromWeChat(WXEntryActivity.class, 2, 0);
        assertEquals("javascript:shareSuccess('1')", url());
        answerFromWeChat(WXEntryActivity.class, 1, -4);
        assertEquals("登录失败", getTextOfLatestToast());
        answerFromWeChat(WXEntryActivity.class, 1, 0);
        await(() -> url().startsWith("javascript:thirdPartyLogins"));
        assertEquals("javascript:thirdPartyLogins({\"openid\":\"stub-openid\",\"nickname\":\"微信用户\"},'2')", url());
    }

    @Test
    public void shareQQLoginAndNativePayReachTheirServices() throws Exception {
        launch(new Intent());
        presenter.share("{'link':'https://a.example/'}", "2");
        assertEquals("javascript:shareCallBackFn('2')", url());
        presenter.share("{}", "5");
        presenter.share("no json", "0");
        presenter.qqLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:thirdPartyLogins({\"name\":\"QQ user\"},'1')", url());
        presenter.nativePay("9", "{'orderId':'o','merchant':'m','appId':'a','signData':'s'}");
        Intent jd = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("o m a s", String.join(" ", jd.getStringExtra("orderId"), jd.getStringExtra("merchant"),
                jd.getStringExtra("appId"), jd.getStringExtra("signData")));
        activity.onActivityResult(1024, 1024, new Intent().putExtra("jdpay_Result", "{'payStatus':'JDP_PAY_CANCEL'}"));
        assertEquals("支付已取消", getTextOfLatestToast());
        activity.onActivityResult(1, 0, null);
        presenter.nativePay("10", "tok");
        assertEquals("tok", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("tokenId"));
    }

    /** The start: mvn test -Dtest='WebActivityTest$Launcher' [-Dlink=yyx://PATH] [-Dparams=JSON] [-Dshop.api=URL] */
    @RunWith(RobolectricTestRunner.class)
    public static class Launcher {
        @Test
        public void start() throws Exception {
            String link = System.getProperty("link");
            Intent intent = link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            Robolectric.buildActivity(WebActivity.class, intent.putExtra("params", System.getProperty("params"))).setup();
            await(() -> false);
            System.out.println("toast: " + getTextOfLatestToast() + "\ndialogs: " + dialogs());
        }
    }
}

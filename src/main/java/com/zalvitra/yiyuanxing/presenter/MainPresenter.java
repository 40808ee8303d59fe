/*
 * Bridges the web app shown in a WebActivityView with native services. The page calls the methods
 * marked @JavascriptInterface, and the presenter answers by loading "javascript:" URLs into the
 * same view. start() subscribes a MainSubscriber to JSContent events on RxBus, which carry WeChat,
 * QQ, update and page-refresh results. stop() ends that subscription, so the two calls belong at
 * matching points of the activity lifecycle. start() also checks for an app update, starts push
 * and consumes any deep link or push extras on the activity's intent. The activity must forward
 * onActivityResult here so that JD pay results and Umeng share and login callbacks arrive.
 */
package com.zalvitra.yiyuanxing.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvitra.yiyuanxing.activity.WebActivity;
import com.zalvitra.yiyuanxing.base.BaseApplication;
import com.zalvitra.yiyuanxing.base.BasePresenter;
import com.zalvitra.yiyuanxing.model.JSContent;
import com.zalvitra.yiyuanxing.model.SplashInfo;
import com.zalvitra.yiyuanxing.model.UMPushInfo;
import com.zalvitra.yiyuanxing.model.UpdateInfo;
import com.zalvitra.yiyuanxing.model.pay.JDPayInfo;
import com.zalvitra.yiyuanxing.util.AppUtil;
import com.zalvitra.yiyuanxing.util.DialogUtil;
import com.zalvitra.yiyuanxing.util.HttpApi;
import com.zalvitra.yiyuanxing.util.NativePayUtil;
import com.zalvitra.yiyuanxing.util.PreferenceUtil;
import com.zalvitra.yiyuanxing.util.RxBus;
import com.zalvitra.yiyuanxing.util.WebResUtil;
import com.zalvitra.yiyuanxing.view.WebActivityView;
import com.zalvitra.yiyuanxing.wxapi.QQUtil;
import com.zalvitra.yiyuanxing.wxapi.UmengUtil;
import com.zalvitra.yiyuanxing.wxapi.WXUtil;
import com.google.gson.Gson;
import com.jdpaysdk.author.JDPayAuthor;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xwalk.core.JavascriptInterface;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainPresenter implements BasePresenter {
    /**
     * Supplies the activity plus the loadUrl and showToast outlets that every reply and callback
     * goes through.
     */
    private WebActivityView activityView;
    /**
     * Holds the single RxBus subscription, which start() creates only while this is still null.
     */
    private Subscription subscription;

    public MainPresenter(WebActivityView activityView) {
        this.activityView = activityView;
        // WXUtil gets the activity here, before any bridge call or bus event can reach it.
        WXUtil.getInstance().init(this.activityView.getActivity());
    }

    /**
     * Fetches splash metadata, downloads its image into Glide's cache and saves the local file
     * path in preferences. A fresh Retrofit client is built on each call.
     */
    public void downloadSplashImage() {
        HttpApi api = new Retrofit.Builder()
                .baseUrl(HttpApi.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build()
                .create(HttpApi.class);
        // The map step runs on the io scheduler, so the blocking Glide get() stays off the main
        // thread.
        api.getSplashImage().map(new Func1<SplashInfo, String>() {
            @Override
            public String call(SplashInfo splashInfo) {
                // Stays null when there is no info or image, or when the download throws, and that
                // null is still passed on to be saved.
                String path = null;
                try {
                    // 获取下载的文件
                    File resource = Glide.with(BaseApplication.getInstance().getApplicationContext())
                            .load(splashInfo == null ? null : splashInfo.image)
                            .downloadOnly(1080, 1920).get();
                    if (resource != null) {
                        path = resource.getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return path;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String path) {
                    // Runs on the main thread after the io work, and saves a null path unchanged.
                    PreferenceUtil.setSplashPath(BaseApplication.getInstance().getApplicationContext(), path);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Network or Retrofit errors are only logged, and the saved path keeps its
                    // previous value.
                    throwable.printStackTrace();
                }
            });
    }

    @Override
    public void start() {
        // Guards against a second subscriber when start() runs more than once.
        if (subscription == null) {
            subscription = RxBus.getDefault().toObservable(JSContent.class)
                    .subscribe(new MainSubscriber(activityView));
        }
        AppUtil.checkUpdate(activityView.getActivity());

        PushAgent.getInstance(activityView.getActivity()).onAppStart();
        Log.e("token", PushAgent.getInstance(activityView.getActivity()).getRegistrationId());
        // The registration callback is empty; getDeviceToken reads the registration id later, at
        // the moment the page asks for it.
        PushAgent.getInstance(activityView.getActivity()).enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String s) {

            }
        });

        // Runs on every start(); checkPushEvent clears whatever it handles, so a later start()
        // does not replay it.
        checkPushEvent();
    }

    /**
     * Handles two entry routes. One is a VIEW deep link, whose text after the scheme prefix is
     * appended to the local index.html URL. The other is a "params" extra that holds push JSON.
     */
    public void checkPushEvent() {
        Intent intent = activityView.getActivity().getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // Clearing the action stops the same deep link from loading again when start() runs on
            // this intent later.
            intent.setAction("");
            Uri uri = intent.getData();
            if (uri != null) {
                String url = uri.toString();
                url = url.substring("yyx://".length());
                if (!url.isEmpty()) {
                    activityView.loadUrl(getRootUrl() + url);
                }
            }
        } else {
            String data = intent.getStringExtra("params");
            if (data != null && !data.isEmpty()) {
                UMPushInfo pushInfo = new Gson().fromJson(data, UMPushInfo.class);
                if (pushInfo != null) {
                    // Types "0" and "1" both pass data to the page's win-info dialog, and "2"
                    // treats data as a path under the local root. Other types do nothing, but
                    // their extra is still removed.
                    if ("0".equals(pushInfo.type) || "1".equals(pushInfo.type)) {
                        showWinInfoDialog(pushInfo.data);
                    } else if ("2".equals(pushInfo.type)) {
                        activityView.loadUrl(getRootUrl() + (pushInfo.data == null ? "" : pushInfo.data));
                    }
                    // Removing the extra means each push intent is acted on only once.
                    activityView.getActivity().getIntent().removeExtra("params");
                }
            }
        }
    }

    @Override
    public void stop() {
        // Only the bus subscription is released; push registration and WXUtil are left as they
        // are.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Entry point of the local web bundle; deep-link and push paths are concatenated directly
     * after "index.html".
     */
    public String getRootUrl() {
        return "file://" + WebResUtil.getRootDir(activityView.getActivity()).getAbsolutePath() + "/index.html";
    }

    /**
     * Result code 1024 is treated as a JD pay return, and its "jdpay_Result" JSON is shown as a
     * toast through NativePayUtil. Every other result goes to UMShareAPI for its share and login
     * flows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1024 == resultCode) {
            String result = data.getStringExtra("jdpay_Result");
            if (result != null) {
                NativePayUtil.ShowJsonResultToast(activityView.getActivity(), result, NativePayUtil.JDPayResult.class);
            }
        } else {
            UMShareAPI.get(activityView.getActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @JavascriptInterface
    public void getAppVersion() {
        // Page script calls this from outside the UI thread, so the reply through loadUrl is
        // posted with runOnUiThread.
        activityView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ver = AppUtil.getAppVersionName(activityView.getActivity());
                String webVer = BaseApplication.getInstance().getWebAppVersion();
                // Replies by calling the page's setAppVersion with the native version name and the
                // web app version as two string arguments.
                activityView.loadUrl("javascript:setAppVersion('" + ver + "','" + webVer + "')");
            }
        });
    }

    @JavascriptInterface
    public void getDeviceToken() {
        activityView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String token = PushAgent.getInstance(activityView.getActivity()).getRegistrationId();
                // A missing registration id is sent as an empty string instead of being
                // concatenated as "null".
                activityView.loadUrl("javascript:setDeviceToken('" + (token == null ? "" : token) + "')");
            }
        });
    }

    /**
     * 分享
     * @param json 分享数据
     * @param type 分享类型：0, 好友; 1, 朋友圈; 2, 微博; 3, qq
     */
    @JavascriptInterface
    public void share(final String json, final String type) {
        activityView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareAction action = new ShareAction(activityView.getActivity());
                // Maps type to a platform: "0" is WEIXIN, "1" is WEIXIN_CIRCLE, "2" is SINA and
                // "3" is QQ. Any other value returns before a share is built.
                if (type.equals("0")) {
                    action.setPlatform(SHARE_MEDIA.WEIXIN);
                } else if (type.equals("1")) {
                    action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else if (type.equals("2")) {
                    action.setPlatform(SHARE_MEDIA.SINA);
                } else if (type.equals("3")) {
                    action.setPlatform(SHARE_MEDIA.QQ);
                } else {
                    return;
                }
                try {
                    // optString turns missing keys into empty strings; malformed JSON jumps to the
                    // catch, and nothing is shared.
                    JSONObject object = new JSONObject(json);
                    UMWeb web = new UMWeb(object.optString("link"));
                    web.setThumb(new UMImage(activityView.getActivity(), object.optString("pic")));
                    web.setTitle(object.optString("title"));
                    web.setDescription(object.optString("content"));
                    action.withMedia(web).setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            // A successful share echoes the original type back, so share(json,
                            // "1") ends with shareCallBackFn('1').
                            activityView.loadUrl("javascript:shareCallBackFn('" + type + "')");
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            activityView.showToast("分享失败");
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            activityView.showToast("分享已取消");
                        }
                    }).share();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void wxpayUrl(String jsonRet, String returnURL) {
        try {
            // Exceptions thrown while starting the payment reach the page's user only as a toast
            // with their message.
            WXUtil.getInstance().pay(jsonRet);
        } catch (Exception e) {
            activityView.showToast("异常：" + e.getMessage());
        }
    }

    @JavascriptInterface
    public void jumpToBrowser(String url) {
        // Non-http(s) URLs are offered to startActivityForScheme first; if it returns false, they
        // open in WebActivity like ordinary web links.
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            if (!WebActivity.startActivityForScheme(url, activityView.getActivity())) {
                WebActivity.start(activityView.getActivity(), url);
            }
        } else {
            WebActivity.start(activityView.getActivity(), url);
        }
    }

    @JavascriptInterface
    public void nativePay(String sid, String content) {
        // Returns quietly when either argument is null; sid values other than "9" and "10" also do
        // nothing.
        if (sid == null || content == null) {
            return;
        }

        if (sid.equals("9")) { // 京东支付
            // For sid "9", content is JSON shaped like JDPayInfo; onActivityResult later reads the
            // "jdpay_Result" extra.
            JDPayInfo info = new Gson().fromJson(content, JDPayInfo.class);
            if (info != null) {
                Log.e("nativePay", content);
                JDPayAuthor jdPayAuthor = new JDPayAuthor();
                jdPayAuthor.author(activityView.getActivity(), info.orderId, info.merchant, info.appId, info.signData);
            }
        } else if (sid.equals("10")) {
            // For sid "10", content is used directly as the token id of a PayPlugin WeChat app
            // payment that carries WXUtil.APP_ID.
            RequestMsg msg = new RequestMsg();
            msg.setTokenId(content);
            msg.setTradeType(MainApplication.WX_APP_TYPE);
            msg.setAppId(WXUtil.APP_ID);
            PayPlugin.unifiedAppPay(activityView.getActivity(), msg);
        }
    }

    @JavascriptInterface
    public void qqLogin() {
        UmengUtil.ThirdPartyLogin(activityView.getActivity(), SHARE_MEDIA.QQ);
    }

    @JavascriptInterface
    public void wxLogin() {
        UmengUtil.ThirdPartyLogin(activityView.getActivity(), SHARE_MEDIA.WEIXIN);
    }

    @JavascriptInterface
    public void logout(String type) {
        // 这个暂时不做处理
    }

    @JavascriptInterface
    public void userLogin(String userId) {
        // Binds the push alias to the user id under alias type "1yuanxing"; userLogout deletes the
        // same pair.
        PushAgent.getInstance(activityView.getActivity()).setAlias(userId, "1yuanxing");
    }

    @JavascriptInterface
    public void userLogout(String userId) {
        try {
            PushAgent.getInstance(activityView.getActivity()).deleteAlias(userId
                    , "1yuanxing");
        } catch (Exception e) {
            // A failure to delete the alias is only logged, so logout continues regardless.
            e.printStackTrace();
        }
    }

    /**
     * Sends push data to the page's showWinInfoDialog as a JavaScript literal. Null data arrives
     * as the literal null, and input that is invalid or not a JSON container sends nothing.
     */
    public void showWinInfoDialog(String json) {
        String literal = toJsonLiteral(json);
        if (literal == null) {
            return;
        }
        activityView.loadUrl("javascript:showWinInfoDialog(" + literal + ")");
    }

    /**
     * Parses with JSONTokener and serialises the result again, so only a JSON object or array is
     * returned and a string, number or boolean yields null. For example, {"a":1} gives {"a":1},
     * and 5 gives null.
     */
    private static String toJsonLiteral(String json) {
        if (json == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                return null;
            }
            return value.toString()
                    .replace("%", "\\u0025")
                    .replace("\u2028", "\\u2028")
                    .replace("\u2029", "\\u2029");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Receives JSContent events on whichever thread posts them, because no observeOn is applied.
     * Each event type is dispatched to a page call, a toast or a dialog, and the view is held
     * until stop() unsubscribes.
     */
    static class MainSubscriber extends Subscriber<JSContent> {

        private WebActivityView activityView;

        public MainSubscriber(WebActivityView activityView) {
            this.activityView = activityView;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // Because subscribe() wraps this subscriber, an exception thrown in onNext, such as a
            // failed cast, also ends up here. After that, the subscriber receives no more bus
            // events.
            if (activityView != null) {
                activityView.showToast("Error: " + e.getMessage());
            }
        }

        @Override
        public void onNext(final JSContent jsContent) {
            if (activityView != null) {
                BaseResp resp;
                // The runtime type of content depends on the case: BaseResp for 0 to 2, an object
                // printed with toString for 5 and 7, and UpdateInfo for 9. Types that are not
                // listed are ignored.
                switch (jsContent.type) {
                    case 0: // 微信支付结果
                        resp = (BaseResp) jsContent.content;
                        // errCode 0 sends paySuccess('1'), and any other code sends
                        // paySuccess('0').
                        if (resp.errCode == 0) {
                            activityView.loadUrl("javascript:paySuccess('1')");
                        } else {
                            activityView.loadUrl("javascript:paySuccess('0')");
                        }
                        break;
                    case 1: // 微信授权结果
                        resp = (BaseResp) jsContent.content;
                        if (resp.errCode == 0) {
                            // On success the response is cast to SendAuth.Resp, and its code is
                            // handed to WXUtil.getUserInfo.
                            SendAuth.Resp authResp = (SendAuth.Resp) resp;
                            WXUtil.getInstance().getUserInfo(authResp.code);
                        } else {
                            activityView.showToast("登录失败");
                        }
                        break;
                    case 8:
                        activityView.showToast("未安装微信客户端，请安装后再试");
                        break;
                    case 2:
                        resp = (BaseResp) jsContent.content;
                        // Only successful shares are reported to the page; failures send nothing.
                        if (resp.errCode == 0) {
                            activityView.loadUrl("javascript:shareSuccess('1')");
                        }
                        break;
                    case 4: // qq登录结果
                        QQUtil.getInstance().getUserInfo(activityView.getActivity());
                        break;
                    case 5: // 已获取qq用户信息
                        // content's toString is inserted as raw JavaScript for the first argument,
                        // and '1' marks QQ, where case 7 passes '2' for WeChat.
                        activityView.loadUrl("javascript:thirdPartyLogins("+jsContent.content.toString()+",'1')");
                        break;
                    case 7: // 获取微信用户信息
                        if (jsContent.content != null) {
                            activityView.loadUrl("javascript:thirdPartyLogins("+jsContent.content.toString()+",'2')");
                        } else {
                            activityView.showToast("获取用户信息失败");
                        }
                        break;
                    case 9: // 下载安装包
                        DialogUtil.showDialog(activityView.getActivity(), "发现新版本", "有新版本可用，是否立刻下载？",
                                "下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Read only when the button is pressed. The file name
                                        // joins version and current millis, so version 2.1 at
                                        // millis 123 gives 1yuanxing_2.1_123.apk.
                                        UpdateInfo info = (UpdateInfo) jsContent.content;
                                        if (info != null) {
                                            AppUtil.downloadApk(activityView.getActivity(), info.link,
                                                    "1yuanxing_" + info.version + "_" + System.currentTimeMillis() + ".apk");
                                            Toast.makeText(activityView.getActivity(), "正在下载最新安装包...", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, "取消", null);
                        break;
                    case 10: // 检测到有webapp更新，提示用户更新页面
                        DialogUtil.showDialog(activityView.getActivity(), "页面有更新", "请点击刷新页面立即生效（点击稍后则会在下次应用启动时生效）",
                                "刷新页面", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // prepareResource runs first, and only then is the view
                                        // asked to reload with a null URL.
                                        WebResUtil.prepareResource(activityView.getActivity().getApplicationContext());
                                        activityView.loadUrl(null);
                                    }
                                }, "稍后", null);
                        break;
                }
            }
        }
    }
}

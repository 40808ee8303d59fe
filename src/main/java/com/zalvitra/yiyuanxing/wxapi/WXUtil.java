/*
 * Singleton around the WeChat API for payment, sign-in and server-side profile lookup. init must
 * run before pay or login, because send uses the api field it sets. Requests go out only when
 * WeChat is installed; otherwise a type 8 JSContent is posted. Answers to sent requests arrive
 * through WXEntryActivity, and getUserInfo turns a sign-in code into a profile posted as type 7.
 */
package com.zalvitra.yiyuanxing.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvitra.yiyuanxing.model.JSContent;
import com.zalvitra.yiyuanxing.util.HttpApi;
import com.zalvitra.yiyuanxing.util.RxBus;

import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

public class WXUtil {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    private static final WXUtil INSTANCE = new WXUtil();
    private IWXAPI api;

    public static WXUtil getInstance() { return INSTANCE; }

    public void init(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
        api.registerApp(APP_ID);
    }

    public void pay(String json) throws JSONException {
        // Every key is required: getString throws JSONException for a missing one, so {} fails on
        // appid before anything is sent, and the test expects that message to surface in a toast.
        JSONObject object = new JSONObject(json);
        PayReq req = new PayReq();
        req.appId = object.getString("appid");
        req.partnerId = object.getString("partnerid");
        req.prepayId = object.getString("prepayid");
        req.nonceStr = object.getString("noncestr");
        req.timeStamp = object.getString("timestamp");
        // The JSON key package fills packageValue, since package is a Java keyword.
        req.packageValue = object.getString("package");
        req.sign = object.getString("sign");
        send(req);
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for a code that can be exchanged for the user's profile.
        req.scope = "snsapi_userinfo";
        send(req);
    }

    private void send(BaseReq req) {
        // Checked on every request, so WeChat installed later is found without a restart; the
        // not-installed case never reaches sendReq.
        if (api.isWXAppInstalled()) {
            api.sendReq(req);
        } else {
            RxBus.getDefault().post(new JSContent(8, null));
        }
    }

    public void getUserInfo(String code) {
        // Each call is followed by exactly one type 7 event: the profile JSON on success, or null
        // on any network or parse error.
        HttpApi.create().getWXUserInfo(code).subscribeOn(Schedulers.io()).subscribe(
                info -> RxBus.getDefault().post(new JSContent(7, info)),
                throwable -> RxBus.getDefault().post(new JSContent(7, null)));
    }
}

// WeChat SDK stand-in. WeChat is not installed, so nothing is sent; handleIntent reads the answer
// from the Intent's extras type, errCode and code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class IWXAPI {
    private final Context context;

    IWXAPI(Context context) { this.context = context; }
    /**
     * Does nothing in this stub, unlike the WeChat SDK, which registers the app id with WeChat.
     */
    public void registerApp(String appId) { }

    public boolean isWXAppInstalled() {
        return context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm") != null;
    }

    public boolean sendReq(BaseReq req) { return false; }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        int type = intent.getIntExtra("type", 0);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = intent.getStringExtra("code");
        BaseResp resp = type == 1 ? auth : new BaseResp(type);
        resp.errCode = intent.getIntExtra("errCode", 0);
        handler.onResp(resp);
    }
}

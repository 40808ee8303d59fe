/*
 * Invisible activity that receives WeChat's answers. onCreate passes its intent to the WeChat API,
 * which calls onResp, and onResp posts the whole response on RxBus and finishes. The type code is
 * the response's own type, except that the payment entry subclass always posts 0, so pay answers
 * are told apart by the activity they arrive in.
 */
package com.zalvitra.yiyuanxing.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvitra.yiyuanxing.model.JSContent;
import com.zalvitra.yiyuanxing.util.RxBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WXUtil.APP_ID).handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        RxBus.getDefault().post(new JSContent(this instanceof WXPayEntryActivity ? 0 : resp.getType(), resp));
        // Finishing at once keeps the activity from ever being seen and returns the user to the
        // screen below.
        finish();
    }
}

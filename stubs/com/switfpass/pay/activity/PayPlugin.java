// SwiftPass stand-in (billing): it opens SwiftPass with the request; nothing here answers, so nothing is paid.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        activity.startActivityForResult(new Intent("com.switfpass.pay.PAY").putExtra("tokenId", msg.tokenId)
                .putExtra("tradeType", msg.tradeType).putExtra("appId", msg.appId), 0);
    }
}

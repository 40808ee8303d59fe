// JD Pay stand-in (billing): it opens JD Pay with what it was given; nothing here answers, so nothing is paid.
package com.jdpaysdk.author;

import android.app.Activity;
import android.content.Intent;

public class JDPayAuthor {
    public void author(Activity activity, String orderId, String merchant, String appId, String signData) {
        activity.startActivityForResult(new Intent("com.jdpaysdk.author.PAY").putExtra("orderId", orderId)
                .putExtra("merchant", merchant).putExtra("appId", appId).putExtra("signData", signData), 1024);
    }
}

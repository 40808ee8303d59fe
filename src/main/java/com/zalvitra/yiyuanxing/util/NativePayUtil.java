/*
 * Turns a payment result JSON string into a toast by parsing it with Gson into the given class and
 * showing its toString().
 */
package com.zalvitra.yiyuanxing.util;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;

public class NativePayUtil {
    public static void ShowJsonResultToast(Context context, String json, Class<?> resultClass) {
        // Gson parses leniently here, so single-quoted JSON such as {'payStatus':'JDP_PAY_CANCEL'}
        // is accepted; a null json makes fromJson return null and toString() throw.
        Toast.makeText(context, new Gson().fromJson(json, resultClass).toString(), Toast.LENGTH_SHORT).show();
    }

    public static class JDPayResult {
        public String payStatus;

        @Override
        public String toString() {
            // Only the two exact status strings get their own message; a missing status, null, or
            // any other value shows the failure text.
            return "JDP_PAY_SUCCESS".equals(payStatus) ? "支付成功"
                    : "JDP_PAY_CANCEL".equals(payStatus) ? "支付已取消" : "支付失败";
        }
    }
}

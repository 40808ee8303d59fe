/*
 * Behaves exactly like WXEntryActivity under the name used for payment answers, whose responses
 * are therefore posted with type 0.
 */
package com.zalvitra.yiyuanxing.wxapi;

public class WXPayEntryActivity extends WXEntryActivity {
}

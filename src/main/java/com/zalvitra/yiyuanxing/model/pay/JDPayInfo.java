/*
 * Carries JD payment parameters parsed from page JSON for JDPayAuthor.
 */
package com.zalvitra.yiyuanxing.model.pay;

public class JDPayInfo {
    public String appId;
    public String merchant;
    public String orderId;
    public String signData;
}

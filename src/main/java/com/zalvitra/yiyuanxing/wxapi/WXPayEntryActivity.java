package com.zalvitra.yiyuanxing.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXPayEntryActivity extends WXEntryActivity {
    @Override
    protected int getContentType(BaseResp resp) { return 0; }
}

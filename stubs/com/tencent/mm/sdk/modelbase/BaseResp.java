// WeChat SDK stand-in; answer types: sign-in 1, share 2, pay 5.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    private final int type;

    public BaseResp(int type) { this.type = type; }
    public int getType() { return type; }
}

// Stand-in for BaseReq of the WeChat open SDK (billing; see WXAPIFactory).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}

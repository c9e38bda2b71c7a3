// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq: a plain stand-in.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}

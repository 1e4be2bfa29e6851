// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelbase.BaseReq (not the real SDK).
// A request the app sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}

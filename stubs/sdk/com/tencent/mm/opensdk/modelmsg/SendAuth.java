// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelmsg.SendAuth (not the real SDK).
// Login request; a granted login answers with a one-time code for the open platform.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}

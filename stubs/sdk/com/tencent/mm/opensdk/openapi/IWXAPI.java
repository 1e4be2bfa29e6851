// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.openapi.IWXAPI (not the real SDK).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /**
     * Hands the request to WeChat; false when WeChat is not installed. The answer reaches the
     * event handler on the main thread.
     */
    boolean sendReq(BaseReq req);
}

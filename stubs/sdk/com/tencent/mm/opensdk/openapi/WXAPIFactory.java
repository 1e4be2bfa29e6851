// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.openapi.WXAPIFactory and the WeChat app behind it
// (not the real SDK). By default it is a phone without WeChat: sendReq returns false, nothing is logged in,
// paid or shared. Only a test's own call (setTestAnswer) installs a WeChat that answers.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    private static boolean installed = false;
    private static int answerCode;
    private static String unionid;
    private static String nickname;
    private static String headimgurl;

    /**
     * Test only: WeChat is installed and answers every request with errCode. With
     * BaseResp.ErrCode.ERR_OK a login is granted for this profile and payments and shares complete;
     * with BaseResp.ErrCode.ERR_USER_CANCEL the user cancels.
     */
    public static synchronized void setTestAnswer(int errCode, String unionid, String nickname, String headimgurl) {
        installed = true;
        answerCode = errCode;
        WXAPIFactory.unionid = unionid;
        WXAPIFactory.nickname = nickname;
        WXAPIFactory.headimgurl = headimgurl;
    }

    /**
     * Test only: back to a phone without WeChat.
     */
    public static synchronized void clearTestAnswer() {
        installed = false;
    }

    /**
     * handler may be null when the answers are not needed.
     */
    public static IWXAPI createWXAPI(Context context, final IWXAPIEventHandler handler) {
        final Handler mainHandler = new Handler(context.getMainLooper());
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                final BaseResp resp = answer(req);
                if (resp == null) {
                    return false;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onResp(resp);
                        }
                    }
                });
                return true;
            }
        };
    }

    private static synchronized BaseResp answer(BaseReq req) {
        if (!installed) {
            return null;
        }
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            if (answerCode == BaseResp.ErrCode.ERR_OK) {
                authResp.code = WXOpenPlatform.grant(unionid, nickname, headimgurl);
            }
            resp = authResp;
        } else {
            resp = new BaseResp();
        }
        resp.errCode = answerCode;
        if (req instanceof PayReq && answerCode == BaseResp.ErrCode.ERR_OK
                && (((PayReq) req).prepayId == null || ((PayReq) req).prepayId.isEmpty())) {
            resp.errCode = BaseResp.ErrCode.ERR_COMM;
            resp.errStr = "no prepayId";
        }
        return resp;
    }
}

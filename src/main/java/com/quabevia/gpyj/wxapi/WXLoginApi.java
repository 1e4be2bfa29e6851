package com.quabevia.gpyj.wxapi;

import com.google.gson.Gson;
import com.kr.util.AppUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.WXOpenPlatform;

/**
 * 微信登录：授权得到code，再向开放平台换取用户信息。回调在主线程。
 */
public class WXLoginApi implements IWXAPIEventHandler {

    public interface Callback {
        void onComplete(WXLoginModel data);

        void onError();

        void onCancel();
    }

    private static WXLoginApi instance;

    private final IWXAPI api;
    private Callback callback;

    private WXLoginApi() {
        api = WXAPIFactory.createWXAPI(AppUtil.getContext(), this);
    }

    public static WXLoginApi get() {
        if (instance == null) {
            instance = new WXLoginApi();
        }
        return instance;
    }

    public void doWXLogin(Callback callback) {
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // False when WeChat is not installed
        if (!api.sendReq(req)) {
            this.callback = null;
            callback.onError();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Callback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            cb.onCancel();
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            cb.onError();
        } else {
            String userInfo = WXOpenPlatform.getUserInfo(((SendAuth.Resp) resp).code);
            if (userInfo == null) {
                cb.onError();
            } else {
                cb.onComplete(new Gson().fromJson(userInfo, WXLoginModel.class));
            }
        }
    }
}

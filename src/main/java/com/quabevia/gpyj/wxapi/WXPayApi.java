package com.quabevia.gpyj.wxapi;

import com.kr.util.AppUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付，回调在主线程
 */
public class WXPayApi implements IWXAPIEventHandler {

    public interface Callback {
        void onComplete();

        void onError(String msg);

        void onCancel();
    }

    private static WXPayApi instance;

    private final IWXAPI api;
    private Callback callback;

    private WXPayApi() {
        api = WXAPIFactory.createWXAPI(AppUtil.getContext(), this);
    }

    public static WXPayApi get() {
        if (instance == null) {
            instance = new WXPayApi();
        }
        return instance;
    }

    public void doWXPay(WXpayModel model, Callback callback) {
        PayReq req = new PayReq();
        req.appId = model.appid;
        req.partnerId = model.partnerid;
        req.prepayId = model.prepayid;
        req.packageValue = model.packageValue;
        req.nonceStr = model.noncestr;
        req.timeStamp = model.timestamp;
        req.sign = model.sign;
        this.callback = callback;
        if (!api.sendReq(req)) {
            this.callback = null;
            callback.onError("未安装微信");
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Callback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            cb.onComplete();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            cb.onCancel();
        } else {
            cb.onError(resp.errCode + " " + resp.errStr);
        }
    }
}

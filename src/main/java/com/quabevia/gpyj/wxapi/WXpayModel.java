package com.quabevia.gpyj.wxapi;

import com.google.gson.annotations.SerializedName;

/**
 * 服务端（wxPay / wxAgentPay）返回的微信支付参数
 */
public class WXpayModel {
    public String appid;
    public String partnerid;
    public String prepayid;
    @SerializedName("package")
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}

package com.quabevia.gpyj.wxapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微信用户信息（开放平台userinfo的unionid、nickname、headimgurl）
 */
public class WXLoginModel implements Parcelable {

    public String unionid;
    public String nickname;
    public String headimgurl;

    public WXLoginModel() {
    }

    protected WXLoginModel(Parcel in) {
        unionid = in.readString();
        nickname = in.readString();
        headimgurl = in.readString();
    }

    public static final Creator<WXLoginModel> CREATOR = new Creator<WXLoginModel>() {
        @Override
        public WXLoginModel createFromParcel(Parcel in) {
            return new WXLoginModel(in);
        }

        @Override
        public WXLoginModel[] newArray(int size) {
            return new WXLoginModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unionid);
        dest.writeString(nickname);
        dest.writeString(headimgurl);
    }
}

/*
 * Asks a logged-in user to link a WeChat account. to_wx_login runs the WXLoginApi authorization
 * under a loading dialog. When it completes, the WeChat unionId, avatar and nickname are posted to
 * the update endpoint, and the screen closes if the server returns code 0. to_escape closes
 * without linking, and the back key is ignored.
 */
package com.quabevia.gpyj.ui.main;

import android.os.Bundle;
import android.view.View;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.quabevia.gpyj.wxapi.WXLoginApi;
import com.quabevia.gpyj.wxapi.WXLoginModel;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WXBindActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_bind);
        initView();
    }

    private void initView() {
        findViewById(R.id.to_escape).setOnClickListener(this);
        findViewById(R.id.to_wx_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_escape:
                closeActivityFromTop();
                break;
            case R.id.to_wx_login:
                doWXAuth();
                break;
        }
    }

    private void doWXAuth() {
        WXLoginApi api = WXLoginApi.get();
        // The dialog is shown before authorization starts. Every outcome dismisses it: error,
        // cancel, HTTP failure, or any server response.
        final LoadingProgressDialog ldp = LoadingProgressDialog.show(this,"微信登录中...", true);
        api.doWXLogin(new WXLoginApi.Callback() {
            @Override
            public void onComplete(WXLoginModel data) {
                // Runs only after WeChat authorization succeeds. The dialog stays up through this
                // second request.
                final HttpEncryptRequestParams params = new HttpEncryptRequestParams();
                params.put("unionId",data.unionid);
                params.put("headImg",data.headimgurl);
                params.put("nickName",data.nickname);
                HttpRequest.post("https://api.shop.example/shop-api/api/userInfo/updateUserInfo", params, new HttpCallBack() {
                    @Override
                    public void onFailure() {
                        ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                        ldp.dismiss();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // Code 0 closes the screen. Any other code keeps the user here with
                            // the server's message.
                            if (code == 0) {
                                closeActivityFromTop();
                            } else {
                                ToastUtil.shortShow(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ldp.dismiss();
                        } finally{
                            // The finally block dismisses the dialog for every response, whether
                            // it parsed or not.
                            ldp.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onError() {
                ToastUtil.shortShow("登录失败，请重试。");
                ldp.dismiss();
            }

            @Override
            public void onCancel() {
                // A cancelled authorization just drops the dialog without a message, so the user
                // can try again.
                ldp.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {

    }
}

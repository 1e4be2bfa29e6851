/*
 * Lets a user who has already authorized WeChat bind a phone number and log in. The WeChat profile
 * arrives as a WXLoginModel extra in onCreate. getSmsCode checks the number, asks the server for a
 * code, and on success starts the `run` countdown on mHandler. `run` reschedules itself every
 * second until onDestroy removes it. loginAndRegist checks the phone and code, then posts them
 * with the WeChat profile. On success it stores the returned user info through UserUtil and closes
 * the screen.
 */
package com.quabevia.gpyj.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.UserInfoModel;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.quabevia.gpyj.util.UserUtil;
import com.quabevia.gpyj.wxapi.WXLoginModel;
import com.google.gson.Gson;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.StringUtil;
import com.kr.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Callers must put a WXLoginModel under this key, because loginAndRegist reads its fields
     * without checking them.
     */
    public static final String EXTRAL_WXINFO = "wx_info";//微信信息

    private TextView getSmsCodeTV;// 获取验证码
    /**
     * The countdown value in milliseconds. `run` shows it divided by 1000, subtracts 1000 per
     * tick, and sets it back to 60000 once it reaches 0.
     */
    private int smsecondsS = 60 * 1000;// 剩余时长(毫秒)
    /**
     * Created while the activity is constructed, so it posts to the main thread and can update the
     * button directly.
     */
    private Handler mHandler = new Handler();
    /**
     * initView binds this field and phoneET to the same R.id.phone view, so validation and the
     * posted phone read the same input.
     */
    private EditText phoneNumET ;//输入手机号码
    private WXLoginModel model;//微信信息
    private EditText phoneET;//手机号码输入框
    private EditText smsCodeET;//验证码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_bind);
        model = getIntent().getParcelableExtra(EXTRAL_WXINFO);
        initView();
    }

    private void initView() {
        getSmsCodeTV = findViewById(R.id.to_getCode);
        phoneNumET = findViewById(R.id.phone);
        phoneET = findViewById(R.id.phone);
        smsCodeET = findViewById(R.id.sms_code);
        findViewById(R.id.to_getCode).setOnClickListener(this);
        findViewById(R.id.to_login).setOnClickListener(this);
        findViewById(R.id.to_back).setOnClickListener(this);
    }

    /**
     * The checks run in order: phone not empty, phone well-formed, code not empty. The first one
     * that fails shows a toast and returns, so no request is sent.
     */
    private void loginAndRegist() {
        String phoneNum = phoneNumET.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.shortShow("请输入手机号码");
            return;
        }
        if (!StringUtil.isPhoneNo(phoneNum)) {
            ToastUtil.shortShow("请输入正确的手机号码");
            return;
        }
        if (StringUtil.isEmpty(smsCodeET.getText().toString())) {
            ToastUtil.shortShow("请输入验证码");
            return;
        }
        final HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        params.put("code",smsCodeET.getText().toString());
        params.put("phone",phoneET.getText().toString());
        // The WeChat profile fields from `model` go out in the same request as the phone and SMS
        // code.
        params.put("headImg",model.headimgurl);
        params.put("nickName",model.nickname);
        params.put("unionId",model.unionid);
        HttpRequest.post("https://api.shop.example/shop-api/api/userInfo/appWxLogin", params, new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    try {
                        int code = response.getInt("code");
                        // A code of 0 means success. The "data" object is parsed and saved before
                        // the screen closes; any other code shows the server's "msg".
                        if (code == 0) {
                            UserInfoModel uim = new Gson().fromJson(response.getString("data"), UserInfoModel.class);
                            UserUtil.saveLoginInfo(uim);
                            closeActivityFromTop();
                        } else {
                            ToastUtil.shortShow(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Throwable throwable) {
                    throw throwable;
                }
            }
        });
    }

    /**
     * Applies the same two phone checks as loginAndRegist, then keeps a loading dialog up until
     * the request ends.
     */
    private void getSmsCode() {
        String phoneNum = phoneNumET.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.shortShow("请输入手机号码");
            return;
        }
        if (!StringUtil.isPhoneNo(phoneNum)) {
            ToastUtil.shortShow("请输入正确的手机号码");
            return;
        }
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "", false);
        final HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        params.put("phone", phoneNum);

        HttpRequest.get("https://api.shop.example/shop-api/api/userInfo/getVerificationCode", params, new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                lpd.dismiss();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // Starts the countdown. The first tick runs right away and shows "60s".
                        mHandler.post(run);
                    } else {
                        ToastUtil.shortShow(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The dialog is dismissed on success, on a server error and on a parse failure
                    // alike.
                    lpd.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown stops with the screen.
        mHandler.removeCallbacks(run);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_getCode:// 获取验证码
                getSmsCode();
                break;
            case R.id.to_login:
                loginAndRegist();
                break;
            case R.id.to_back:
                closeActivity();
                break;
        }
    }

    /**
     * One tick per second: it shows 60s, 59s ... 1s, then restores the button on the tick after
     * 1s and resets the value, so the next run shows 60s again.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            if (smsecondsS <= 0) {
                getSmsCodeTV.setText("获取验证码");
                getSmsCodeTV.setClickable(true);
                getSmsCodeTV.setBackgroundResource(R.drawable.pink_text_but);
                getSmsCodeTV.setTextColor(getResources().getColor(R.color.colorPink));
                smsecondsS = 60 * 1000;
            } else {
                getSmsCodeTV.setBackgroundResource(R.drawable.grey_text_but);
                getSmsCodeTV.setTextColor(getResources().getColor(R.color.textColorGrey));
                // Disabling clicks during the countdown stops a second code request until the tick
                // after "1s" makes the button clickable again.
                getSmsCodeTV.setClickable(false);
                getSmsCodeTV.setText(smsecondsS / 1000 + "s");
                // Reschedules itself on mHandler until onDestroy removes it.
                mHandler.postDelayed(run, 1000L);
                // Runs before the delayed tick fires, so the next tick shows one second less, for
                // example 60000 shows "60s" and the next tick shows "59s".
                smsecondsS -= 1000;
            }
        }
    };
}

/*
 * Runs the login screen, where a phone number plus SMS code logs in or registers through one
 * request, and a second path authorizes through WXLoginApi and looks the account up by its union
 * id. Button clicks reach onClick, which dispatches to the request methods. Each
 * HttpCallBack.onSuccess reads a "code" field: 0 means success, and any other value shows the
 * server's "msg". A successful login stores the parsed UserInfoModel through
 * UserUtil.saveLoginInfo and closes the screen. The SMS button's countdown lives in smsecondsS and
 * the run Runnable on mHandler, which onDestroy cancels.
 */
package com.quabevia.gpyj.ui.main;

import android.content.Intent;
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
import com.quabevia.gpyj.ui.widget.AlertMsgDialog;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.quabevia.gpyj.ui.widget.WebviewActivity;
import com.quabevia.gpyj.util.UserUtil;
import com.quabevia.gpyj.wxapi.WXLoginApi;
import com.quabevia.gpyj.wxapi.WXLoginModel;
import com.google.gson.Gson;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.StringUtil;
import com.kr.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The SMS button doubles as the countdown display: run rewrites its text, colours and
     * clickability.
     */
    private TextView getSmsCodeTV;
    private EditText phoneNumET;
    private EditText smsCodeET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initView();
    }

    /**
     * Bound to the same view id as phoneNumET, so both fields always read the same text.
     */
    private EditText phoneET;

    /**
     * Registers this activity as listener on five views; onClick has a case for each, and any
     * other id falls to its empty default.
     */
    private void initView() {
        getSmsCodeTV = findViewById(R.id.to_getCode);
        phoneNumET = findViewById(R.id.phone);
        phoneET = findViewById(R.id.phone);
        smsCodeET = findViewById(R.id.sms_code);

        findViewById(R.id.to_getCode).setOnClickListener(this);
        findViewById(R.id.to_back).setOnClickListener(this);
        findViewById(R.id.to_wx_login).setOnClickListener(this);
        findViewById(R.id.to_login).setOnClickListener(this);
        findViewById(R.id.to_agreement).setOnClickListener(this);
    }

    /**
     * Fetches the server's page table and opens the "TOS" entry in WebviewActivity.
     * REORDER_TO_FRONT with SINGLE_TOP brings back an open WebviewActivity instead of stacking a
     * new one. A malformed reply is only printed, so the user sees nothing.
     */
    private void gotoAgreenment() {
        HttpRequest.get("https://api.app.example/app-api/api/center/selectSomePages", new HttpEncryptRequestParams(),new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject job) {
                try {
                    if (job.getInt("code") == 0) {
                        JSONObject data = job.getJSONObject("data");
                        String url = data.getString("TOS");
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, WebviewActivity.class);
                        intent.putExtra(WebviewActivity.EXTRA_URL, url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intentTo(intent);
                    } else {
                        ToastUtil.shortShow(job.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
            }
        });
    }

    /**
     * Checks run in order (number present, number well formed, code present), and the first
     * failure shows a toast and returns before any request is sent.
     */
    private void loginAndRegist() {
        String phoneNumber = phoneNumET.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.shortShow("请输入手机号码");
            return;
        }
        if (!StringUtil.isPhoneNo(phoneNumber)) {
            ToastUtil.shortShow("请输入正确的手机号码");
            return;
        }
        if (StringUtil.isEmpty(smsCodeET.getText().toString())) {
            ToastUtil.shortShow("请输入验证码");
            return;
        }
        HttpEncryptRequestParams hrp = new HttpEncryptRequestParams();
        hrp.put("code", smsCodeET.getText().toString());
        // Reads phoneET, which shares the view with phoneNumET, so the number sent is the one just
        // validated.
        hrp.put("phone", phoneET.getText().toString());

        HttpRequest.post("https://api.app.example/app-api/api/userInfo/phoneRegister", hrp , new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject job) {
                try {
                    if (job.getInt("code") == 0) {
                        // The "data" member is taken as a string and mapped onto UserInfoModel by
                        // Gson.
                        UserInfoModel uim = new Gson().fromJson(job.getString("data"), UserInfoModel.class);
                        UserUtil.saveLoginInfo(uim);
                        // Runs only after the user info is saved, so the screen that opened login
                        // finds the stored session.
                        closeActivityFromTop();
                    } else {
                        // Registration or code errors appear in a dialog, not a toast, so the
                        // message stays until dismissed.
                        AlertMsgDialog.showDialog(LoginActivity.this,job.getString("msg"),null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
            }
        });
    }


    /**
     * Milliseconds left on the SMS countdown; run takes 1000 off per tick and restores 60000 once
     * it reaches zero.
     */
    private int smsecondsS = 60 * 1000;
    private Handler mHandler = new Handler();

    // Counts down the SMS code button once per second, then re-enables it
    Runnable run = new Runnable() {
        @Override
        public void run() {
            // Trace: the first tick shows "60s" and leaves 59000; the tick that shows "1s" leaves
            // 0, and the next tick takes this branch. That makes 61 runs over about 60 seconds
            // before the button is clickable again.
            if (smsecondsS <= 0) {
                getSmsCodeTV.setText("获取验证码");
                getSmsCodeTV.setClickable(true);
                getSmsCodeTV.setBackgroundResource(R.drawable.pink_text_but);
                getSmsCodeTV.setTextColor(getResources().getColor(R.color.colorPink));
                smsecondsS = 60 * 1000;
            } else {
                getSmsCodeTV.setBackgroundResource(R.drawable.grey_text_but);
                getSmsCodeTV.setTextColor(getResources().getColor(R.color.textColorGrey));
                getSmsCodeTV.setClickable(false);
                getSmsCodeTV.setText(smsecondsS / 1000 + "s");
                // Reposts itself before decrementing, so the text shown this tick is the value
                // from before the subtraction.
                mHandler.postDelayed(run, 1000);
                smsecondsS -= 1000;
            }

        }
    };

    /**
     * Validates the number as loginAndRegist does and shows a blocking loading dialog until the
     * request answers.
     */
    private void getSmsCode() {
        String phoneNumber = phoneNumET.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.shortShow("请输入手机号码");
            return;
        }
        if (!StringUtil.isPhoneNo(phoneNumber)) {
            ToastUtil.shortShow("请输入正确的手机号码");
            return;
        }
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(LoginActivity.this, "", false);
        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        params.put("phone", phoneNumber);
        HttpRequest.get("https://api.app.example/app-api/api/userInfo/getVerificationCode", params, new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject job) {
                try {
                    if (job.getInt("code") == 0) {
                        // The countdown starts only when the server accepts the request, and the
                        // button stays unclickable while it runs, so no second request can start
                        // meanwhile.
                        mHandler.post(run);
                    } else {
                        ToastUtil.shortShow(job.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally clause dismisses the dialog on every onSuccess outcome,
                    // including a malformed reply.
                    lpd.dismiss();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                lpd.dismiss();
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
    public void onBackPressed() {
        // Back leaves the screen the same way as the back button in the layout.
        closeActivityFromTop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_back:
                closeActivityFromTop();
                break;
            case R.id.to_login:
                loginAndRegist();
                break;
            case R.id.to_getCode:
                getSmsCode();
                break;
            case R.id.to_agreement:
                gotoAgreenment();
                break;
            case R.id.to_wx_login:
                doWXAuth();
                break;
            default:
                break;
        }
    }

    /**
     * Authorizes through WXLoginApi, then asks the server for a user with the returned unionid.
     * The loading dialog is dismissed on error, on cancel, and on every server outcome.
     */
    private void doWXAuth() {
        final WXLoginApi wxApi = WXLoginApi.get();
        final LoadingProgressDialog ldp = LoadingProgressDialog.show(this, "微信登录中...", true);
        wxApi.doWXLogin(new WXLoginApi.Callback() {
            @Override
            public void onError() {
                ToastUtil.shortShow("登录失败，请重试。");
                ldp.dismiss();
            }

            @Override
            public void onCancel() {
                ldp.dismiss();
            }

            @Override
            public void onComplete(final WXLoginModel wxm) {

                HttpEncryptRequestParams params = new HttpEncryptRequestParams();
                params.put("unionId",wxm.unionid);
                HttpRequest.get("https://api.app.example/app-api/api/userInfo/selectUserInfoByUnionId", params, new HttpCallBack() {
                    @Override
                    public void onSuccess(JSONObject job) {
                        try {
                            if (job.getInt("code") == 0) {
                                // A reply with no "data" means no account is linked to this union
                                // id, so the user goes to PhoneBindActivity carrying the
                                // WXLoginModel.
                                if(!job.has("data")){
                                    Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this, PhoneBindActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra(PhoneBindActivity.EXTRAL_WXINFO,wxm);
                                    intentTo(intent);
                                }else{
                                    UserInfoModel uim = new Gson().fromJson(job.getString("data"), UserInfoModel.class);
                                    // An account without a phone number also needs binding. Only
                                    // an account that has one is saved and logged in here.
                                    if(StringUtil.isEmpty(uim.phone)){
                                        Intent intent = new Intent();
                                        intent.setClass(LoginActivity.this, PhoneBindActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra(PhoneBindActivity.EXTRAL_WXINFO,wxm);
                                        intentTo(intent);
                                    }else{
                                        UserUtil.saveLoginInfo(uim);
                                        closeActivityFromTop();
                                    }
                                }
                            } else {
                                ToastUtil.shortShow(job.getString("msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ldp.dismiss();
                        } finally {
                            ldp.dismiss();
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                        ldp.dismiss();
                    }
                });

            }
        });
    }
}

/*
 * Lets the user apply to withdraw their income balance to a bank card, or view a WeChat QR code
 * image and save it to the phone's gallery with a long press. On creation it fetches the current
 * balance from the server into incomeBalance and pre-fills the bank form from values that a
 * previous successful withdrawal stored. Tapping the two mode tabs swaps between the bank form,
 * which has the submit button, and the QR image, which has none, and records the chosen mode in
 * type. Submitting validates the fields locally, posts them, and saves the bank details again on
 * success.
 */
package com.quabevia.gpyj.ui.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.sp.UserSPManager;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.widget.AlertMsgDialog;
import com.quabevia.gpyj.ui.widget.ConfirmMsgDialog;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.StringUtil;
import com.kr.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCashActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    private TextView toBankTV;
    private ImageView toBankCornerIV;

    private TextView toWXTV;
    private ImageView toWXCornerIV;

    private EditText nameET;
    private EditText bankNoET;
    private EditText bankNameET;
    private EditText bankZHET;
    private EditText cashET;

    private View bankAreaV;
    private ImageView wxQrCodeIV;

    private TextView toSubmitTV;

    /**
     * Stays 0 until getData's response arrives with code 0, so tapping "get all" before then fills
     * the amount field with "0.0".
     */
    private float incomeBalance = 0.00F;
    //提现方式 1代表微信 2 代表银行卡
    private int type = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_cash);
        // The balance request starts before the views are looked up; its callback finds the
        // balance TextView by id itself, so it does not depend on fields that initView assigns.
        getData();
        initView();
    }

    private void initView() {
        findViewById(R.id.to_back).setOnClickListener(this);
        findViewById(R.id.to_submit).setOnClickListener(this);
        findViewById(R.id.get_all).setOnClickListener(this);

        toBankTV = findViewById(R.id.to_bank);
        toBankTV.setOnClickListener(this);
        toBankCornerIV = findViewById(R.id.to_bank_corner);

        toWXTV = findViewById(R.id.to_wx);
        toWXTV.setOnClickListener(this);
        toWXCornerIV = findViewById(R.id.to_wx_corner);

        nameET = findViewById(R.id.real_name);
        bankNoET = findViewById(R.id.bank_no);
        bankNameET = findViewById(R.id.bank_name);
        bankZHET = findViewById(R.id.bank_zh);
        cashET = findViewById(R.id.cash);

        bankAreaV = findViewById(R.id.bank_area);
        wxQrCodeIV = findViewById(R.id.wx_qr_code);
        wxQrCodeIV.setOnLongClickListener(this);

        toSubmitTV = findViewById(R.id.to_submit);

        ((TextView) findViewById(R.id.title)).setText("收益提现");
        // These keys are written by doSuccess, so the form is empty until one withdrawal has
        // succeeded, and later shows the details last submitted.
        nameET.setText(UserSPManager.getVlaueByKey(UserSPManager.TX_USERNAME));
        bankNoET.setText(UserSPManager.getVlaueByKey(UserSPManager.TX_BANKNO));
        bankNameET.setText(UserSPManager.getVlaueByKey(UserSPManager.TX_BANKNAME));
        bankZHET.setText(UserSPManager.getVlaueByKey(UserSPManager.TX_BANKZH));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_submit:
                toSubmit();
                break;
            case R.id.to_back:
                closeActivity();
                break;
            case R.id.to_bank:
                // Bank mode shows the form and the submit button and highlights the bank tab with
                // its corner marker.
                bankAreaV.setVisibility(View.VISIBLE);
                wxQrCodeIV.setVisibility(View.GONE);
                toBankTV.setBackground(getResources().getDrawable(R.drawable.pink_text_but_4));
                toBankCornerIV.setVisibility(View.VISIBLE);
                toWXTV.setBackground(getResources().getDrawable(R.drawable.grey_text_but_4));
                toWXCornerIV.setVisibility(View.GONE);
                toSubmitTV.setVisibility(View.VISIBLE);
                type = 2;
                break;
            case R.id.to_wx:
                // WeChat mode hides the form and the submit button, so toSubmit cannot be reached
                // while type is 1.
                bankAreaV.setVisibility(View.GONE);
                wxQrCodeIV.setVisibility(View.VISIBLE);
                toBankTV.setBackground(getResources().getDrawable(R.drawable.grey_text_but_4));
                toBankCornerIV.setVisibility(View.GONE);
                toWXTV.setBackground(getResources().getDrawable(R.drawable.pink_text_but_4));
                toWXCornerIV.setVisibility(View.VISIBLE);
                toSubmitTV.setVisibility(View.GONE);
                type = 1;
                break;
            case R.id.get_all:
                // Concatenating a float uses Float.toString, so a balance of 600 shows as "600.0"
                // and 1234.5 as "1234.5"; a negative balance leaves the field untouched.
                if (incomeBalance >= 0) {
                    cashET.setText(incomeBalance + "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns, so the user
     * sees one message at a time. For example, "abc" fails the float check, "499.9" passes it but
     * fails the minimum, and "500" passes both.
     */
    private void toSubmit() {
        String cash = cashET.getText().toString();
        String name = nameET.getText().toString();
        String bankNo = bankNoET.getText().toString();
        String bankName = bankNameET.getText().toString();
        String bankZH = bankZHET.getText().toString();

        if (StringUtil.isEmpty(cash)) {
            ToastUtil.shortShow("请输入提现金额");
            return;
        }
        if (!StringUtil.isFloat(cash)) {
            ToastUtil.shortShow("请输入正确的金额");
            return;
        }
        // The amount field is first checked with StringUtil.isFloat and only then parsed here.
        if (Float.parseFloat(cash) < 500) {
            ToastUtil.shortShow("提现金额应大于500元");
            return;
        }
        if (StringUtil.isEmpty(name)) {
            ToastUtil.shortShow("请输入姓名");
            return;
        }
        if (StringUtil.isEmpty(bankNo)) {
            ToastUtil.shortShow("请输入银行卡号");
            return;
        }
        // Only the card number gets a format check; the name, bank and branch fields just need to
        // be non-empty.
        if (!StringUtil.isNumeric(bankNo)) {
            ToastUtil.shortShow("请输入正确的银行卡号");
            return;
        }
        if (StringUtil.isEmpty(bankName)) {
            ToastUtil.shortShow("请输入开户银行");
            return;
        }
        if (StringUtil.isEmpty(bankZH)) {
            ToastUtil.shortShow("请输入支行名称");
            return;
        }

        // The progress dialog is shown before the request and dismissed in both callbacks, so it
        // closes on success, server error and failure alike.
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "", true);
        String url = "https://api.service-host.example/gpyj-api/api/income/cashOutIncome";
        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        params.put("backCardName", name);
        params.put("backCardNumber", bankNo);
        params.put("bank", bankName);
        params.put("bankAddress", bankZH);
        // The amount is sent as the raw text the user typed, not the parsed float.
        params.put("money", cash);
        params.put("type", type);

        HttpRequest.post(url, params, new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                lpd.dismiss();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The dialog is dismissed before parsing. A JSONException is only printed, so a
                // malformed reply closes the dialog with no message to the user.
                lpd.dismiss();
                try {
                    // A code of 0 means success; any other code shows the server's "msg" text as a
                    // toast.
                    if (jsonObject.getInt("code") == 0) {
                        doSuccess();
                    } else {
                        ToastUtil.shortShow(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    lpd.dismiss();
                }
            }
        });
    }

    /**
     * Reads the form fields again at response time and stores them under the keys that initView
     * reads. It then shows a notice whose confirm button closes the screen.
     */
    private void doSuccess() {
        String name = nameET.getText().toString();
        String bankNo = bankNoET.getText().toString();
        String bankName = bankNameET.getText().toString();
        String bankZH = bankZHET.getText().toString();

        UserSPManager.saveVlaueByKey(UserSPManager.TX_USERNAME, name);
        UserSPManager.saveVlaueByKey(UserSPManager.TX_BANKNO, bankNo);
        UserSPManager.saveVlaueByKey(UserSPManager.TX_BANKNAME, bankName);
        UserSPManager.saveVlaueByKey(UserSPManager.TX_BANKZH, bankZH);

        AlertMsgDialog.showDialog(GetCashActivity.this, "我们会尽快处理您的提现申请，请耐心等待。", "确定", false, new AlertMsgDialog.CallBack() {
            @Override
            public void onConfirm() {
                closeActivity();
            }
        });
    }

    /**
     * Fetches the user's info with an empty parameter set. On code 0 it stores data.incomeBalance,
     * which is a string in the reply, as a float and shows it with a yuan suffix, for example
     * "1234.5元".
     */
    private void getData() {
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "", false);
        String url = "https://api.service-host.example/gpyj-api/api/userInfo/selectUserInfo";
        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        HttpRequest.get(url, params, new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                lpd.dismiss();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject.getInt("code") == 0) {
                        // Parsing the string with Float.parseFloat lets the "get all" button reuse
                        // the same value that the balance label shows.
                        incomeBalance = Float.parseFloat(jsonObject.getJSONObject("data").getString("incomeBalance"));
                        ((TextView) findViewById(R.id.balance)).setText(incomeBalance + "元");
                    } else {
                        ToastUtil.shortShow(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    lpd.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        // From API 23 on, write access is a runtime permission. Without it, the app requests the
        // permission with code 200, and the save continues in onRequestPermissionsResult once the
        // user answers.
        if (Build.VERSION.SDK_INT >=23){
            //检查是否有写文件的权限
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},//请求码
                        200);
            } else {
                saveImgToPhone();
            }
        }else{
            saveImgToPhone();
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, does nothing. The request
        // code is not checked, and only the first result is read, matching the single permission
        // requested.
        if (grantResults.length == 0) {
            return;
        }
        if (Integer.valueOf(grantResults[0]) == PackageManager.PERMISSION_GRANTED) {
            saveImgToPhone();
        } else {
            // A denial shows a dialog that tells the user where to turn on storage access, built
            // from the app's name resource.
            AlertMsgDialog.showDialog(GetCashActivity.this, "您已拒绝保存图片权限，请到您手机的'设置-应用-" + getResources().getString(R.string.app_name) + "-权限管理'中，打开'存储'权限。", null);
        }
    }

    /**
     * Asks the user to confirm first. On confirm it writes the QR view's current rendering as a
     * JPEG into the public DCIM folder, then tells the media scanner so the gallery shows it.
     * Cancelling does nothing.
     */
    private void saveImgToPhone() {

        ConfirmMsgDialog.showDialog(this, "确定保存图片？", "", "取消", "确定", new ConfirmMsgDialog.CallBack() {
            @Override
            public void onConfirm() {
                String fileName;
                File file;
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
                // 优先存到相机目录
                if (new File(path + "/Camera").exists()) {
                    file = new File(path + "/Camera");
                } else {
                    file = new File(path);
                }
                if (!file.exists()) {
                    // mkdir creates only the last folder on the path, so this relies on the parent
                    // directory already existing.
                    file.mkdir();
                }
                // Naming by the current time in milliseconds gives each save a new file, for
                // example 1700000000000.jpg.
                fileName = System.currentTimeMillis() + ".jpg";
                File png = new File(file, fileName);

                FileOutputStream fos;
                try {
                    // 获取bitmap
                    fos = new FileOutputStream(png);
                    // The drawing cache must be enabled for getDrawingCache to return a bitmap of
                    // the view as drawn. Compression quality 100 is the highest JPEG setting.
                    wxQrCodeIV.setDrawingCacheEnabled(true);
                    wxQrCodeIV.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    // 最后通知图库更新
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(png)));
                    ToastUtil.shortShow("图片已储存到您的相册");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Both failure branches show a toast that appends the exception's text after
                    // the failure message.
                    ToastUtil.shortShow("图片保存失败" + e);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.shortShow("图片保存失败" + e);
                }
            }

            @Override
            public void onCancel() {
            }
        });

    }
}

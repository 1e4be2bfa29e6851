/*
 * Sends the user's text from the input field as feedback and, once the server confirms it, shows a
 * thank-you dialog whose confirm button closes the screen.
 */
package com.quabevia.gpyj.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.widget.AlertMsgDialog;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.StringUtil;
import com.kr.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initView();
    }

    private void initView() {
        findViewById(R.id.to_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("意见反馈");
        findViewById(R.id.to_submit).setOnClickListener(this);
    }

    /**
     * The text is read when the button is tapped; empty input stops here with a toast, before any
     * request is built.
     */
    private void doSubmit() {
        String info = ((EditText) findViewById(R.id.input)).getText().toString();
        if (StringUtil.isEmpty(info)) {
            ToastUtil.shortShow("请输入反馈内容");
            return;
        }
        HttpEncryptRequestParams hrp = new HttpEncryptRequestParams();
        hrp.put("feedback", info);
        // No loading dialog is shown, and on failure only a timeout toast appears, so the input
        // stays for a retry.
        HttpRequest.post("https://api.store.example/store-api/api/center/userFeedback", hrp, new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                try {
                    int code = jo.getInt("code");
                    // A non-zero code shows the server's msg; a JSONException is only printed,
                    // with no message to the user.
                    if (code == 0) {
                        doSuccess();
                    } else {
                        ToastUtil.shortShow(jo.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void doSuccess() {
        // The screen closes only in onConfirm, so it stays open until the user acknowledges the
        // dialog.
        AlertMsgDialog.showDialog(this, "我们已经收到您的反馈，感谢参与。", "确定", false, new AlertMsgDialog.CallBack() {
            @Override
            public void onConfirm() {
                closeActivity();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_back:
                closeActivity();
                break;
            case R.id.to_submit:
                doSubmit();
                break;
            default:
                break;
        }
    }
}

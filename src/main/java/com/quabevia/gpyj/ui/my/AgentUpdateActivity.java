/*
 * Fetches a payable order for either an agent promotion, when an AgentUpdateModel is passed, or a
 * product-stock restock, when none is, and pays it through one of two channels. onCreate asks the
 * server for the order: its id is kept in payOrderId and its price is shown, while initView fills
 * in the title and the rights text from the model. The pay button needs the agreement checkbox to
 * be ticked, then asks the server for pay parameters for that payOrderId. payType 1 goes through
 * WXPayApi, and 2 goes through the Alipay PayTask on a worker thread whose result returns to the
 * main thread via AlipayHandler. Both channels end in paySuccess, which shows a dialog and on
 * confirm returns to MainActivity with MainActivity.to_tab set to 3.
 */
package com.quabevia.gpyj.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.AgentUpdateModel;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.widget.AlertMsgDialog;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.quabevia.gpyj.wxapi.WXPayApi;
import com.quabevia.gpyj.wxapi.WXpayModel;
import com.google.gson.Gson;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//agent_update
public class AgentUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys: EXTRA_MODEL carries the parcelable AgentUpdateModel, and EXTRA_ROLE
     * carries an int used as the order type only when no model is passed.
     */
    public static String EXTRA_MODEL = "alm_model";
    public static String EXTRA_ROLE = "user_role";
    /**
     * The what value that tags Alipay result messages, so AlipayHandler can tell them from any
     * other message.
     */
    private static final int SDK_PAY_FLAG = 11;

    private AgentUpdateModel alm;
    /**
     * Stays empty until getOrder gets code 0 back, and is sent unchanged by both wxPay and aliPay.
     */
    private String payOrderId = "";
    private int payType = 1;  // 1微信  2阿里

    /**
     * Built while the activity is constructed, which happens on the main thread, so this
     * no-argument Handler binds to the main looper and handleMessage runs there although doAlipay
     * sends from a worker thread.
     */
    private AlipayHandler alipayHandler = new AlipayHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_update);

        alm = getIntent().getParcelableExtra(EXTRA_MODEL);
        // Defaults to 0 when the extra is absent; it is read even though it is ignored whenever a
        // model is present.
        int role = getIntent().getIntExtra(EXTRA_ROLE, 0);
        // With a model its type wins over role; e.g. a model with type 2 and a role of 5 leads to
        // getOrder(2).
        if (alm == null) {
            getOrder(role);
        } else {
            getOrder(alm.type);
        }
        // getOrder has only started its request, and its callback fills pay_price later, after
        // setContentView has created the views.
        initView();
    }

    private void initView() {
        findViewById(R.id.to_back).setOnClickListener(this);
        findViewById(R.id.to_pay).setOnClickListener(this);
        findViewById(R.id.choose_wx).setOnClickListener(this);
        findViewById(R.id.choose_ali).setOnClickListener(this);
        TextView title = findViewById(R.id.title);
        // Restock mode sets only the title; the description and the agreement area keep whatever
        // the layout defines.
        if (alm == null) {  //补货
            title.setText("产品库补货");
        } else {
            title.setText(alm.desc + "晋升");
            ((TextView) findViewById(R.id.desc_title)).setText(alm.desc + "权益说明：");
            TextView descContent = findViewById(R.id.desc_content);
            // Numbers each right from 1; e.g. ["A","B"] gives "1、A\n2、B\n". A null or empty list
            // leaves desc_content unchanged.
            if (alm.rightList != null && alm.rightList.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < alm.rightList.size(); i++) {
                    stringBuilder.append((i + 1) + "、" + alm.rightList.get(i) + "\n");
                }
                descContent.setText(stringBuilder.toString());
            }

            // The agreement link gets its listener only in this branch, so the to_agreement case
            // in onClick only runs when alm is non-null, which its use of alm.agreement depends
            // on.
            findViewById(R.id.agreen_area).setVisibility(View.VISIBLE);
            TextView agreement = findViewById(R.id.to_agreement);
            agreement.setOnClickListener(this);
            agreement.setText("《" + alm.desc + "协议》");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_back:
                closeActivity();
                break;
            case R.id.choose_wx:
                // Child 2 of each option row is treated as its radio ImageView; both rows are
                // updated so that only the chosen one shows as checked.
                payType = 1;
                ((ImageView) ((LinearLayout) findViewById(R.id.choose_wx)).getChildAt(2)).setImageResource(R.drawable.radio_checked);
                ((ImageView) ((LinearLayout) findViewById(R.id.choose_ali)).getChildAt(2)).setImageResource(R.drawable.radio);
                break;
            case R.id.choose_ali:
                payType = 2;
                ((ImageView) ((LinearLayout) findViewById(R.id.choose_wx)).getChildAt(2)).setImageResource(R.drawable.radio);
                ((ImageView) ((LinearLayout) findViewById(R.id.choose_ali)).getChildAt(2)).setImageResource(R.drawable.radio_checked);
                break;
            case R.id.to_pay:
                // No request is sent until the checkbox is ticked; otherwise the user is asked by
                // toast to read and accept the agreement.
                boolean checked = ((CheckBox) findViewById(R.id.agreen_cb)).isChecked();
                if (checked) {
                    if (payType == 1) {
                        wxPay();
                    } else {
                        aliPay();
                    }
                } else {
                    ToastUtil.longShow("请仔细阅读，并同意协议！");
                }
                break;
            case R.id.to_agreement:
                Intent intent = new Intent(AgentUpdateActivity.this, AgreementActivity.class);
                // These flags bring an existing AgreementActivity instance in the task to the
                // front instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(AgreementActivity.EXTRA_AGREEMENT, alm.agreement);
                intentTo(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Sends orderType "1" with the given type. The loading dialog closes in onFailure and in the
     * finally block of onSuccess, so it closes even when parsing throws.
     */
    private void getOrder(int type) {
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "", true);
        HttpEncryptRequestParams hrp = new HttpEncryptRequestParams();
        hrp.put("orderType", "1");
        hrp.put("type", type);
        HttpRequest.post("https://api.store.example/store-api/api/agent/applyAgent", hrp, new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                lpd.dismiss();
            }

            @Override
            public void onSuccess(JSONObject jo) {
                try {
                    int code = jo.getInt("code");
                    if (code == 0) {
                        JSONObject jsonObject = jo.getJSONObject("data");
                        // If "orderId" or "moneyPayable" is missing, the JSONException skips the
                        // price update and is only printed.
                        payOrderId = jsonObject.getString("orderId");
                        ((TextView) findViewById(R.id.pay_price)).setText("¥" + jsonObject.getString("moneyPayable"));
                    } else {
                        ToastUtil.shortShow(jo.getString("msg"));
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
     * Sends payOrderId with payType "2"; the "data" string of the reply is handed unchanged to the
     * SDK as the order info.
     */
    private void aliPay() {
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "", true);
        HttpEncryptRequestParams hrp = new HttpEncryptRequestParams();
        hrp.put("orderId", payOrderId);
        hrp.put("payType", "2");
        HttpRequest.post("https://api.store.example/store-api/api/agent/aliAgentPay", hrp, new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                lpd.dismiss();
            }

            @Override
            public void onSuccess(JSONObject jo) {
                try {
                    int code = jo.getInt("code");
                    if (code == 0) {
                        String payParam = jo.getString("data");
                        doAlipay(payParam);
                    } else {
                        ToastUtil.shortShow(jo.getString("msg"));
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
     * payV2 blocks until the pay flow ends, so it runs on a new thread, and its result map travels
     * back as an SDK_PAY_FLAG message.
     */
    private void doAlipay(final String paraStr) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(AgentUpdateActivity.this);
                Map<String, String> result = alipay.payV2(paraStr, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                alipayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    class AlipayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The unchecked cast holds because doAlipay is the only sender of
                    // SDK_PAY_FLAG, and it always sends the Map from payV2.
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultStatus = result.get("resultStatus");
                    for (String key : result.keySet()) {
                        Log.e("pay result", key + " : " + result.get(key));
                    }
                    // TextUtils.equals accepts null. Only "9000" leads to paySuccess and "6001"
                    // stays silent; any other status, including a missing one, shows an error
                    // toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // cancelled by the user, nothing to show
                    } else {
                        ToastUtil.longShow("支付发生错误，请重试。");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Same request pattern as aliPay with payType "1"; here "data" is parsed by Gson into a
     * WXpayModel.
     */
    private void wxPay() {
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "", true);
        HttpEncryptRequestParams hrp = new HttpEncryptRequestParams();
        hrp.put("orderId", payOrderId);
        hrp.put("payType", "1");
        HttpRequest.post("https://api.store.example/store-api/api/agent/wxAgentPay", hrp, new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                lpd.dismiss();
            }

            @Override
            public void onSuccess(JSONObject jo) {
                try {
                    int code = jo.getInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        String data = jo.getString("data");
                        WXpayModel wxpayModel = gson.fromJson(data, WXpayModel.class);
                        doWXPay(wxpayModel);
                    } else {
                        ToastUtil.shortShow(jo.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This dialog closes right after doWXPay has opened its own "in progress"
                    // dialog, so one of the two is always on screen during the hand-off.
                    lpd.dismiss();
                }
            }
        });
    }

    /**
     * The outcome arrives through three callbacks, and each one closes the progress dialog; only
     * onComplete calls paySuccess, and onCancel shows nothing.
     */
    private void doWXPay(WXpayModel wxpayModel) {
        WXPayApi wxPayApi = WXPayApi.get();
        final LoadingProgressDialog ldp = LoadingProgressDialog.show(this, "微信支付中...", true);
        wxPayApi.doWXPay(wxpayModel, new WXPayApi.Callback() {
            @Override
            public void onComplete() {
                ldp.dismiss();
                paySuccess();
            }

            @Override
            public void onError(String error) {
                Log.e("==", "支付错误" + error);
                ToastUtil.shortShow("支付发生错误，请重试。");
                ldp.dismiss();
            }

            @Override
            public void onCancel() {
                Log.e("==", "支付取消");
                ldp.dismiss();
            }
        });
    }

    private void paySuccess() {
        Log.e("==", "支付完成");
        AlertMsgDialog.showDialog(this, "支付成功", new AlertMsgDialog.CallBack() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(AgentUpdateActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The static tab index is set before closeTo, so MainActivity can read it when it
                // is brought to the front.
                MainActivity.to_tab = 3;
                closeTo(intent);
            }
        });
    }

}

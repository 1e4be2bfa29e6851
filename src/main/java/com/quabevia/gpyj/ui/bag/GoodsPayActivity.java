/*
 * Pays one existing order. The order id and the price text come from the intent, the user picks
 * one of two pay types, and the pay button asks the server for payment data for that type. For
 * type 2 the returned string goes to the Alipay SDK's PayTask on a background thread, and its
 * result comes back through AlipayHandler on the thread that created the handler. For type 1 the
 * parsed WXpayModel goes to WXPayApi. Both success paths finish this screen and open
 * GoodsPayResultActivity with the same order id.
 */
package com.quabevia.gpyj.ui.bag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.ui.BaseActivity;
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

public class GoodsPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These are the extra keys callers use to pass the order id and the price text shown at the
     * top.
     */
    public static String EXTRA_ORDERID = "data_orderid";
    public static String EXTRA_PAY_PRICE = "data_pay_price";
    private String payOrderId = "";
    private String payPrice= "";
    /**
     * Tags the message that carries the pay result, so the handler can tell it apart from other
     * messages.
     */
    private static final int SDK_PAY_FLAG = 11;// 支付宝支付 返回码
    /**
     * Created along with the activity, so its messages are handled on the thread that built the
     * activity.
     */
    private AlipayHandler alipayHandler = new AlipayHandler();
    // 1：微信支付，2：支付宝支付
    private int payType = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_buy);
        payOrderId = getIntent().getStringExtra(EXTRA_ORDERID);
        payPrice = getIntent().getStringExtra(EXTRA_PAY_PRICE);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        findViewById(R.id.to_back).setOnClickListener(this);
        findViewById(R.id.to_pay).setOnClickListener(this);
        findViewById(R.id.choose_wx).setOnClickListener(this);
        findViewById(R.id.choose_ali).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("支付订单");
        ((TextView)findViewById(R.id.pay_price)).setText("¥ "+payPrice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_back:
                closeActivity();
                break;
            case R.id.to_pay:
                // Any value other than 1 goes to aliPay; the code here only ever sets payType to 1
                // or 2.
                if(payType == 1){
                    wxPay();
                }else{
                    aliPay();
                }
                break;
            case R.id.choose_wx :
                // The radio icon is the third child (index 2) of each option row; both rows are
                // updated so that exactly one shows as checked.
                payType = 1;
                ((ImageView) ((LinearLayout) findViewById(R.id.choose_wx)).getChildAt(2)).setImageResource(R.drawable.radio_checked);
                ((ImageView) ((LinearLayout) findViewById(R.id.choose_ali)).getChildAt(2)).setImageResource(R.drawable.radio);
                break;
            case R.id.choose_ali :
                payType = 2;
                ((ImageView) ((LinearLayout) findViewById(R.id.choose_wx)).getChildAt(2)).setImageResource(R.drawable.radio);
                ((ImageView) ((LinearLayout) findViewById(R.id.choose_ali)).getChildAt(2)).setImageResource(R.drawable.radio_checked);
                break;
        }
    }

    /**
     * The dialog is dismissed either in finally or in onFailure, so it closes on every reply path,
     * including a JSON error.
     */
    private void aliPay() {
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "", true);

        HttpEncryptRequestParams httpParams = new HttpEncryptRequestParams();
        httpParams.put("orderId", payOrderId);
        httpParams.put("payType", "2");
        HttpRequest.post("https://api.shop.example/shop-api/api/orders/aliGoodsPay", httpParams, new HttpCallBack() {

            @Override
            public void onSuccess(JSONObject headers) {
                try {
                    if (headers.getInt("code") == 0) {
                        String oData = headers.getString("data");
                        // The data field is passed on unparsed, as the order string for PayTask.
                        doAlipay(oData);
                    } else {
                        ToastUtil.shortShow(headers.getString("msg"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } finally {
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

    /**
     * payV2 waits for the user to finish paying, so it runs on a new thread; the result map is
     * then posted to alipayHandler so the UI is updated on the handler's thread.
     */
    private void doAlipay(final String paraStr) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(GoodsPayActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> map = alipay.payV2(paraStr,true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = map;
                alipayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Sends the same request shape as aliPay but with payType 1, and parses the data field into
     * WXpayModel before handing it off.
     */
    private void wxPay() {
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "", true);

        HttpEncryptRequestParams httpParams = new HttpEncryptRequestParams();
        httpParams.put("orderId", payOrderId);
        httpParams.put("payType", "1");
        HttpRequest.post("https://api.shop.example/shop-api/api/orders/wxPay", httpParams, new HttpCallBack() {

            @Override
            public void onSuccess(JSONObject headers) {
                try {
                    if (headers.getInt("code") == 0) {
                        Gson gson = new Gson();
                        String gsonStr = headers.getString("data");
                        WXpayModel wxpm = gson.fromJson(gsonStr, WXpayModel.class);
                        // lpd is dismissed in finally right after this hand-off, and doWXPay shows
                        // its own dialog.
                        doWXPay(wxpm);
                    } else {
                        ToastUtil.shortShow(headers.getString("msg"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } finally {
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

    /**
     * Only onComplete leaves the screen; an error shows a toast and a cancel just closes the
     * dialog, so the user can press pay again.
     */
    private void doWXPay(WXpayModel wxpm) {
        WXPayApi wxp = WXPayApi.get();
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "微信支付中...", true);
        wxp.doWXPay(wxpm, new WXPayApi.Callback() {

            @Override
            public void onComplete() {
                lpd.dismiss();
                // finish runs before the result screen starts, so this screen is not left beneath
                // it.
                finish();
                Intent intent = new Intent(GoodsPayActivity.this, GoodsPayResultActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(GoodsPayResultActivity.EXTRA_ORDERID, payOrderId);
                intentTo(intent);
            }

            @Override
            public void onError(String msg) {
                Log.e("==", "支付错误" + msg);
                ToastUtil.shortShow("支付发生错误，请重试。");
                lpd.dismiss();
            }

            @Override
            public void onCancel() {
                Log.e("==", "支付取消");
                lpd.dismiss();
            }
        });
    }

    /**
     * Acts only on SDK_PAY_FLAG messages and ignores anything else.
     */
    class AlipayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    String resultStatus = payResult.get("resultStatus");
                    for (String k : payResult.keySet()) {
                        Log.e("pay result", k + " : " + payResult.get(k));
                    }
                    // 判断resultStatus 为9000则代表支付成功
                    if ("9000".equals(resultStatus)) {
                        finish();
                        // 支付成功，跳转到支付结果页
                        Intent intent = new Intent(GoodsPayActivity.this, GoodsPayResultActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra(GoodsPayResultActivity.EXTRA_ORDERID, payOrderId);
                        intentTo(intent);
                    } else if("6001".equals(resultStatus)){
                        // 用户取消支付
                    }else {
                        // Any other status, including a missing one, shows a retry toast.
                        ToastUtil.longShow("支付发生错误，请重试。");
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }
}

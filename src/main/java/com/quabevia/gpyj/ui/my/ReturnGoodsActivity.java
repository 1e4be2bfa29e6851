/*
 * Sends an after-sale request for a single goods line handed over from the order detail screen.
 * The user picks refund or exchange, which sets type to 1 or 2 and restyles the two choice labels,
 * and then types a reason. doSubmit checks both, posts the line's order and goods ids to the
 * endpoint chosen by type, and on a code 0 answer shows a confirmation dialog whose button closes
 * the screen.
 */
package com.quabevia.gpyj.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.OrderDetailModel;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.widget.AlertMsgDialog;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ImageLoadUtil;
import com.kr.util.StringUtil;
import com.kr.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnGoodsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Must match the key OrderDetailActivity uses when it puts the line extra.
     */
    public static final String EXTRA_ENTITY = "OGIE";
    /**
     * Read as a Parcelable. When the extra is missing it stays null, and initView skips the goods
     * fields.
     */
    private OrderDetailModel.OrdersGoodsInfoListEntity entity;
    private TextView refundTV;
    private TextView renewTV;
    private EditText reasonET;
    /**
     * 0 means no service has been chosen yet, which doSubmit rejects.
     */
    private int type = 0;//1退货 2换货

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_goods);
        entity = getIntent().getParcelableExtra(EXTRA_ENTITY);
        initView();
    }

    private void initView() {
        findViewById(R.id.to_back).setOnClickListener(this);
        findViewById(R.id.to_submit).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("申请售后");

        reasonET = findViewById(R.id.reason);
        refundTV = findViewById(R.id.refund);
        refundTV.setOnClickListener(this);
        renewTV = findViewById(R.id.renew);
        renewTV.setOnClickListener(this);

        if (entity != null) {
            ImageView imgV = findViewById(R.id.goods_img);
            ImageLoadUtil.loadImage(entity.goodsImg, imgV, R.drawable.loading);
            ((TextView) findViewById(R.id.goods_name)).setText(entity.goodsName);
            ((TextView) findViewById(R.id.goods_price)).setText("¥" + entity.goodsSellPrice);
            ((TextView) findViewById(R.id.goods_count)).setText(entity.goodsNumber);
            ((TextView) findViewById(R.id.goods_specs)).setText(entity.goodsProName);
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        switch (vid) {
            case R.id.to_back:
                closeActivity();
                break;
            case R.id.to_submit:
                doSubmit();
                break;
            case R.id.refund:
                // The two branches mirror each other: the tapped label gets the checked style, the
                // other gets the grey one, and type follows the last tap.
                refundTV.setTextColor(getResources().getColor(R.color.colorPink));
                refundTV.setBackground(getResources().getDrawable(R.drawable.label_bg_checked));
                renewTV.setTextColor(getResources().getColor(R.color.textColorGrey));
                renewTV.setBackground(getResources().getDrawable(R.drawable.label_bg_grey));
                type = 1;
                break;
            case R.id.renew:
                renewTV.setTextColor(getResources().getColor(R.color.colorPink));
                renewTV.setBackground(getResources().getDrawable(R.drawable.label_bg_checked));
                refundTV.setTextColor(getResources().getColor(R.color.textColorGrey));
                refundTV.setBackground(getResources().getDrawable(R.drawable.label_bg_grey));
                type = 2;
                break;
            default:
                break;
        }
    }

    private void doSubmit() {
        String url = "";
        String reason = reasonET.getText().toString();
        // The type is checked before the reason, so with neither given only the service prompt
        // appears.
        if (type == 1)
            url = "https://api.shop.example/shop-api/api/orders/returnedOrder";
        else if (type == 2)
            url = "https://api.shop.example/shop-api/api/orders/barterOrder";
        else {
            ToastUtil.shortShow("请选择服务类型");
            return;
        }

        // Nothing is sent until both a service type and a non-empty reason are present.
        if (StringUtil.isEmpty(reason)) {
            ToastUtil.shortShow("请输入原因");
            return;
        }

        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        // The same typed text is sent under both the description and the reason keys.
        params.put("description", reason);
        params.put("reason", reason);
        params.put("orderGoodsId", entity.orderGoodsId);
        params.put("orderId", entity.orderId);
        // Unlike the two fetch screens, no loading dialog is shown around this post.
        HttpRequest.post(url, params, new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Any other code shows the server's msg and leaves the form as typed for
                    // another try.
                    if (jsonObject.getInt("code") == 0) {
                        doSuccess();
                    } else {
                        ToastUtil.shortShow(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void doSuccess() {
        AlertMsgDialog.showDialog(this, "我们已经收到您的申请，会尽快为您处理。", "确定", false, new AlertMsgDialog.CallBack() {
            @Override
            public void onConfirm() {
                // Closing returns to OrderDetailActivity, whose onResume fetches the order again.
                closeActivity();
            }
        });
    }
}

/*
 * Shows one order's detail screen. The order id arrives as an intent extra, and each time the
 * screen resumes the order is fetched from the order-detail endpoint, parsed with Gson into an
 * OrderDetailModel and drawn by dataInflate. Each goods line gets its own inflated row, and lines
 * in status 1 or 2 get an after-sale button whose tag carries the line to ReturnGoodsActivity.
 * Because the fetch runs in onResume, coming back from that screen redraws the order. Back, from
 * the toolbar or the system key, goes to MainActivity when the screen was opened with the "push"
 * source, and otherwise just closes.
 */
package com.quabevia.gpyj.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.OrderDetailModel;
import com.quabevia.gpyj.model.OrderStatusMap;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ImageLoadUtil;
import com.kr.util.StringUtil;
import com.kr.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key of the order id extra, which onCreate reads and getData sends as the orderId request
     * parameter.
     */
    public static final String EXTRA_ORDERID = "order_id";
    /**
     * Key of the source extra; only the value "push" changes where back goes.
     */
    public static final String EXTRA_FROM = "jump_from";
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        // Read once; a missing extra leaves orderId null, and it is still sent as is.
        orderId = getIntent().getStringExtra(EXTRA_ORDERID);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate redraws the order after any screen opened from it
        // closes.
        getData();
    }

    private void initView() {
        findViewById(R.id.to_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("订单详情");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_back:
                doBack();
                break;
            case R.id.to_return:
                // dataInflate sets this tag only on lines in status 1 or 2, and only those rows
                // get this listener.
                OrderDetailModel.OrdersGoodsInfoListEntity entity =
                        (OrderDetailModel.OrdersGoodsInfoListEntity) view.getTag();
                Intent intent = new Intent(this, ReturnGoodsActivity.class);
                // Reorder-to-front brings an existing ReturnGoodsActivity instance forward instead
                // of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(ReturnGoodsActivity.EXTRA_ENTITY, entity);
                intentTo(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through doBack so the system key and the toolbar arrow lead to the same place.
        doBack();
    }

    private void doBack() {
        // Comparing from the literal side means a missing source extra just takes the else branch.
        if ("push".equals(getIntent().getStringExtra(EXTRA_FROM))) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The static tab index is set before closeTo, so it is already in place when
            // MainActivity is brought forward.
            MainActivity.to_tab = 3;
            closeTo(intent);
        } else {
            closeActivity();
        }
    }

    private void getData() {
        // The dialog is dismissed on every answer and on a failure.
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "", true);
        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        params.put("orderId", orderId);
        HttpRequest.get("https://api.shop.example/shop-api/api/orders/selectOrdersDetail", params, new HttpCallBack() {

            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                lpd.dismiss();
            }

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // Code 0 marks success, and any other value shows the server's msg. A missing
                    // code, data or msg field throws JSONException, which is only printed, so the
                    // screen stays as it was.
                    if (object.getInt("code") == 0) {
                        Gson gson = new Gson();
                        String str = object.getString("data");
                        OrderDetailModel orderDetailModel = gson.fromJson(str, OrderDetailModel.class);
                        dataInflate(orderDetailModel);
                    } else {
                        ToastUtil.shortShow(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after dataInflate returns as well as after the error paths.
                    lpd.dismiss();
                }

            }
        });
    }

    private void dataInflate(final OrderDetailModel orderDetailModel) {
        ((TextView) findViewById(R.id.order_status)).setText(
                OrderStatusMap.getNameByStatus(orderDetailModel.ordersStatus));
        //物流信息
        TextView expressTV = findViewById(R.id.express);
        // An empty tracking number shows the placeholder text. Otherwise the label shows the
        // number followed by the company in full-width brackets.
        if (StringUtil.isEmpty(orderDetailModel.postageNo)) {
            expressTV.setText("暂无物流信息···");
        } else {
           expressTV.setText("快递单号：" + orderDetailModel.postageNo + "（" + orderDetailModel.postageCompany + "）");
        }

        ((TextView) findViewById(R.id.userName)).setText(orderDetailModel.customerName);
        ((TextView) findViewById(R.id.phone)).setText(orderDetailModel.customerPhone);
        ((TextView) findViewById(R.id.address)).setText(orderDetailModel.customerAddress);

        LinearLayout container = findViewById(R.id.item_container);
        // getData runs on every resume, so without this each refresh would append another copy of
        // every goods row.
        container.removeAllViews();
        // Cleared too, so a refresh after the lines leave status 1 drops the preparing image.
        ((ImageView) findViewById(R.id.status_img)).setImageDrawable(null);
        // The order-level fields below are written inside this loop, once per line with the same
        // values, so an empty goods list leaves them with their earlier text.
        for (final OrderDetailModel.OrdersGoodsInfoListEntity entity : orderDetailModel.ordersGoodsInfoList) {
            View view = View.inflate(this, R.layout.goods_item, null);
            container.addView(view);

            ImageView imgV = view.findViewById(R.id.goods_img);
            ImageLoadUtil.loadImage(entity.goodsImg, imgV, R.drawable.loading);
            ((TextView) view.findViewById(R.id.goods_name)).setText(entity.goodsName);
            ((TextView) view.findViewById(R.id.goods_price)).setText("¥ " + entity.unitPrice);
            ((TextView) view.findViewById(R.id.goods_count)).setText(entity.goodsNumber);
            ((TextView) view.findViewById(R.id.goods_specs)).setText("规格：" + entity.goodsProName);

            ((TextView) findViewById(R.id.total_price)).setText("¥ " + orderDetailModel.totalSellPrice);

            // A positive stock balance marks a stock order. For example "12.5" shows the stock
            // area with totalSellPrice, while "0" or an empty value shows the pay area with
            // moneyPayable. Exactly one of the two areas is visible.
            if (StringUtil.isNotEmpty(orderDetailModel.stockBalancePayment) &&
                    Float.parseFloat(orderDetailModel.stockBalancePayment) > 0) {//如果是备货单
                findViewById(R.id.stock_pay_area).setVisibility(View.VISIBLE);
                findViewById(R.id.pay_price_area).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.stock_pay)).setText("¥ " + orderDetailModel.totalSellPrice);//备货总价！
            } else {//普通订单
                findViewById(R.id.stock_pay_area).setVisibility(View.GONE);
                findViewById(R.id.pay_price_area).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.pay_price)).setText("¥ " + orderDetailModel.moneyPayable);//实际付款
            }

            ((TextView) findViewById(R.id.order_no)).setText(orderDetailModel.orderId);//订单编号
            ((TextView) findViewById(R.id.pay_time)).setText(orderDetailModel.buyTime);//下单时间

            TextView sendTV = findViewById(R.id.send_time);
            // Each line overwrites this field, so the last line decides: status 1 shows the
            // preparing text, and anything else shows postageTime.
            if (entity.status == 1) {
                sendTV.setText("备货中");
            } else {
                sendTV.setText(orderDetailModel.postageTime);//发货时间
            }

            TextView orderTV = findViewById(R.id.remark);//备注
            // An empty remark leaves whatever text the view already showed.
            if(StringUtil.isNotEmpty(orderDetailModel.remark)){
                orderTV.setText(orderDetailModel.remark);
            }

            //售后
            TextView saleAfterV = view.findViewById(R.id.to_return);
            // Only statuses 1 and 2 get a tag and a click, which casts that tag to the entity.
            // Statuses 3 to 6 show their status name. A status outside 0 to 7 leaves the view as
            // inflated.
            switch (entity.status) {
                // Statuses 0 and 7 hide the after-sale button.
                case 0:
                case 7:
                    saleAfterV.setVisibility(View.GONE);
                    break;
                case 1://备货中
                case 2:
                    saleAfterV.setVisibility(View.VISIBLE);
                    saleAfterV.setOnClickListener(this);
                    saleAfterV.setText("申请售后");
                    saleAfterV.setBackgroundResource(R.drawable.grey_text_but);
                    saleAfterV.setTag(entity);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    saleAfterV.setVisibility(View.VISIBLE);
                    saleAfterV.setText(OrderStatusMap.getNameByStatus(entity.status));
                    break;
            }

            // One status-1 line sets this image for the whole order.
            if (entity.status == 1) {
                ImageView statusImgV = findViewById(R.id.status_img);
                statusImgV.setImageDrawable(getResources().getDrawable(R.drawable.send_package));
            }
        }

    }
}

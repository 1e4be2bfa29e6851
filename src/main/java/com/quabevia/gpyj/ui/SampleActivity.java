package com.quabevia.gpyj.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.OrderGoodsInfoModel;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a list of the user's orders. onCreate sets the layout and title, then getData requests
 * orders with status 1 while a loading dialog is up. On a success code the "data" array is parsed
 * with Gson into ogimList and a new LVAdapter is attached to the ListView; otherwise the server's
 * msg or a timeout message is shown as a toast. LVAdapter reads ogimList directly and fills one
 * recycled row per order.
 */
public class SampleActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Starts empty and is replaced by each successful response; a null parse result is swapped for
     * an empty list, so it is not left null.
     */
    ArrayList<OrderGoodsInfoModel> ogimList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list);//最外层容器
        initView();
        getData(1);
    }

    private void initView() {
        this.findViewById(R.id.to_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("我的订单");
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_back:
                closeActivity();
                break;
            case R.id.item_container:
                break;
        }
    }

    private void getData(int ordersStatus) {

        // The loading dialog is shown before the request and dismissed on every answer and on a
        // failure.
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(SampleActivity.this, "", true);

        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        params.put("status", ordersStatus);
        HttpRequest.get("https://api.shop.example/gpyj-api/api/orders/selectOrdersList", params, new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                lpd.dismiss();
            }


            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    // getInt and getString throw JSONException when "code", "data" or "msg" is
                    // missing; the catch below logs it, and no list or toast appears.
                    if (obj.getInt("code") == 0) {//返回正确
                        Gson gson = new Gson();
                        String dataStr = obj.getString("data");

                        // Gson returns null when data is JSON null, which the next line turns into
                        // an empty list so getCount can call size().
                        ogimList = gson.fromJson(dataStr, new TypeToken<List<OrderGoodsInfoModel>>() {}.getType());
                        if (ogimList == null) ogimList = new ArrayList<>();
                        dataInflate();
                    } else {//返回异常
                        ToastUtil.shortShow(obj.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally also runs when Gson throws its unchecked parse error, which the
                    // JSONException catch does not handle, so the dialog is dismissed before that
                    // error propagates.
                    lpd.dismiss();
                }
            }
        });


    }

    class LVAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ogimList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parentView) {
            Hold hold = null;
            OrderGoodsInfoModel ogim = ogimList.get(i);
            // A row is inflated only when ListView has no view to recycle. Its Hold is stored as
            // the view's tag, and the item_container listener is attached only here, since
            // recycled rows keep it.
            if (null == convertView) {
                convertView = View.inflate(SampleActivity.this, R.layout.order_list_item, null);
                hold = new Hold();
                hold.orderNoTV = convertView.findViewById(R.id.order_no);
                hold.orderStatusTV = convertView.findViewById(R.id.order_status);
                hold.goodsCntSumTV = convertView.findViewById(R.id.goods_cnt_sum);
                hold.goodsAmountTV = convertView.findViewById(R.id.goods_amount);
                hold.containerll=convertView.findViewById(R.id.item_container);

                convertView.setTag(hold);
                convertView.findViewById(R.id.item_container).setOnClickListener(SampleActivity.this);
            } else {
                hold = (Hold) convertView.getTag();
            }

            hold.orderNoTV.setText("订单号："+ogim.orderId);
            // Concatenation turns the status into a String, so setText shows it as text rather
            // than using the overload that treats an int as a resource id.
            hold.orderStatusTV.setText(""+ogim.ordersStatus);
            hold.goodsCntSumTV.setText("共" + ogim.goodsNumbers + "件商品  小计：");
            // The price is shown in the field's own string form after the ¥ sign, with no rounding
            // or formatting here.
            hold.goodsAmountTV.setText("¥" + ogim.totalSellPrice);
            return convertView;
        }
        class Hold {
            TextView orderNoTV,orderStatusTV,goodsCntSumTV,goodsAmountTV;
            LinearLayout containerll;
        }
    }

    private void dataInflate() {
        ((ListView) findViewById(R.id.listview)).setAdapter(new LVAdapter());
    }


}

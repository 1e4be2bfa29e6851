/*
 * Lists the user's orders under four tabs, and the tab index 1 to 4 is sent as the status
 * parameter of the order-list request. getList first slides the divider under the chosen tab with
 * translate. getData then fetches the list, replaces ogimList with the parsed result, and
 * dataInflate shows either the list or the empty view. LVAdapter reads ogimList directly, so each
 * fetched list becomes the rows on the next refresh, and each order row draws its own goods lines.
 * Tapping a row opens OrderDetailActivity with that order's id.
 */
package com.quabevia.gpyj.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.AppRunData;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.OrderGoodsInfoModel;
import com.quabevia.gpyj.model.OrderStatusMap;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ImageLoadUtil;
import com.kr.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key of the starting tab extra; a missing extra opens tab 1.
     */
    public static final String EXTRA_TYPE = "type";
    private ListView listView;
    /**
     * Starts empty and is never left null, because a null parse result is replaced, so getCount
     * can always call size.
     */
    private List<OrderGoodsInfoModel> ogimList = new ArrayList<>();
    private View tabDividerV;
    private int tabWidth;
    private int tabMargin;
    private View noOrderV;
    /**
     * Starts at 1 to match where the divider first sits, at the left edge. translate keeps it
     * equal to the tab the divider was last moved to.
     */
    private int curTab = 1;//当前为全部
    /**
     * An inner class, so it reads the outer ogimList field on each call and sees whichever list
     * the latest fetch assigned.
     */
    LVAdapter lvAdpt = new LVAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list);
        initView();
        // With the default tab 1, translate returns at once. Any other starting tab slides the
        // divider over from the first slot.
        getList(getIntent().getIntExtra(EXTRA_TYPE, 1));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        findViewById(R.id.to_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("我的订单");

        findViewById(R.id.all_order).setOnClickListener(this);
        findViewById(R.id.wait_send).setOnClickListener(this);
        findViewById(R.id.wait_recieve).setOnClickListener(this);
        findViewById(R.id.return_goods).setOnClickListener(this);

        noOrderV = findViewById(R.id.no_order);

        listView = findViewById(R.id.listview);
        listView.setAdapter(lvAdpt);

        tabDividerV = findViewById(R.id.tab_divider);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabDividerV.getLayoutParams();
        tabMargin = getResources().getDimensionPixelSize(R.dimen.dp_25);
        // The tab strip spans the screen less one margin on each side. Example: a 1080 px screen
        // with a 75 px margin gives tabWidth 930 and a divider 232 px wide, since 930 / 4 drops
        // the fraction.
        tabWidth = AppRunData.SCREEN_WIDTH - tabMargin * 2;
        // The divider covers one of four equal tab slots.
        params.width = tabWidth / 4;
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        switch (vid) {
            case R.id.to_back:
                closeActivity();
                break;
            case R.id.all_order:
                getList(1);
                break;
            case R.id.wait_send:
                getList(2);
                break;
            case R.id.wait_recieve:
                getList(3);
                break;
            case R.id.return_goods:
                getList(4);
                break;
            case R.id.item_container:
                // The tag is the OrderGoodsInfoModel bound to this row in getView.
                OrderGoodsInfoModel oModel = (OrderGoodsInfoModel)view.getTag();
                Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(OrderDetailActivity.EXTRA_ORDERID, oModel.orderId);
                intentTo(intent);
                break;
            default:
                break;
        }
    }

    private void getList(int type) {
        // The divider moves before the request, so it follows the tap even if the request fails.
        // Tapping the current tab skips the animation but still fetches again.
        translate(type);
        getData(type);
    }

    private void getData(int type) {
        // Dismissed on every answer and on a failure, as on the detail screen.
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "", true);
        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        // The tab index 1 to 4 is sent unchanged as the status.
        params.put("status", type);
        HttpRequest.get("https://api.shop.example/shop-api/api/orders/selectOrdersList", params, new HttpCallBack() {

            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                lpd.dismiss();
            }

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    if (object.getInt("code") == 0) {
                        Gson gson = new Gson();
                        String str = object.getString("data");
                        // The TypeToken keeps the generic List type, so Gson builds
                        // OrderGoodsInfoModel items rather than maps.
                        ogimList = gson.fromJson(str, new TypeToken<List<OrderGoodsInfoModel>>() {
                        }.getType());
                        if (ogimList == null) ogimList = new ArrayList<>();
                        dataInflate();
                    } else {
                        ToastUtil.shortShow(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    lpd.dismiss();
                }

            }
        });
    }

    private void dataInflate() {
        // A null data field arrives here as an empty list.
        if (ogimList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            noOrderV.setVisibility(View.GONE);
            // Only this branch notifies the adapter. With an empty list the ListView is hidden, so
            // its older rows are not seen.
            lvAdpt.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            noOrderV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 移动动画
     */
    public void translate(int position) {
        // Same tab: no animation runs, and curTab stays as it is.
        if (position == curTab) {
            return;
        }
        // Slot offsets are quarters of tabWidth. With tabWidth 930, going from tab 1 to tab 3
        // animates from 0 to 465 px. The 4f keeps the division in float.
        float curx = (curTab - 1) * tabWidth / 4f;
        float tox = (position - 1) * tabWidth / 4f;

        TranslateAnimation animation = new TranslateAnimation(curx, tox, 0, 0);
        animation.setDuration(300);
        // The translation moves only the drawing, not the layout. Keeping the end state leaves the
        // divider under the new tab, which is also where the next animation starts from curx.
        animation.setFillAfter(true);
        tabDividerV.startAnimation(animation);
        // Updated after the animation starts, so the next call measures from this tab.
        curTab = position;
    }

    class LVAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is the number of orders in the latest successful fetch.
            return ogimList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: the row's own tag holds the Hold, while item_container's tag holds
            // the order.
            Hold hold = null;
            OrderGoodsInfoModel oModel = ogimList.get(position);
            if (convertView == null) {
                convertView = View.inflate(OrderListActivity.this, R.layout.order_list_item, null);
                hold = new Hold();
                hold.orderNoTV = convertView.findViewById(R.id.order_no);
                hold.orderStatusTV = convertView.findViewById(R.id.order_status);
                hold.goodsCntSumTV = convertView.findViewById(R.id.goods_cnt_sum);
                hold.goodsAmountTV = convertView.findViewById(R.id.goods_amount);
                hold.containerll = convertView.findViewById(R.id.item_container);
                convertView.setTag(hold);

                // This tag is set only on first inflate. On a recycled row the tag is replaced
                // below on every bind.
                View view = convertView.findViewById(R.id.item_container);
                view.setOnClickListener(OrderListActivity.this);
                view.setTag(oModel);
            } else {
                hold = (Hold) convertView.getTag();
            }

            // A recycled row drops its earlier goods views and tag, also when this list is null.
            hold.containerll.removeAllViews();
            hold.containerll.setTag(oModel);
            if (oModel.ordersGoodsInfoList != null) {
                for (final OrderGoodsInfoModel.OrdersGoodsInfoListEntity entity : oModel.ordersGoodsInfoList) {
                    View view = View.inflate(OrderListActivity.this, R.layout.goods_item, null);
                    hold.containerll.addView(view);

                    ImageView imgV = view.findViewById(R.id.goods_img);
                    ImageLoadUtil.loadImage(entity.goodsImg, imgV, R.drawable.loading);
                    ((TextView) view.findViewById(R.id.goods_name)).setText(entity.goodsName);
                    ((TextView) view.findViewById(R.id.goods_price)).setText("¥" + entity.unitPrice);
                    ((TextView) view.findViewById(R.id.goods_specs)).setText("规格：" + entity.goodsProName);
                    ((TextView) view.findViewById(R.id.goods_count)).setText(entity.goodsNumber + "");
                }
            }

            hold.orderNoTV.setText("订单号：" + oModel.orderId);
            hold.orderStatusTV.setText("" + OrderStatusMap.getNameByStatus(oModel.ordersStatus));
            // For example, goodsNumbers 3 and totalSellPrice 59 show a count of 3 and an amount of
            // ¥59.
            hold.goodsCntSumTV.setText("共" + oModel.goodsNumbers + "件商品  共计：");
            hold.goodsAmountTV.setText("¥" + oModel.totalSellPrice);
            return convertView;
        }

        /**
         * Caches a row's views, so a recycled row skips the findViewById lookups.
         */
        class Hold {
            TextView orderNoTV;
            TextView orderStatusTV;
            TextView goodsCntSumTV;
            TextView goodsAmountTV;
            LinearLayout containerll;
        }
    }
}

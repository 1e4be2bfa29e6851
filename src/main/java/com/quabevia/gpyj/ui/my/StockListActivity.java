/*
 * Shows a product stock history under two tabs: tab 1 lists pick-up (stock-out) records and tab 2
 * lists restock (stock-in) records. Both onCreate and a tab click go through getList. getList
 * first slides the indicator and recolours the tab labels, then requests that tab's records. A
 * successful response replaces the shared dataList. A new LVAdapter, built with the same tab
 * number, then draws each row from that list; an empty result hides the ListView and shows the
 * no-data view. curTab holds the tab the indicator last moved to, so translate reads it before
 * overwriting it.
 */
package com.quabevia.gpyj.ui.my;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.AppRunData;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.StockRecordModel;
import com.quabevia.gpyj.ui.BaseActivity;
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
 * @Des: 产品库存明细
 */
public class StockListActivity extends BaseActivity implements View.OnClickListener{

    private View            tabDividerV;//tab下面的指示线

    /**
     * Left and right inset of the tab row in pixels, read from a dimension resource in initView;
     * the indicator is three times this wide.
     */
    private int             tabMargin;
    private int             tabWidth;

    /**
     * Replaced whole by each successful response; LVAdapter reads this field directly rather than
     * keeping its own copy.
     */
    private List<StockRecordModel> dataList = new ArrayList<>();

    private View            noDataV;
    private ListView        listView;

    /**
     * Only 1 or 2 are ever stored here, and translate uses it as the indicator's start position.
     */
    private int             curTab = 1;//当前选中的tab

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_list);
        initView();
        // curTab is still 1 here, so the first slide starts and ends on tab 1 and tab 1's records
        // are loaded.
        getList(curTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initView(){
        findViewById(R.id.to_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("产品库明细");

        findViewById(R.id.tab_1).setOnClickListener(this);
        findViewById(R.id.tab_2).setOnClickListener(this);

        noDataV = findViewById(R.id.no_data);
        listView = findViewById(R.id.listview);

        tabDividerV = findViewById(R.id.tab_divider);
        tabMargin = getResources().getDimensionPixelSize(R.dimen.dp_25);
        // Example: a 75 px margin gives a 225 px indicator.
        tabWidth = tabMargin*3;
    }

    /**
     * 切换tab文字颜色
     */
    private void changeTabColor(int position) {
        ((TextView) findViewById(R.id.tab_1)).setTextColor(getResources().getColor(R.color.textColorBlack));
        ((TextView) findViewById(R.id.tab_2)).setTextColor(getResources().getColor(R.color.textColorBlack));

        // Tab 2 is the fallback, so any position other than 1 or 2 also highlights tab 2.
        TextView tabCurTV = findViewById(R.id.tab_2);

        if (position == 1) {
            tabCurTV = findViewById(R.id.tab_1);
        } else if (position == 2) {
            tabCurTV = findViewById(R.id.tab_2);
        }

        tabCurTV.setTextColor(getResources().getColor(R.color.colorPink));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.to_back:
                //返回
                closeActivity();
                break;
            case R.id.tab_1:
                // The tab number doubles as the record type passed to getData and LVAdapter.
                getList(1);
                break;
            case R.id.tab_2:
                getList(2);
                break;
            default:
                break;
        }
    }

    /**
     * The tab switches before the request, so the list keeps showing the previous tab's rows until
     * the response arrives.
     */
    private void getList(int type){
        translate(type);
        getData(type);
    }

    private void getData(final int type){
        String url = ""; //库存提货记录
        // Any type other than 1 requests the restock list.
        if (type == 1){
            url = "https://api.shop.example/shop-api/api/stock/selectUserStockOuts";
        }else{
            url = "https://api.shop.example/shop-api/api/stock/selectUserStockIns";
        }
        //请求服务器
        final LoadingProgressDialog dialog = LoadingProgressDialog.show(this, "", true);
        HttpRequest.get(url,new HttpEncryptRequestParams(), new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                dialog.dismiss();
            }

            @Override
            public void onSuccess(JSONObject retText) {
                try {
                    // Code 0 means success. A missing code or data key throws JSONException, which
                    // is only logged, leaving dataList and the screen unchanged.
                    if (retText.getInt("code") == 0){//成功
                        Gson gson = new Gson();
                        String data = retText.getString("data");
                        // The data field is read as a string and parsed through a TypeToken so
                        // Gson keeps the element type; a JSON null parses to null, which the next
                        // line turns into an empty list.
                        dataList = gson.fromJson(data,new TypeToken<List<StockRecordModel>>(){}.getType());
                        if (dataList == null) dataList = new ArrayList<>();

                        if (dataList.size() > 0){
                            listView.setVisibility(View.VISIBLE);
                            noDataV.setVisibility(View.GONE);
                            // A new adapter is built for each response so it carries this
                            // request's type.
                            listView.setAdapter(new LVAdapter(type));
                        }else{
                            listView.setVisibility(View.GONE);
                            noDataV.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // A non-zero code shows the server's msg text as a toast.
                        ToastUtil.shortShow(retText.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The dialog is dismissed in finally so a JSON error or a non-zero code still
                    // closes it; onFailure dismisses it too.
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 动画
     */
    public void translate(int type) {
        //修改文字颜色
        changeTabColor(type);
        // Example: with a 1080 px screen and a 75 px margin, (540-75)/2 is 232 by integer
        // division, minus 112.5 gives 119.5 for tab 1. Tab 2 adds (1080-150)/2 = 465, giving
        // 584.5.
        float from = ((AppRunData.SCREEN_WIDTH/2- tabMargin)/2-tabWidth/2f)+(curTab-1)*(AppRunData.SCREEN_WIDTH-tabMargin*2)/2;
        float to = ((AppRunData.SCREEN_WIDTH/2- tabMargin)/2-tabWidth/2f)+(type-1)*(AppRunData.SCREEN_WIDTH-tabMargin*2)/2;
        TranslateAnimation anim = new TranslateAnimation(from,to, 0, 0 );
        anim.setDuration(300);
        // Keeps the indicator at its end position after the 300 ms slide instead of snapping back
        // to its layout position.
        anim.setFillAfter(true);
        tabDividerV.startAnimation(anim);
        // Updated only after both offsets are computed, since from needs the previous tab.
        curTab = type;
    }

    private void dataInflate(){

    }
    /**
     * Draws dataList rows for one tab type, fixed at construction, and reuses row views through
     * the Hold tag.
     */
    class LVAdapter extends BaseAdapter{

        private int type = 1;
        public LVAdapter(int type){
            this.type = type;
        }
        @Override
        public int getCount() {
            return dataList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final StockRecordModel model = dataList.get(position);
            // New rows are inflated and their fields looked up once, then cached in a Hold tag;
            // recycled rows skip both steps.
            if (convertView == null) {
                convertView = View.inflate(StockListActivity.this, R.layout.stock_list_item, null);
                Hold hold = new Hold();
                hold.orderIdTV = convertView.findViewById(R.id.orderID);
                hold.timeTV = convertView.findViewById(R.id.time);

                hold.goodsNameTV = convertView.findViewById(R.id.goods_name);
                hold.userNameTV = convertView.findViewById(R.id.userName);

                hold.incomeTV = convertView.findViewById(R.id.income);
                hold.balanceTV = convertView.findViewById(R.id.balance);

                hold.moneyTV = convertView.findViewById(R.id.money);

                convertView.setTag(hold);
            }

            final Hold hold = (Hold) convertView.getTag();
            // Type 1 fills order, time, goods and nickname, and hides income and balance. Any
            // other type fills restock fields and hides goods and nickname. Since the type is
            // fixed per adapter, every row of one adapter takes the same branch.
            if (type == 1){
                hold.orderIdTV.setText("订单编号："+model.orderId);
                hold.timeTV.setText("下单时间："+model.createTime);
                // moneyType "4" shows the description alone; any other value, including null,
                // appends the goods name.
                if ("4".equals(model.moneyType)){
                    hold.goodsNameTV.setText("提货类型："+model.stockDesc);
                }else{
                    hold.goodsNameTV.setText("提货类型："+model.stockDesc+model.goodsName);
                }
                hold.userNameTV.setText("昵    称："+model.nickName);
                hold.incomeTV.setVisibility(View.GONE);
                hold.balanceTV.setVisibility(View.GONE);

                hold.moneyTV.setText(model.money);
                hold.moneyTV.setBackground(getResources().getDrawable(R.drawable.blue_bg_but_5));
            }else{
                hold.orderIdTV.setText("交易单号："+model.stockOrderId);
                hold.timeTV.setText("补货时间："+model.createTime);
                hold.incomeTV.setText("补货金额："+model.money);
                hold.balanceTV.setText("当前库存："+model.stockBalance);
                hold.goodsNameTV.setVisibility(View.GONE);
                hold.userNameTV.setVisibility(View.GONE);

                // Restock amounts get a leading plus sign and a pink badge; pick-up amounts show
                // the raw value on a blue badge.
                hold.moneyTV.setText("+"+model.money);
                hold.moneyTV.setBackground(getResources().getDrawable(R.drawable.pink_bg_but_5));
            }

            return convertView;
        }

        class Hold {
            public TextView orderIdTV;
            public TextView timeTV;
            public TextView goodsNameTV;
            public TextView userNameTV;
            public TextView incomeTV;
            public TextView balanceTV;
            public TextView moneyTV;
        }
    }
}

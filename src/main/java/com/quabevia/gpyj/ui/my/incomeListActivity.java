/*
 * Shows the user's income history under three tabs: order income, agent income and withdrawal
 * records. The title shows the total passed in through EXTRA_INCOME, and a button opens
 * GetCashActivity. A tab click calls getList with a position for the indicator and tab colours and
 * a type for the request. Both come from the tab's number, so they are equal. A successful
 * response replaces the shared dataList, and a new LVAdapter for that type picks the row layout
 * and fields. curTab holds the indicator's last position, so translate reads it before overwriting
 * it.
 */
package com.quabevia.gpyj.ui.my;

import android.content.Intent;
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
import com.quabevia.gpyj.model.IncomeModel;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.StringUtil;
import com.kr.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Des: 我的收益
 */
public class incomeListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Key of the string extra shown after the currency sign in the title; when it is absent,
     * getStringExtra returns null and the title shows the text null.
     */
    public final static String EXTRA_INCOME = "income";

    private View            tabDividerV;//tab下面的指示线

    /**
     * Side inset of the tab row in pixels, from a dimension resource; the indicator width is three
     * times this.
     */
    private int             tabMargin;
    private int             tabWidth;

    private List<IncomeModel> dataList = new ArrayList<>();

    private View            noDataV;
    private ListView        listView;

    private int             curTab = 1;//当前选中的tab
    /**
     * initView sets this to 3 before any translate call; translate splits the usable width into
     * this many equal pieces.
     */
    private int             tabNum = 2;//Tab数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.income_list);
        initView();
        // Position 1 and type curTab (also 1) load order income, and the indicator slides from tab
        // 1 to tab 1, so it does not move.
        getList(1,curTab);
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
        findViewById(R.id.get_cash).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("我的收益：¥"+getIntent().getStringExtra(EXTRA_INCOME));

        noDataV = findViewById(R.id.no_data);
        listView = findViewById(R.id.listview);

        tabDividerV = findViewById(R.id.tab_divider);
        tabMargin = getResources().getDimensionPixelSize(R.dimen.dp_25);
        tabWidth = tabMargin*3;
        tabNum = 3;

        TextView tab1TV = findViewById(R.id.tab_1);
        tab1TV.setText("订单收益");
        // Each tab's tag holds its number as an Integer, which onClick unboxes as the request
        // type.
        tab1TV.setTag(1);
        tab1TV.setOnClickListener(this);
        TextView tab2TV = findViewById(R.id.tab_2);
        tab2TV.setText("代理收益");
        tab2TV.setTag(2);
        tab2TV.setOnClickListener(this);
        TextView tab3TV = findViewById(R.id.tab_3);
        tab3TV.setText("提现记录");
        tab3TV.setTag(3);
        tab3TV.setOnClickListener(this);
    }

    /**
     * 切换tab文字颜色
     */
    private void changeTabColor(int position) {
        ((TextView) findViewById(R.id.tab_1)).setTextColor(getResources().getColor(R.color.textColorBlack));
        ((TextView) findViewById(R.id.tab_2)).setTextColor(getResources().getColor(R.color.textColorBlack));
        // Tab 3 is the fallback after the reset, so any position outside 1 to 3 highlights tab 3.
        TextView tabCurTV = findViewById(R.id.tab_3);
        tabCurTV.setTextColor(getResources().getColor(R.color.textColorBlack));

        if (position == 1) {
            tabCurTV = findViewById(R.id.tab_1);
        } else if (position == 2) {
            tabCurTV = findViewById(R.id.tab_2);
        } else if (position == 3) {
            tabCurTV = findViewById(R.id.tab_3);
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
                // Position and tag are the same number here: position drives the animation and
                // colours, the tag drives the URL and row layout.
                getList(1,(int)v.getTag());
                break;
            case R.id.tab_2:
                getList(2,(int)v.getTag());
                break;
            case R.id.tab_3:
                getList(3,(int)v.getTag());
                break;
            case R.id.get_cash:
                //提现
                Intent intent = new Intent();
                intent.setClass(this, GetCashActivity.class);
                //已存在的实例移到前台
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentTo(intent);
            default:
                break;
        }
    }

    /**
     * Indicator and colours change before the request, so the old rows stay on screen until the
     * response replaces them.
     */
    private void getList(int position, int type){
        translate(position);
        getData(type);
    }

    private void getData(final int type){
        String url = ""; //收益明细 1.订单收益记录 2.代理收益记录 3.提现记录
        // Only 1 to 3 reach this switch from onCreate and onClick; any other value would leave url
        // empty.
        switch (type){
            case 1:
                url = "https://api.shop.example/shop-api/api/income/selectUserOrderIncome";
                break;
            case 2:
                url = "https://api.shop.example/shop-api/api/income/selectUserAgentIncome";
                break;
            case 3:
                url = "https://api.shop.example/shop-api/api/income/selectUserCashIncome";
                break;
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
                    // A missing code or data key throws JSONException, which is only logged and
                    // leaves the list unchanged; a non-zero code shows the server's msg as a
                    // toast.
                    if (retText.getInt("code") == 0){//成功
                        Gson gson = new Gson();
                        String data = retText.getString("data");
                        // Parsed through a TypeToken so Gson builds IncomeModel elements; a JSON
                        // null parses to null, which the next line replaces with an empty list.
                        dataList = gson.fromJson(data,new TypeToken<List<IncomeModel>>(){}.getType());
                        if (dataList == null) dataList = new ArrayList<>();

                        if (dataList.size() > 0){
                            listView.setVisibility(View.VISIBLE);
                            noDataV.setVisibility(View.GONE);
                            // A new adapter is built for each response so its type matches this
                            // request's row layout.
                            listView.setAdapter(new LVAdapter(type));
                        }else{
                            listView.setVisibility(View.GONE);
                            noDataV.setVisibility(View.VISIBLE);
                        }
                    }else{
                        ToastUtil.shortShow(retText.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This runs on success, error code or JSON error alike; onFailure dismisses
                    // the dialog too.
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 动画
     */
    public void translate(int position) {
        //修改文字颜色
        changeTabColor(position);
        // Example: a 1080 px screen and 75 px margin give scrWidth 930. With three tabs, tabPieceW
        // is 310 (integer division happens before the float). With tabWidth 225, the indicator
        // sits at 42.5, 352.5 and 662.5 px for tabs 1 to 3, centred in each piece.
        int scrWidth = AppRunData.SCREEN_WIDTH - tabMargin*2;
        float tabPieceW = scrWidth/tabNum;
        float from = (tabPieceW-tabWidth)/2+(curTab-1)*tabPieceW;
        float to = (tabPieceW-tabWidth)/2+(position-1)*tabPieceW;
        TranslateAnimation anim = new TranslateAnimation(from,to, 0, 0 );
        anim.setDuration(300);
        // Keeps the indicator at the end position after the 300 ms slide instead of snapping back.
        anim.setFillAfter(true);
        tabDividerV.startAnimation(anim);
        // Assigned last because from was computed from the previous tab.
        curTab = position;
    }

    /**
     * Draws dataList rows for one type fixed at construction; it keeps no view cache, so every
     * getView call looks its fields up again.
     */
    class LVAdapter extends BaseAdapter{

        private int type = 0;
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
            final IncomeModel model = dataList.get(position);
            if (convertView == null) {
                // The layout is chosen only when a row is first inflated: type 3 uses the
                // withdrawal row layout and the others share the income row. A recycled row keeps
                // its layout, which matches because every row of one adapter has the same type.
                if (type == 3){
                    convertView = View.inflate(incomeListActivity.this, R.layout.income_list_item_getcash, null);
                }else{
                    convertView = View.inflate(incomeListActivity.this, R.layout.income_list_item, null);
                }
            }
            // Type 1 shows the order number, goods name and nickname, and shows the wfp view only
            // for unassigned status.
            if (type == 1){
                TextView orderIdTV = convertView.findViewById(R.id.orderID);
                orderIdTV.setText("订单编号："+model.orderId);
                convertView.findViewById(R.id.order_area).setVisibility(View.VISIBLE);
                TextView goodsNameTV = convertView.findViewById(R.id.goods_name);
                goodsNameTV.setText("商品名称："+model.goodsName);
                goodsNameTV.setVisibility(View.VISIBLE);
                TextView userNameTV = convertView.findViewById(R.id.userName);
                userNameTV.setText("昵    称："+model.nickName);
                userNameTV.setVisibility(View.VISIBLE);
                TextView wfpTV = convertView.findViewById(R.id.wfp);
                // Only incomeStatus "0" shows the wfp view; any other value, including null, hides
                // it.
                if ("0".equals(model.incomeStatus)){
                    wfpTV.setVisibility(View.VISIBLE);
                }else{
                    wfpTV.setVisibility(View.GONE);
                }
            }else if (type == 2){
                TextView userNameTV = convertView.findViewById(R.id.userName);
                userNameTV.setText("代理昵称："+model.agentNickName);
                userNameTV.setVisibility(View.VISIBLE);
                TextView agentLevelTV = convertView.findViewById(R.id.agent_level);
                agentLevelTV.setText("收益明细："+model.agentRoleName);
                agentLevelTV.setVisibility(View.VISIBLE);
                TextView userLevelTV = convertView.findViewById(R.id.user_level);
                userLevelTV.setText(model.rebateLevel);
                userLevelTV.setVisibility(View.VISIBLE);
                // Level "一级" gets a pink frame and text; any other level, including null, gets
                // yellow.
                if ("一级".equals(model.rebateLevel)){
                    userLevelTV.setBackground(getResources().getDrawable(R.drawable.pink_text_but_3));
                    userLevelTV.setTextColor(getResources().getColor(R.color.colorPink));
                }else{
                    userLevelTV.setBackground(getResources().getDrawable(R.drawable.yellow_text_but_3));
                    userLevelTV.setTextColor(getResources().getColor(R.color.colorYellow));
                }
            }else if (type == 3){
                // Withdrawal rows show the status string exactly as the server sent it, with no
                // label.
                TextView statusTV = convertView.findViewById(R.id.status);
                statusTV.setText(model.status);
            }
            TextView moneyTV = convertView.findViewById(R.id.money);
            moneyTV.setText(model.money);
            // A minus sign anywhere in the amount turns it blue, e.g. "-12.50"; "30.00" or an
            // empty amount stays pink.
            if (StringUtil.isNotEmpty(model.money)&&model.money.indexOf("-")>-1){
                moneyTV.setTextColor(getResources().getColor(R.color.colorBlue));
            }else{
                moneyTV.setTextColor(getResources().getColor(R.color.colorPink));
            }
            TextView timeTV = convertView.findViewById(R.id.time);
            // Time is filled and shown for every type, after the type-specific fields.
            timeTV.setText("时    间："+model.createTime);
            timeTV.setVisibility(View.VISIBLE);

            return convertView;
        }
    }
}

/*
 * Shows today's sales in a list. A loading dialog covers the request, and a successful answer
 * replaces tim and calls dataInflate. dataInflate puts the totals in a list header, adds a footer
 * when there are no sales, and attaches LVAdapter, which draws one row per entry of
 * tim.saleInfoList.
 */
package com.quabevia.gpyj.ui.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.TodayIncomeModel;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayIncomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts as an empty model. The adapter that reads it is only attached after a load has
     * replaced it.
     */
    TodayIncomeModel tim = new TodayIncomeModel();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.today_income);
        initView();
        getData();
    }
    private void initView(){
        findViewById(R.id.to_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("今日销售");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_back:
                closeActivity();
                break;
            default:
                break;
        }
    }

    private void getData() {
        // The dialog is closed in onFailure and, through finally, after any success answer,
        // including non-zero codes and parse errors, so it closes whichever callback runs.
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "", true);
        HttpRequest.get("https://api.shop.example/gpyj-api/api/income/selectUserTodayIncome", new HttpEncryptRequestParams(),
                new HttpCallBack() {
                    @Override
                    public void onFailure() {
                        lpd.dismiss();
                        ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // Non-zero codes show the server's msg, and no list content is built.
                            if (code == 0) {
                                Gson gson = new Gson();
                                String returnDataStr = response.getString("data");

                                tim = gson.fromJson(returnDataStr, TodayIncomeModel.class);
                                dataInflate();

                            } else {
                                ToastUtil.shortShow(response.getString("msg"));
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
     * The header carries the totals: money shows userIncome as sent, and wfp gets a "¥ " prefix.
     * Header and footer are added before setAdapter is called.
     */
    private void dataInflate() {
        ListView lv = findViewById(R.id.listview);
        View headerV = View.inflate(this, R.layout.today_income_header, null);
        lv.addHeaderView(headerV);
        ((TextView) headerV.findViewById(R.id.money)).setText(tim.userIncome);
        ((TextView) headerV.findViewById(R.id.wfp)).setText("¥ " + tim.userIncomePeriod);
        // The footer is added only when there are no sale rows, so an empty day shows the header
        // plus that footer.
        if (tim.saleInfoList.size() == 0) {
            View footerV = View.inflate(this, R.layout.today_income_footer, null);
            lv.addFooterView(footerV);
        }
        lv.setAdapter(new LVAdapter());
    }

    class LVAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tim.saleInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Positions here exclude the header, because ListView wraps the adapter and asks it
            // only for data rows.
            TodayIncomeModel.SaleInfoListEntity sil = tim.saleInfoList.get(i);
            Hold h;
            // Row views are looked up once and kept in a Hold on the row's tag for reuse.
            if (view == null) {
                view = View.inflate(TodayIncomeActivity.this, R.layout.today_income_item, null);
                h = new Hold();

                h.timeTV = view.findViewById(R.id.time);
                h.goodsNameTV = view.findViewById(R.id.goods_name);
                h.nickNameTV = view.findViewById(R.id.userName);
                h.orderMoneyTV = view.findViewById(R.id.money);
                h.wfpTV = view.findViewById(R.id.wfp);

                view.setTag(h);
            } else {
                h = (Hold) view.getTag();
            }
            h.timeTV.setText("下单时间："+sil.timeStr);
            h.goodsNameTV.setText("收益明细："+sil.goodsName);
            h.nickNameTV.setText("昵    称："+sil.nikeNme);

            h.orderMoneyTV.setText(sil.money);
            // A status of "0" shows the wfp mark, and any other value, null included, hides it.
            // Both branches set visibility, so a recycled row never keeps the previous row's
            // state.
            if ("0".equals(sil.status))
                h.wfpTV.setVisibility(View.VISIBLE);
            else h.wfpTV.setVisibility(View.GONE);

            return view;
        }
        class Hold {
            TextView nickNameTV;
            TextView timeTV;
            TextView goodsNameTV;
            TextView orderMoneyTV;
            TextView wfpTV;
        }
    }
}

/*
 * Final screen after a payment: it keeps the order id from the intent and offers two ways out. One
 * goes back to MainActivity with its static to_tab set to 1; the other goes on to
 * OrderDetailActivity for that order. Back is swallowed, so these two buttons are the only exits.
 */
package com.quabevia.gpyj.ui.bag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.my.OrderDetailActivity;

public class GoodsPayResultActivity extends BaseActivity implements View.OnClickListener {
    public static String EXTRA_ORDERID = "data_orderid";
    private String payOrderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_pay_result);
        payOrderId = getIntent().getStringExtra(EXTRA_ORDERID);

        findViewById(R.id.to_home).setOnClickListener(this);
        findViewById(R.id.to_order).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_home:
                Intent gotomainIntent2 = new Intent(this, MainActivity.class);
                gotomainIntent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // This static field is set before navigating, so it already holds 1 when
                // MainActivity is brought back.
                MainActivity.to_tab = 1;
                closeTo(gotomainIntent2);
                break;
            case R.id.to_order:
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The order screen reads the id under its own extra key, not this screen's.
                intent.putExtra(OrderDetailActivity.EXTRA_ORDERID, payOrderId);
                intentTo(intent);
                // finish runs after the order screen is started, which removes this result screen
                // from the back stack.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 结果页屏蔽返回键
    }

}

/*
 * Loads a goods list from the server and lets the user tick goods and change their quantities. It
 * keeps a running total of the ticked goods and passes those goods to SubmitOrderActivity. getData
 * fills biList, and dataInflate attaches LVAdapter. Every row button reports to the activity's
 * onClick, which finds the row's model through the view tag that getView sets. checkedGID is the
 * shared selection, keyed by goodsId, and getView, checkAll, calculate and the pay button all read
 * it. After any change to it, changeCheckAll and calculate must run so the check-all box and the
 * total stay in step.
 */
package com.quabevia.gpyj.ui.bag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.BagItemModel;
import com.quabevia.gpyj.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ImageLoadUtil;
import com.kr.util.ToastUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZitiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView checkAllIV;
    private TextView amountTV;
    private ListView lv;
    /**
     * Each successful load replaces this list whole, and a null parse result becomes an empty
     * list, so it is never null after a load. Adapter positions index straight into it.
     */
    private List<BagItemModel> biList = new ArrayList<>();
    //选中的商品ID列表
    private List<String> checkedGID = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ziti_list);
        ((TextView) findViewById(R.id.title)).setText("自提商城");
        amountTV = findViewById(R.id.amount);
        lv = findViewById(R.id.listview);
        findViewById(R.id.to_pay).setOnClickListener(this);
        findViewById(R.id.to_back).setOnClickListener(this);
        checkAllIV = findViewById(R.id.check_all);
        checkAllIV.setOnClickListener(this);
        // checkAll reads this tag as the check-all state. "no" means the next click selects
        // everything, and "yes" means it clears the selection. It starts as "no" because nothing
        // is selected yet.
        checkAllIV.setTag("no");
        getData();
    }

    private void getData() {
        HttpRequest.get("https://api.shop.example/gpyj-api/api/goods/appGoodsLibrary", new HttpEncryptRequestParams(),
                new HttpCallBack() {
                    @Override
                    public void onFailure() {
                        ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // Only code 0 carries goods. Any other code shows the server's msg and
                            // leaves the current list and rows as they are.
                            if (code == 0) {
                                Gson gson = new Gson();
                                String returnDataStr = response.getString("data");
                                // Gson gives null here if "data" is the JSON null, which is an
                                // empty list.
                                biList = gson.fromJson(returnDataStr, new TypeToken<List<BagItemModel>>() {
                                }.getType());
                                if (biList == null) biList = new ArrayList<>();
                                dataInflate();
                            } else {
                                ToastUtil.shortShow(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // A missing code, data or msg field ends up here and is only logged,
                            // so the screen keeps what it showed before.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void dataInflate() {
        // With no goods the footer is hidden and no adapter is set, so the list stays blank.
        if (biList.size() > 0) {
            findViewById(R.id.footer).setVisibility(View.VISIBLE);
            lv.setAdapter(new LVAdapter());
        } else {
            findViewById(R.id.footer).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the total from scratch over biList instead of adjusting it, so it stays right after
     * any quantity or selection change; each ticked row adds buyNumber times goodsPrice. Example:
     * ticked rows of 2 × 12.5 and 1 × 3 give 25 + 3 = 28, shown as "28.00". With nothing ticked it
     * shows "0.00".
     */
    private void calculate(){
        BigDecimal amount = new BigDecimal(0);
        for (int i = 0; i < biList.size(); i++) {
            BagItemModel bim = biList.get(i);
            if (checkedGID.contains(bim.goodsId)) {
                amount = amount.add(new BigDecimal(bim.buyNumber).multiply(new BigDecimal(bim.goodsPrice)));
            }
        }
        // DecimalFormat rounds to two places in its default half-even mode, so an exact 1.005 is
        // shown as "1.00".
        String s = new DecimalFormat("0.00").format(amount);
        amountTV.setText(s + "");
    }

    /**
     * Ticks the check-all box only when the number of selected ids equals the row count, so an
     * empty list never shows it ticked. The tag is kept in step with the image because checkAll
     * reads the tag, not the image.
     */
    private void changeCheckAll() {
        if (checkedGID.size() > 0 && (checkedGID.size() == biList.size())) {
            checkAllIV.setImageResource(R.drawable.checkbox_checked);
            checkAllIV.setTag("yes");
        } else {
            checkAllIV.setImageResource(R.drawable.checkbox);
            checkAllIV.setTag("no");
        }
    }

    /**
     * Toggles the whole selection based on the tag: a "yes" tag leaves checkedGID empty, and any
     * other tag refills it with every goodsId in biList order. Only rows that have a child view
     * are repainted here. Other rows take their state from checkedGID when getView draws them.
     */
    private void checkAll() {
        checkedGID = new ArrayList<>();
        String tag = (String) checkAllIV.getTag();
        for (int i = 0; i < biList.size(); i++) {
            View itemV = lv.getChildAt(i);
            // rows that are not on screen have no child view; getView refreshes them later
            ImageView checkboxIV = itemV == null ? null : (ImageView) itemV.findViewById(R.id.checkbox);
            if ("yes".equals(tag)) {
                if (checkboxIV != null) {
                    checkboxIV.setImageResource(R.drawable.checkbox);
                }
            } else {
                if (checkboxIV != null) {
                    checkboxIV.setImageResource(R.drawable.checkbox_checked);
                }
                checkedGID.add(biList.get(i).goodsId);
            }
        }
        // changeCheckAll flips the tag to match the new selection, so the next click does the
        // opposite.
        changeCheckAll();
        calculate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_back:
                closeActivity();
                break;
            case R.id.check_all:
                //全选商品
                checkAll();
                break;
            case R.id.checkbox:
                // getView tags every checkbox with the row's current model, so the click acts on
                // the right item even in a recycled row.
                BagItemModel bim = (BagItemModel) v.getTag();
                // Toggles by goodsId. The image is changed directly because the list is not
                // redrawn after this click.
                if (checkedGID.contains(bim.goodsId)) {
                    ((ImageView) v).setImageResource(R.drawable.checkbox);
                    checkedGID.remove(bim.goodsId);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.checkbox_checked);
                    checkedGID.add(bim.goodsId);
                }
                changeCheckAll();
                calculate();
                break;
            case R.id.goods_img:
                BagItemModel bim0 = (BagItemModel) v.getTag();
                //跳转商品详情
                Intent i = new Intent(ZitiActivity.this, GoodsDetailActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("gId", bim0.goodsId);
                i.putExtra("gName", bim0.goodsName);
                intentTo(i);
                break;
            //减数量
            case R.id.minus:
                BagItemModel bim1 = (BagItemModel) v.getTag();
                // Quantity never drops below 1 from this button; at 1 the click does nothing and
                // the total is not recomputed.
                if (bim1.buyNumber == 1) {
                    return;
                }
                // The row's Hold is the tag of the clicked button's parent, so this depends on
                // minus and plus sitting directly inside the row root that getView tagged.
                LVAdapter.Hold h = (LVAdapter.Hold) ((ViewGroup) v.getParent()).getTag();
                // The count changes on the shared model itself, so calculate, later getView calls
                // and the pay button all see the new quantity.
                bim1.buyNumber -= 1;
                h.goodsCountTV.setText(bim1.buyNumber + "");
                calculate();
                break;
            //加数量
            case R.id.plus:
                BagItemModel bim2 = (BagItemModel) v.getTag();
                LVAdapter.Hold h0 = (LVAdapter.Hold) ((ViewGroup) v.getParent()).getTag();
                // No upper limit is applied to the quantity here.
                bim2.buyNumber += 1;
                h0.goodsCountTV.setText(bim2.buyNumber + "");
                calculate();
                break;
            case R.id.to_pay:
                //跳转提交订单页
                if (checkedGID.size() > 0) {
                    List<BagItemModel> gli = new ArrayList<>();
                    for (BagItemModel bimx : biList) {
                        if (checkedGID.contains(bimx.goodsId)) {
                            gli.add(bimx);
                        }
                    }
                    Intent i0 = new Intent(this, SubmitOrderActivity.class);
                    i0.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The cast lets the selected models travel in the intent as a parcelable list,
                    // which needs BagItemModel to be Parcelable.
                    i0.putParcelableArrayListExtra(SubmitOrderActivity.EXTRA_GOODS_LIST, (ArrayList<? extends Parcelable>) gli);
                    intentTo(i0);
                } else {
                    ToastUtil.shortShow("请选择要自提的商品");
                }
                break;
        }
    }

    /**
     * Builds rows from biList by position; getCount follows the live size of the list.
     */
    class LVAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return biList.size();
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
            BagItemModel bim = biList.get(position);
            Hold h;
            // A new row is inflated and its views looked up once into a Hold stored as the row's
            // tag, so reused rows take them from the tag. All four buttons share the activity as
            // their listener, and onClick tells them apart by view id.
            if (convertView == null) {
                convertView = View.inflate(ZitiActivity.this, R.layout.ziti_item, null);
                h = new Hold();
                h.checkboxIV = convertView.findViewById(R.id.checkbox);
                h.checkboxIV.setOnClickListener(ZitiActivity.this);
                h.goodsImgIV = convertView.findViewById(R.id.goods_img);
                h.goodsImgIV.setOnClickListener(ZitiActivity.this);
                h.goodsNameTV = convertView.findViewById(R.id.goods_name);
                h.goodsSpecsTV = convertView.findViewById(R.id.goods_specs);
                h.goodsPriceTV = convertView.findViewById(R.id.goods_price);

                h.minusIV = convertView.findViewById(R.id.minus);
                h.minusIV.setOnClickListener(ZitiActivity.this);
                h.plusIV = convertView.findViewById(R.id.plus);
                h.plusIV.setOnClickListener(ZitiActivity.this);
                h.goodsCountTV = convertView.findViewById(R.id.goods_count);
                convertView.setTag(h);
            } else {
                h = (Hold) convertView.getTag();
            }
            // recycled rows must point at the current item
            h.checkboxIV.setTag(bim);
            h.goodsImgIV.setTag(bim);
            h.minusIV.setTag(bim);
            h.plusIV.setTag(bim);
            ImageLoadUtil.loadImage(bim.goodsImg, h.goodsImgIV, R.drawable.loading);
            h.goodsNameTV.setText(bim.goodsName);
            h.goodsSpecsTV.setText("规格：" + bim.goodsSpecs);
            h.goodsPriceTV.setText("¥ " + bim.goodsPrice);
            h.goodsCountTV.setText(bim.buyNumber + "");
            // The tick image is rebuilt from checkedGID on every call, which is how rows that
            // scroll in after checkAll pick up the new selection.
            if (checkedGID.contains(bim.goodsId)) {
                h.checkboxIV.setImageResource(R.drawable.checkbox_checked);
            } else {
                h.checkboxIV.setImageResource(R.drawable.checkbox);
            }
            return convertView;
        }

        /**
         * Cached child views of one row. The minus and plus handlers reach it through their
         * parent's tag to update goodsCountTV.
         */
        class Hold {
            View itemV;
            ImageView checkboxIV;
            ImageView goodsImgIV;
            TextView goodsNameTV;
            TextView goodsSpecsTV;
            TextView goodsPriceTV;
            ImageView minusIV;
            ImageView plusIV;
            TextView goodsCountTV;
        }
    }
}

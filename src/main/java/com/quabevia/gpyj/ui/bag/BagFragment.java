/*
 * Shopping-bag screen: lists the logged-in user's cart items, lets the user tick items, change
 * quantities and delete items, and passes the ticked items on to SubmitOrderActivity. Two fields
 * carry the state: biList holds the items from the server and checkedGID holds the ticked
 * goodsIds; the adapter, calculate, changeCheckAll and the click handler all read them. Each
 * onResume resets the views by login state. When logged in, it fetches the cart, keeps only ticks
 * of goods still present, rebinds the list and refreshes the check-all box and the total. Quantity
 * changes edit only the local items and the total.
 */
package com.quabevia.gpyj.ui.bag;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.BagItemModel;
import com.quabevia.gpyj.ui.main.LoginActivity;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.widget.ConfirmMsgDialog;
import com.quabevia.gpyj.util.UserUtil;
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

/**
 * 作用：
 * 购物袋
 */
public class BagFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view from onCreateView; onResume and dataInflate look up views through it, so they
     * depend on onCreateView having run first, as the fragment lifecycle ensures.
     */
    private View view;
    private ListView lv;
    private TextView amountTV;
    /**
     * Replaced, not updated, by each fetch; the adapter reads this field on every call, so it
     * always works on the latest assigned list.
     */
    private List<BagItemModel> biList = new ArrayList<>();
    private ImageView checkAllIV;
    /**
     * Selection is kept by goodsId, not by row, so it survives refreshes, and rows that share a
     * goodsId show the same tick.
     */
    private List<String> checkedGID = new ArrayList<>();

    public BagFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bag, container, false);

        TextView titleTV = view.findViewById(R.id.title);
        titleTV.setText("购物袋");
        view.findViewById(R.id.to_back).setVisibility(View.GONE);
        amountTV = view.findViewById(R.id.amount);

        lv = view.findViewById(R.id.listview);
        this.view.findViewById(R.id.to_pay).setOnClickListener(this);
        checkAllIV = view.findViewById(R.id.check_all);
        checkAllIV.setOnClickListener(this);
        // The tag records whether every item is ticked: checkAll reads it to choose between
        // ticking all and clearing all, and changeCheckAll keeps it in step.
        checkAllIV.setTag("no");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView runs on every resume and hides the footer, which dataInflate shows again once a
        // fetch returns items.
        initView(view);
        // When logged out, no request is made and the previous biList stays in memory while the
        // list view is hidden.
        if (UserUtil.isLogin())
            getData();
        Log.e("bagFragment onResume", "" + System.currentTimeMillis());
    }

    private void initView(View view) {
        view.findViewById(R.id.footer).setVisibility(View.GONE);
        if (UserUtil.isLogin()) {
            view.findViewById(R.id.no_content).setVisibility(View.GONE);
            view.findViewById(R.id.listview).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.bag_desc)).setText("您的购物车是空的哟~");
            view.findViewById(R.id.to_login).setVisibility(View.GONE);
        } else {

            view.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
            view.findViewById(R.id.listview).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.bag_desc)).setText("登录后可查看购物袋中的商品");
            TextView to_login = view.findViewById(R.id.to_login);
            to_login.setVisibility(View.VISIBLE);
            to_login.setOnClickListener(this);
        }
    }

    private void getData() {
        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        HttpRequest.get("https://api.shop.example/gpyj-api/api/goods/selectCartItems", params, new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
            }


            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    if (obj.getInt("code") == 0) {//返回正确
                        Gson gson = new Gson();
                        String dataStr = obj.getString("data");
                        // Replaces the whole list. Items whose goodsId is still present stay
                        // selected; ticks of goods no longer in the list are dropped.
                        biList = gson.fromJson(dataStr, new TypeToken<List<BagItemModel>>() {}.getType());
                        if (biList == null) biList = new ArrayList<>();
                        List<String> ids = new ArrayList<>();
                        for (BagItemModel bi : biList) ids.add(bi.goodsId);
                        // Example: ticks [A, B] and a fetched cart of B and C leave ticks [B], so
                        // changeCheckAll and calculate count only goods still present.
                        checkedGID.retainAll(ids);
                        dataInflate();
                        changeCheckAll();
                        calculate();
                    } else {//返回异常
                        ToastUtil.shortShow(obj.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private void dataInflate() {

        // The list gets a fresh adapter, so no row of the old list stays. An empty cart shows the
        // no_content view and hides the footer.
        lv.setAdapter(new LVAdapter());
        if (biList.size() > 0) {
            view.findViewById(R.id.footer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.no_content).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.footer).setVisibility(View.GONE);
            view.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds buyNumber times goodsPrice for ticked items only, using BigDecimal, then formats to two
     * decimals. For example, a ticked 2 × 12.5 plus an unticked 1 × 3.1 gives 25.00; with nothing
     * ticked the total is 0.00.
     */
    private void calculate() {
        BigDecimal total = new BigDecimal(0);
        for (int i = 0; i < biList.size(); i++) {
            BagItemModel bi = biList.get(i);
            if (checkedGID.contains(bi.goodsId)) {
                total = total.add(new BigDecimal(bi.buyNumber).multiply(new BigDecimal(bi.goodsPrice)));
            }
        }

        // DecimalFormat rounds half-even by default, so an exact 10.125 shows as 10.12 and 10.135
        // as 10.14.
        DecimalFormat df = new DecimalFormat("0.00");
        String price = df.format(total);
        amountTV.setText("" + price);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_pay:
                // The order list is built in cart order from the ticked goods only; with no ticks
                // nothing is opened and a toast asks for a choice.
                if (checkedGID.size() > 0) {
                    ArrayList<BagItemModel> list = new ArrayList<>();
                    for (BagItemModel bi : biList) {
                        if (checkedGID.contains(bi.goodsId)) {
                            list.add(bi);
                        }
                    }

                    Intent toSumbitOrder = new Intent(getActivity(), SubmitOrderActivity.class);
                    // With these flags, an existing SubmitOrderActivity in the task is brought to
                    // the front and reused instead of stacking another copy.
                    toSumbitOrder.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // BagItemModel is Parcelable, as this extra requires. The intent is then
                    // started through a cast to MainActivity, so any other host activity throws
                    // ClassCastException.
                    toSumbitOrder.putParcelableArrayListExtra(SubmitOrderActivity.EXTRA_GOODS_LIST, list);
                    ((MainActivity) getActivity()).intentTo(toSumbitOrder);
                } else {
                    ToastUtil.shortShow("请选择要购买的商品");
                }
                break;
            case R.id.check_all:
                checkAll();
                break;
            case R.id.checkbox:
                BagItemModel bi = (BagItemModel) view.getTag();
                // The tapped image and checkedGID are changed directly without rebinding the list;
                // changeCheckAll and calculate then refresh the check-all box and the total.
                if (checkedGID.contains(bi.goodsId)) {
                    ((ImageView) view).setImageResource(R.drawable.checkbox);
                    checkedGID.remove(bi.goodsId);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.checkbox_checked);
                    checkedGID.add(bi.goodsId);
                }
                changeCheckAll();
                calculate();
                break;
            case R.id.to_del:
                BagItemModel bagItem1 = (BagItemModel) view.getTag();
                toDel(bagItem1);
                break;
            case R.id.to_login:
                jumptoLogin();
                break;
            case R.id.plus:
                BagItemModel bagItem3 = (BagItemModel) view.getTag();
                // The row root's tag holds the Hold, so this works only while plus and minus are
                // direct children of the row's top view.
                ViewGroup vg3 = (ViewGroup) view.getParent();
                LVAdapter.Hold hold3 = (LVAdapter.Hold) vg3.getTag();
                // Only the local item changes; no request updates the server's quantity here, and
                // the next fetch replaces the item with the server's copy.
                bagItem3.buyNumber++;
                hold3.goodsCountTV.setText("" + bagItem3.buyNumber);
                calculate();
                break;
            case R.id.minus:
                BagItemModel bagItem2 = (BagItemModel) view.getTag();
                // Quantity cannot go below 1 through this button; at 1 the tap is ignored.
                if (bagItem2.buyNumber == 1)
                    return;
                ViewGroup vg2 = (ViewGroup) view.getParent();
                LVAdapter.Hold hold2 = (LVAdapter.Hold) vg2.getTag();
                bagItem2.buyNumber--;
                hold2.goodsCountTV.setText("" + bagItem2.buyNumber);
                calculate();
                break;
        }
    }


    private void toDel(final BagItemModel bi) {


        // Deletion starts only from onConfirm; cancel leaves the cart unchanged.
        ConfirmMsgDialog.showDialog(getActivity(), "确认删除？", "", "取消", "确认", new ConfirmMsgDialog.CallBack() {
            @Override
            public void onConfirm() {
                delGoods(bi);
            }

            @Override
            public void onCancel() {
            }
        });

    }


    private void delGoods(final BagItemModel bi) {
        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        // The server deletes by cartItemId, while the local selection is cleared by goodsId.
        params.put("cartItemId", bi.cartItemId);
        HttpRequest.get("https://api.shop.example/gpyj-api/api/goods/deleteCartItemGoods", params, new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow("删除失败，请稍后重试");
            }


            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    // The local list and ticks change only after the server reports success; then
                    // the check-all box, the total and the rows are redrawn.
                    if (obj.getInt("code") == 0) {
                        //商品删除成功
                        biList.remove(bi);
                        checkedGID.remove(bi.goodsId);
                        changeCheckAll();//修改全选状态
                        calculate();//重新计算总价格
                        dataInflate();//重新加载数据
                    } else {//返回异常
                        ToastUtil.shortShow(obj.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void changeCheckAll() {
        // Both checks are needed, because with an empty cart 0 == 0 would otherwise show check-all
        // ticked. Example: 3 items and 3 ticks give ticked; 3 items and 2 ticks do not.
        if (checkedGID.size() > 0 && checkedGID.size() == biList.size()) {
            checkAllIV.setImageResource(R.drawable.checkbox_checked);
            checkAllIV.setTag("yes");
        } else {
            checkAllIV.setImageResource(R.drawable.checkbox);
            checkAllIV.setTag("no");
        }
    }

    private void checkAll() {

        // A new list replaces the old ticks, and the tag read next sets the new state: "yes"
        // clears every tick, and anything else ticks every item.
        checkedGID = new ArrayList<>();
        String tag = (String) checkAllIV.getTag();
        for (int i = 0; i < biList.size(); i++) {
            // rows scrolled off screen have no child view; the adapter redraws them from checkedGID
            View row = lv.getChildAt(i);
            ImageView checkbox = row == null ? null : (ImageView) row.findViewById(R.id.checkbox);
            if ("yes".equals(tag)) {//什么都不选
                if (checkbox != null)
                    checkbox.setImageResource(R.drawable.checkbox);
            } else {
                if (checkbox != null)
                    checkbox.setImageResource(R.drawable.checkbox_checked);
                checkedGID.add(biList.get(i).goodsId);
            }
        }
        changeCheckAll();
        calculate();
    }

    private void jumptoLogin() {
        Intent toLoginIntent = new Intent();
        toLoginIntent.setClass(getContext(), LoginActivity.class);
        toLoginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ((MainActivity) getActivity()).intentFromBottom(toLoginIntent);
    }

    class LVAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return biList.size();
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
            BagItemModel bi = biList.get(i);
            if (null == convertView) {
                // Listeners for checkbox, delete, minus and plus are attached only at inflation;
                // recycled rows keep them and get fresh tags below.
                convertView = View.inflate(getContext(), R.layout.bag_item, null);
                hold = new Hold();
                hold.checkboxIV = convertView.findViewById(R.id.checkbox);
                hold.checkboxIV.setOnClickListener(BagFragment.this);
                hold.goodsImgIV = convertView.findViewById(R.id.goods_img);
                hold.goodsNameTV = convertView.findViewById(R.id.goods_name);
                hold.toDelIV = convertView.findViewById(R.id.to_del);
                hold.toDelIV.setOnClickListener(BagFragment.this);
                hold.goodsSpecsTV = convertView.findViewById(R.id.goods_specs);
                hold.goodsPriceTV = convertView.findViewById(R.id.goods_price);
                hold.minusIV = convertView.findViewById(R.id.minus);
                hold.minusIV.setOnClickListener(BagFragment.this);
                hold.plusIV = convertView.findViewById(R.id.plus);
                hold.plusIV.setOnClickListener(BagFragment.this);
                hold.goodsCountTV = convertView.findViewById(R.id.goods_count);
                convertView.setTag(hold);
            } else {
                hold = (Hold) convertView.getTag();
            }
            // recycled rows must point at the item they now show
            hold.checkboxIV.setTag(bi);
            hold.toDelIV.setTag(bi);
            hold.minusIV.setTag(bi);
            hold.plusIV.setTag(bi);

            ImageLoadUtil.loadImage(bi.goodsImg, hold.goodsImgIV, R.drawable.loading);
            hold.goodsNameTV.setText(bi.goodsName);
            hold.goodsSpecsTV.setText("规格：" + bi.goodsSpecs);
            hold.goodsPriceTV.setText("¥ " + bi.goodsPrice);
            hold.goodsCountTV.setText("" + bi.buyNumber);
            // The tick image comes from checkedGID on every bind, so recycled rows and rows
            // redrawn after checkAll match the selection.
            if (checkedGID.contains(bi.goodsId))
                hold.checkboxIV.setImageResource(R.drawable.checkbox_checked);
            else
                hold.checkboxIV.setImageResource(R.drawable.checkbox);
            return convertView;
        }

        class Hold {
            ImageView checkboxIV, goodsImgIV, toDelIV, minusIV, plusIV;
            TextView goodsNameTV, goodsSpecsTV, goodsPriceTV, goodsCountTV;
        }
    }

}

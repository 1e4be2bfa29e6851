/*
 * Shows a checkout screen for the goods passed in through the intent and sends the order to the
 * shop server. onCreate reads the item list, builds a list with an address header and a price
 * footer, and starts three independent requests for the default address, the user info and the
 * payable amount. Each successful callback stores its result and sets its own loaded flag.
 * calculatePrice waits for user info and payable amount, and doSubmit waits for all three. After a
 * successful order the screen opens the payment or result page and finishes.
 */
package com.quabevia.gpyj.ui.bag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.AddressInfoModel;
import com.quabevia.gpyj.model.BagItemModel;
import com.quabevia.gpyj.model.UserInfoModel;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.my.AddressListActivity;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ImageLoadUtil;
import com.kr.util.StringUtil;
import com.kr.util.ToastUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单页面
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * selectAddressV and addAddressV both live inside listHeaderV; after inflateAddress exactly
	 * one of them is visible.
	 */
	private View listHeaderV, selectAddressV, addAddressV;
	/**
	 * Replaced in onCreate by the list from the intent; the adapter, calculatePrice and both
	 * item-list builders read it.
	 */
	private List<BagItemModel> biList = new ArrayList<BagItemModel>();
	private AddressInfoModel aim = null;
	private UserInfoModel uim = null;
	/**
	 * These flags are set only in success callbacks whose code is 0 (or by a picked address) and
	 * are never cleared, so a failed request keeps doSubmit blocked.
	 */
	private boolean userDataLoadSucc = false;
	private boolean rateDataLoadSucc = false;
	private boolean addressDataLoadSucc = false;
	public static String EXTRA_GOODS_LIST = "goods_list";
	public static String EXTRA_DEFAULT_ADDRESS = "default_address";
	/**
	 * Used both as the request code when opening the address list and as the result code
	 * onActivityResult expects back.
	 */
	public static int SELECT_ADDRESS_RESULT = 1000;
	/**
	 * Holds the server's "money" value, the amount the order costs; it stays 0.0 until the
	 * payable-amount request succeeds.
	 */
	private float ratePrice = 0.0f;
	/**
	 * Caches the five views of one row so a recycled row skips the findViewById lookups.
	 */
	class Hold {
		public ImageView goodsImgIV;
		public TextView goodsNameTV;
		public TextView goodsSpecsTV;
		public TextView goodsPriceTV;
		public TextView goodsCountTV;
	}
	/**
	 * Rows mirror biList one to one; the ListView adds the header and footer around these rows, so
	 * position here counts goods only.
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
			Hold h = null;
			// convertView is null only for a fresh row; otherwise the Hold stored in its tag is
			// reused and just refilled below.
			if(convertView == null){
				convertView = View.inflate(SubmitOrderActivity.this, R.layout.submit_order_item, null);
				h = new Hold();
				h.goodsImgIV = convertView.findViewById(R.id.goods_img);
				h.goodsNameTV = convertView.findViewById(R.id.goods_name);
				h.goodsPriceTV = convertView.findViewById(R.id.goods_price);
				h.goodsSpecsTV = convertView.findViewById(R.id.goods_specs);
				h.goodsCountTV = convertView.findViewById(R.id.goods_count);
				convertView.setTag(h);
			}else{
				h = (Hold) convertView.getTag();
			}
			ImageLoadUtil.loadImage(bim.goodsImg, h.goodsImgIV, R.drawable.loading);
			h.goodsNameTV.setText(bim.goodsName);
			h.goodsPriceTV.setText("¥ " + bim.goodsPrice);
			h.goodsSpecsTV.setText("规格：" + bim.goodsSpecs);
			// Concatenating with an empty string hands setText text rather than a number.
			h.goodsCountTV.setText("" + bim.buyNumber);
			return convertView;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_order);
		// The adapter built in initView reads biList, so the list must be taken from the intent
		// before initView runs.
		biList = this.getIntent().getParcelableArrayListExtra(EXTRA_GOODS_LIST);
		initView();
		//拿地址和余额等信息
		getDefaultAddress();
		// The three requests run at the same time and their callbacks can arrive in any order,
		// which is why results are combined only through the loaded flags.
		getUserInfo();
		getRatePrice();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		findViewById(R.id.to_back).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText("提交订单");
		findViewById(R.id.to_submit).setOnClickListener(this);
		ListView lv = findViewById(R.id.listview);
		listHeaderV = View.inflate(SubmitOrderActivity.this, R.layout.submit_order_header, null);
		// Header and footer are added before setAdapter, which older Android versions require.
		lv.addHeaderView(listHeaderV);
		listHeaderV.findViewById(R.id.to_add_address).setOnClickListener(this);
		View footerV = View.inflate(SubmitOrderActivity.this, R.layout.submit_order_footer,null);
		lv.addFooterView(footerV);
		LVAdapter ad = new LVAdapter();
		lv.setAdapter(ad);
		
		selectAddressV = listHeaderV.findViewById(R.id.to_select_address);
		selectAddressV.setOnClickListener(this);
		// The select view shows by default until the address result decides between it and the add
		// view.
		selectAddressV.setVisibility(View.VISIBLE);
		addAddressV = listHeaderV.findViewById(R.id.to_add_address);
		addAddressV.setOnClickListener(this);
		addAddressV.setVisibility(View.GONE);
	}
	
	private void getDefaultAddress(){
		HttpRequest.get("https://api.shop.example/shop-api/api/userInfo/selectUserDefaultAddress", new HttpEncryptRequestParams(), 
				new HttpCallBack() {
			
					@Override
					public void onFailure() {
						ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
					}
					
					@Override
					public void onSuccess(JSONObject json) {
						try {
							int code = json.getInt("code");
							if(0 == code){
								Gson gson = new Gson();
								String data = json.getString("data");
								// The parsed address may have an empty addressId; inflateAddress
								// uses that to switch the header to the add view.
								aim = gson.fromJson(data, AddressInfoModel.class);
								addressDataLoadSucc = true;
								inflateAddress();
							}else{
								String msg = json.getString("msg");
								ToastUtil.shortShow(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void getRatePrice(){
		JSONArray jarr = new JSONArray();
		try{
			for(BagItemModel bim : biList){
				// Each item goes out as an object with gid and buyNum, both as strings; for
				// goodsId 12 and buyNumber 3 this gives {"gid":"12","buyNum":"3"}.
				JSONObject o = new JSONObject("{gid:\"" + bim.goodsId + "\",buyNum:\"" + bim.buyNumber + "\"}");
				jarr.put(o);
			}
		}catch(Exception e){
			
		}
		HttpEncryptRequestParams he = new HttpEncryptRequestParams();
		he.put("buyGoodsInfoList", jarr);
		HttpRequest.post("https://api.shop.example/shop-api/api/goods/v2/selectGoodsPayMoney", he, 
				new HttpCallBack() {
			
					@Override
					public void onFailure() {
						ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
					}
					
					@Override
					public void onSuccess(JSONObject json) {
						try {
							int code = json.getInt("code");
							if(0 == code){
								JSONObject data = json.getJSONObject("data");
								String money = data.getString("money");
								String rebate = data.getString("rebate");
								
								// If user info has not arrived yet calculatePrice returns early,
								// and the user-info callback calls it again later.
								ratePrice = Float.parseFloat(money);
								rateDataLoadSucc = true;
								calculatePrice();
							}else{
								String msg = json.getString("msg");
								ToastUtil.shortShow(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	
	}
	
	
	private void getUserInfo(){
		HttpRequest.get("https://api.shop.example/shop-api/api/userInfo/selectUserInfo", new HttpEncryptRequestParams(), 
				new HttpCallBack() {
			
					@Override
					public void onFailure() {
						ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
					}
					
					@Override
					public void onSuccess(JSONObject json) {
						try {
							int code = json.getInt("code");
							if(0 == code){
								Gson gson = new Gson();
								String data = json.getString("data");
								UserInfoModel tbc = gson.fromJson(data, UserInfoModel.class);
								uim = tbc;
								userDataLoadSucc = true;
								// Filling the balance and then recalculating covers the case where
								// the payable amount arrived first.
								inflateBalance();
								calculatePrice();
							}else{
								String msg = json.getString("msg");
								ToastUtil.shortShow(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code. A picked address counts as loaded.
		if(resultCode == SELECT_ADDRESS_RESULT){
			//设定默认地址
			aim = data.getParcelableExtra(EXTRA_DEFAULT_ADDRESS);
			addressDataLoadSucc = true;
			inflateAddress();
		}
	}
	
	private void inflateAddress(){
		// An empty addressId means the user has no saved address, so the header offers adding one
		// instead of selecting one.
		if(StringUtil.isEmpty(aim.addressId)){
			selectAddressV.setVisibility(View.GONE);
			addAddressV.setVisibility(View.VISIBLE);
		}else{
			selectAddressV.setVisibility(View.VISIBLE);
			addAddressV.setVisibility(View.GONE);
		}
		
		((TextView)listHeaderV.findViewById(R.id.name)).setText(aim.userName);
		((TextView)listHeaderV.findViewById(R.id.phone)).setText(aim.phone);
		((TextView)listHeaderV.findViewById(R.id.address)).setText(new StringBuilder()
				.append(aim.addressProvince)
				.append(aim.addressCity)
				.append(aim.addressCounty)
				.append(aim.customerAddress).toString());
	}
	
	private void inflateBalance(){
		//普通会员隐藏进货额度和用多少进货额度
		if(uim.role == 10){
			findViewById(R.id.stock_area).setVisibility(View.GONE);
			findViewById(R.id.stock_get_area).setVisibility(View.GONE);
		}else if(uim.role >= 20){
			((TextView)findViewById(R.id.stock_balance)).setText(uim.stockBalance + "元");
			findViewById(R.id.stock_area).setVisibility(View.VISIBLE);
			findViewById(R.id.stock_get_area).setVisibility(View.VISIBLE);
		}
	}
	
	private void calculatePrice(){
		// Both values are needed below: uim.stockBalance and ratePrice.
		if(!userDataLoadSucc || !rateDataLoadSucc)
			return;
		DecimalFormat df = new DecimalFormat("0.00");
		BigDecimal goodsAmountPrice = new BigDecimal(0);
		
		for(int i = 0; i < biList.size(); i++){
			BagItemModel bm = biList.get(i);
			// Sums quantity times unit price exactly; for 2 × 19.90 plus 1 × 5.00 the total is
			// 44.80, shown through the "0.00" format.
			goodsAmountPrice = goodsAmountPrice.add(new BigDecimal(bm.buyNumber).multiply(new BigDecimal(bm.goodsPrice)));
		}
		//商品金额
		((TextView)findViewById(R.id.goods_amount)).setText("¥ " + df.format(goodsAmountPrice));
		((TextView)findViewById(R.id.rate_price)).setText("¥ " + ratePrice);
		//进货额度
		float stockbalance = Float.parseFloat(uim.stockBalance);
		// Either nothing is deducted or the whole ratePrice is: with balance 100 and ratePrice 30,
		// stock shows "-30.0" and amount "¥ 0"; with balance 20 it shows "-0.00" and amount "¥
		// 30.0".
		if(stockbalance < ratePrice){
			((TextView)findViewById(R.id.stock_get)).setText("-0.00");
			((TextView)findViewById(R.id.amount)).setText("¥ " + ratePrice);
		}else{
			((TextView)findViewById(R.id.stock_get)).setText("-" + Math.min(ratePrice, stockbalance));
			((TextView)findViewById(R.id.amount)).setText("¥ " + 0);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.to_back://退出
			this.closeActivity();
			break;
		case R.id.to_submit://提交
			doSubmit();
			break;
		// Both header views fall through to the same address list opened in select mode, whose
		// answer comes back in onActivityResult.
		case R.id.to_add_address://添加地址
		case R.id.to_select_address://选择地址
			Intent intent3 = new Intent(SubmitOrderActivity.this, AddressListActivity.class);
			intent3.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent3.putExtra(AddressListActivity.EXTRA_MODEL, AddressListActivity.SELECT);
			this.intentToResult(intent3, SELECT_ADDRESS_RESULT);
			break;
		default:break;
		}
	}
	
	private void doSubmit(){
		// All three requests must have succeeded, since the checks below read aim, uim and
		// ratePrice.
		if(!addressDataLoadSucc || !userDataLoadSucc || !rateDataLoadSucc){
			ToastUtil.shortShow("订单提交失败，请返回重试。");
			return;
		}
		if(StringUtil.isEmpty(aim.addressId)){
			ToastUtil.shortShow("请添加收货地址。");
			return;
		}
		// Only roles from 20 up are blocked by a stock balance below the payable amount; role 10
		// can still submit.
		if(Float.parseFloat(uim.stockBalance) < ratePrice && uim.role >= 20){
			ToastUtil.shortShow("产品库余额不足，请补货。");
			return;
		}
		EditText remark = findViewById(R.id.beizhu);
		String beizhu = remark.getText().toString();
		// Built in the same gid/buyNum format as the payable-amount request so the server sees the
		// same items.
		JSONArray jarr = new JSONArray();
		try{
			for(BagItemModel bim : biList){
				JSONObject o = new JSONObject("{gid:\"" + bim.goodsId + "\",buyNum:\"" + bim.buyNumber + "\"}");
				jarr.put(o);
			}
		}catch(Exception e){
			
		}
		// The dialog is dismissed in the failure callback and in the success callback's finally
		// block.
		final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "", true);
		HttpEncryptRequestParams hre = new HttpEncryptRequestParams();
		hre.put("ordersType", "1");
		hre.put("userAddressId", aim.addressId);
		hre.put("useIncomeBalance", "0");
		// The order asks to draw on the stock balance and not on the income balance.
		hre.put("useStockBalance", "1");
		hre.put("ordersType", "1");
		hre.put("buyGoodsInfoList", jarr);
		hre.put("remark", beizhu);
		HttpRequest.post("https://api.shop.example/shop-api/api/orders/doBuy", hre, 
				new HttpCallBack() {
			
					@Override
					public void onFailure() {
						ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
						lpd.dismiss();
					}
					
					@Override
					public void onSuccess(JSONObject json) {
						try {
							int code = json.getInt("code");
							if(0 == code){
								JSONObject o = json.getJSONObject("data");
								final String orderId = o.getString("orderId");
								final String moneyPayable = o.getString("moneyPayable");
								// A payable amount of zero or less means nothing is left to pay,
								// so the result page opens directly; otherwise the payment page
								// gets the order id and amount.
								if(Float.valueOf(moneyPayable) <= 0.0f){//无需付款
									Intent intent = new Intent(SubmitOrderActivity.this, GoodsPayResultActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									intent.putExtra(GoodsPayResultActivity.EXTRA_ORDERID, orderId);
									intentTo(intent);
									finish();
								}else{
									Intent intent = new Intent(SubmitOrderActivity.this, GoodsPayActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									intent.putExtra(GoodsPayActivity.EXTRA_ORDERID, orderId);
									intent.putExtra(GoodsPayActivity.EXTRA_PAY_PRICE, moneyPayable);
									intentTo(intent);
									finish();
								}
							}else{
								String msg = json.getString("msg");
								ToastUtil.shortShow(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							// Runs for a success, a non-zero code or a parse error alike, so the
							// dialog never stays on screen after a response.
							lpd.dismiss();
						}
					}
				});
	}
}

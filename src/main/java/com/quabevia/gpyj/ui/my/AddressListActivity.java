/*
 * Shows the user's shipping addresses and reloads them from the server on every onResume, so
 * changes made in AddressModActivity appear on return. dataInflate switches between the empty view
 * and a list backed by LVAdapter. The add button opens AddressModActivity in add mode. Each row's
 * edit icon opens it in edit mode with that row's addressId, read from the tag getView sets. When
 * opened with EXTRA_MODEL set to SELECT, tapping a row returns that address to SubmitOrderActivity
 * as the result.
 */
package com.quabevia.gpyj.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.AddressInfoModel;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.bag.SubmitOrderActivity;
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
 * 我的收货地址列表
 */
public class AddressListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Replaced as a whole by each successful fetch. Gson can yield null here, which dataInflate
     * treats as an empty list.
     */
    private List<AddressInfoModel> aimList = new ArrayList<>();//地址列表

    /**
     * Read in dataInflate. When the extra is absent the mode defaults to MODIFY.
     */
    public static String EXTRA_MODEL = "model";//打开模式
    public static int MODIFY = 1;//修改
    /**
     * Only this mode attaches the row click listener. In MODIFY mode only the edit icon reacts to
     * taps.
     */
    public static int SELECT = 2;//选择

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_address);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here, not only in onCreate, keeps the list current after the editor closes.
        getData();
    }

    private void initView() {
        findViewById(R.id.to_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("收货地址");
        findViewById(R.id.to_add).setOnClickListener(this);
    }

    /** 获取地址列表*/
    private void getData(){
        // The request carries no parameters, so which user's list comes back is decided outside
        // this class.
        final HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        HttpRequest.get("https://api.shop.example/shop-api/api/userInfo/selectUserAddressList", params, new HttpCallBack() {
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    try {
                        int code = response.getInt("code");
                        if (code == 0) {
                            Gson gson = new Gson();
                            String data = response.getString("data");
                            // The TypeToken keeps the generic element type, so Gson builds
                            // AddressInfoModel objects rather than generic maps.
                            aimList = gson.fromJson(data, new TypeToken<List<AddressInfoModel>>(){}.getType());
                            dataInflate();
                        } else {
                            ToastUtil.shortShow(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Throwable throwable) {
                    throw throwable;
                }
            }
        });
    }

    /** 填充*/
    private void dataInflate(){
        // A null or empty result hides the list and shows no_data. An earlier list is then hidden
        // even if it had rows.
        if (aimList == null || aimList.size() == 0) {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            findViewById(R.id.listview).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.no_data).setVisibility(View.GONE);
        ListView lv = findViewById(R.id.listview);
        lv.setVisibility(View.VISIBLE);
        // A new adapter is set on every successful fetch. It reads aimList on each call, so it
        // always reflects the latest list.
        lv.setAdapter(new LVAdapter());
        // The mode is read from the launching intent on each fill, so a reload keeps the same
        // click behavior.
        int model = getIntent().getIntExtra(EXTRA_MODEL,MODIFY);
        if (model == SELECT) {
            lv.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_back://返回
                closeActivity();
                break;
            case R.id.to_add://添加地址
                Intent intentMod = new Intent(this, AddressModActivity.class);
                intentMod.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // TYPE_ADD opens the editor in add mode; TYPE_MOD below is edit mode and also
                // passes the address ID.
                intentMod.putExtra(AddressModActivity.EXTRA_TYPE,AddressModActivity.TYPE_ADD);
                intentTo(intentMod);
                break;
            case R.id.to_mod://修改地址
                // The tag is the AddressInfoModel that getView bound to this row's icon.
                AddressInfoModel aim = (AddressInfoModel)v.getTag();
                Intent intentModTo = new Intent(this, AddressModActivity.class);
                intentModTo.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentModTo.putExtra(AddressModActivity.EXTRA_TYPE,AddressModActivity.TYPE_MOD);
                intentModTo.putExtra(AddressModActivity.EXTRA_ADDID,aim.addressId);
                intentTo(intentModTo);
                break;
        }
    }

    class LVAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return aimList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, and getItemId returns 0, so onItemClick looks rows up by position in
            // aimList rather than through the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row inflates its views and sets the activity as the icon's
            // click listener once. A recycled row reuses the holder stored in its tag.
            Hold hold = null;
            AddressInfoModel aim = aimList.get(position);
            if (convertView == null) {
                convertView = View.inflate(AddressListActivity.this, R.layout.list_address_item, null);
                hold = new Hold();
                hold.nameTV = convertView.findViewById(R.id.name);
                hold.phoneTV = convertView.findViewById(R.id.phone);
                hold.addressTV = convertView.findViewById(R.id.address);
                hold.toModIV = convertView.findViewById(R.id.to_mod);
                hold.toModIV.setOnClickListener(AddressListActivity.this);
                convertView.setTag(hold);
            } else {
                hold = (Hold) convertView.getTag();
            }
            // 复用的行也要绑定当前地址
            hold.toModIV.setTag(aim);
            hold.nameTV.setText(aim.userName);
            hold.phoneTV.setText(aim.phone);
            // Province, city, county and street are joined with no separator.
            hold.addressTV.setText(aim.addressProvince + aim.addressCity +aim.addressCounty +aim.customerAddress);
            return convertView;
        }


        class Hold {
            TextView nameTV;//姓名
            TextView phoneTV;//手机
            TextView addressTV;//地址
            ImageView toModIV;//修改

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes aimList directly, which matches the adapter since getView
        // uses the same list.
        AddressInfoModel aim = aimList.get(position);
        Intent intent = new Intent(this, SubmitOrderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The chosen AddressInfoModel travels as an extra, so SubmitOrderActivity reads it back
        // under EXTRA_DEFAULT_ADDRESS.
        intent.putExtra(SubmitOrderActivity.EXTRA_DEFAULT_ADDRESS,aim);
        // The result code SELECT_ADDRESS_RESULT, with the intent holding the address, is what the
        // calling screen receives.
        setResult(SubmitOrderActivity.SELECT_ADDRESS_RESULT,intent);
        closeTo(intent);
    }
}

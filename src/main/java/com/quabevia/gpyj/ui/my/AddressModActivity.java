/*
 * Lets the user add a new delivery address or edit or delete a saved one, depending on the mode
 * passed in the starting intent. onCreate reads the mode and address id, wires the views, then
 * loads the province, city and county tree. When that load succeeds, initPickerData builds the
 * picker data first. Modify mode then fetches the saved address, and add mode fills an empty
 * model; either way inflateView runs and creates the area picker. Save and delete send the form or
 * the id to the server. Every response counts as a success only when "code" is 0; otherwise its
 * "msg" is shown.
 */
package com.quabevia.gpyj.ui.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.AddressInfoModel;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.widget.ConfirmMsgDialog;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.quabevia.gpyj.util.UserUtil;
import com.google.gson.Gson;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.StringUtil;
import com.kr.util.ToastUtil;
import com.youth.picker.PickerView;
import com.youth.picker.entity.PickerData;
import com.youth.picker.listener.OnPickerClickListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen serves both modes; initView and onClick test only for TYPE_ADD, while getPCACode
 * tests only for TYPE_MOD.
 */
public class AddressModActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Mode values read from the EXTRA_TYPE extra.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_MOD = 2;
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ADDID = "ID";

    /**
     * Stays TYPE_ADD when the intent carries no EXTRA_TYPE extra, because getIntExtra is given
     * that default in onCreate.
     */
    private int type = TYPE_ADD;

    private EditText nameET;
    private EditText phoneET;
    private EditText addressET;
    private TextView areaTV;

    /**
     * Id of the address being edited, taken from the EXTRA_ADDID extra and sent to the select,
     * update and delete requests; getStringExtra gives null when the extra is absent.
     */
    private String addressId="";

    /**
     * Holds both the three-level area tree and the current picker selection, which the save
     * methods read back.
     */
    private PickerData data;
    /**
     * Remains null until inflateView runs, which happens only after the area tree has loaded.
     */
    private PickerView pickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_address);

        type = getIntent().getIntExtra(EXTRA_TYPE,TYPE_ADD);
        addressId = getIntent().getStringExtra(EXTRA_ADDID);
        initView();

        // Must come after initView, since its callbacks write into the views found there.
        getPCACode();
    }

    private void initView() {
        nameET = findViewById(R.id.name);
        phoneET = findViewById(R.id.phone);
        areaTV = findViewById(R.id.area);
        areaTV.setOnClickListener(this);
        addressET = findViewById(R.id.address);

        findViewById(R.id.to_back).setOnClickListener(this);
        TextView toDelTV = findViewById(R.id.to_del);
        toDelTV.setOnClickListener(this);
        TextView titleTV = findViewById(R.id.title);
        findViewById(R.id.to_save).setOnClickListener(this);

        if (TYPE_ADD == type) {
            titleTV.setText("新增地址");
            toDelTV.setText("返回");
        }
        else {
            titleTV.setText("修改地址");
            toDelTV.setText("删除");
        }


    }

    /**
     * Used only in modify mode and only after initPickerData, because inflateView needs the picker
     * data to preselect the saved area.
     */
    private void getData() {
        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        params.put("addressId",addressId);

        HttpRequest.get("https://api.shop.example/shop-api/api/userInfo/selectAddressById", params, new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if(response.getInt("code")==0){
                        Gson gson = new Gson();
                        // The "data" field arrives as a JSON string and Gson maps it onto the
                        // model's fields.
                        AddressInfoModel saveInfo = gson.fromJson(response.getString("data"), AddressInfoModel.class);

                        inflateView(saveInfo);
                    }else{
                        ToastUtil.shortShow(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
            }
        });
    }

    private void getPCACode(){
        // The dialog is closed in the finally block and in onFailure, so it also closes when the
        // response cannot be parsed; the follow-up getData call shows no dialog of its own.
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(AddressModActivity.this,"",true);

        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        HttpRequest.get("https://api.shop.example/shop-api/api/userInfo/selectPCACode", params, new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if(response.getInt("code")==0) {

                        String data = response.getString("data");
                        // The picker data has to exist before getData or inflateView runs, because
                        // inflateView calls data.setInitSelectText and hands data to the new
                        // PickerView.
                        initPickerData(data);
                        if(TYPE_MOD == type) {
                            getData();
                        }
                        else {
                            inflateView(new AddressInfoModel());
                        }


                    }else{
                        ToastUtil.shortShow(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    lpd.dismiss();
                }
            }
            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                lpd.dismiss();
            }
        });
    }

    /**
     * Builds three picker levels: province names, a map from province name to city names, and a
     * map from province and city name to county names.
     */
    private void initPickerData(String json) {
        // For input [{"name":"A","children":[{"name":"B","children":[{"name":"C"}]}]}] the result
        // is first = ["A"], two = {"A": ["B"]} and third = {"AB": ["C"]}.
        HashMap<String, String[]> two = new HashMap<>();
        HashMap<String, String[]> third = new HashMap<>();

        String[] first = null;
        try {
            JSONArray provinceArray = new JSONArray(json);

            // Each level's array is sized to its JSON array, so an empty children array gives an
            // empty array, not a missing entry.
            first = new String[provinceArray.length()];

            for (int i = 0; i < provinceArray.length(); i++) {

                JSONObject province = provinceArray.getJSONObject(i);
                first[i] = province.getString("name");

                JSONArray cityArray = province.getJSONArray("children");

                String[] towns = new String[cityArray.length()];

                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject city = cityArray.getJSONObject(j);
                    towns[j] = city.getString("name");

                    JSONArray areaArray = city.getJSONArray("children");
                    String[] cunArray = new String[areaArray.length()];
                    for (int k = 0; k < areaArray.length(); k++) {
                        JSONObject cun = areaArray.getJSONObject(k);
                        cunArray[k] = cun.getString("name");
                    }
                    // Counties are keyed by province and city name, so two cities with the same
                    // name in different provinces keep their own entries.
                    third.put(province.getString("name") + city.getString("name"), cunArray);
                }

                two.put(province.getString("name"), towns);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //省市县数据
        data = new PickerData();
        data.setFirstDatas(first);
        data.setSecondDatas(two);
        data.setThirdDatas(third);
        data.setHeight(1000);
    }

    private void inflateView(AddressInfoModel model) {
        nameET.setText(model.userName);
        phoneET.setText(model.phone);
        // A new model's parts are empty strings, so the area stays empty and the check on save
        // asks for it until the picker is used.
        areaTV.setText(model.addressProvince+model.addressCity+model.addressCounty);
        addressET.setText(model.customerAddress);

        // Preselects the saved province, city and county so the picker opens on them in modify
        // mode.
        data.setInitSelectText(model.addressProvince,model.addressCity,model.addressCounty);

        // Each call builds a new PickerView bound to the current data.
        pickerView = new PickerView(AddressModActivity.this, data);


        pickerView.setOnPickerClickListener(new OnPickerClickListener() {
            @Override
            public void OnPickerClick(PickerData data) {
                // Choosing an area writes the combined selection text into the area field and
                // closes the picker.
                areaTV.setText(data.getSelectText());
                pickerView.dismiss();
            }

            @Override
            public void OnPickerConfirmClick(PickerData data) {
                // Confirm only logs; the area field is updated by OnPickerClick alone.
                Log.e("==","OnPickerConfirmClick");
            }
        });
    }

    private void doAddAddress(){
        // All four fields must be non-empty; if any one is empty, nothing is sent and a long toast
        // asks the user to complete the address.
        if(!StringUtil.isEmpty(nameET.getText().toString())&&
                !StringUtil.isEmpty(phoneET.getText().toString())&&
                !StringUtil.isEmpty(areaTV.getText().toString())&&
                !StringUtil.isEmpty(addressET.getText().toString())){
            HttpEncryptRequestParams params = new HttpEncryptRequestParams();
            // Province, city and county come from the picker's selection state rather than from
            // the text shown in the area field.
            params.put("addressProvince",data.getFirstText());
            params.put("addressCity",data.getSecondText());
            params.put("addressCounty",data.getThirdText());
            params.put("customerAddress",addressET.getText().toString());
            params.put("did", UserUtil.getDid());
            // Both add and update always send "0" here.
            params.put("ifDefault","0");
            params.put("phone",phoneET.getText().toString());
            params.put("userName",nameET.getText().toString());
            HttpRequest.post("https://api.shop.example/shop-api/api/userInfo/addUserAddress", params, new HttpCallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if(response.getInt("code")==0){
                            ToastUtil.shortShow("添加成功");
                            // The screen closes only on success, so after an error message the
                            // form stays filled for another try.
                            closeActivity();
                        }else{
                            ToastUtil.shortShow(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure() {
                    ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                }
            });
        }else {
            ToastUtil.longShow("请完善收货地址");
        }
    }

    /**
     * Same checks and fields as doAddAddress, plus addressId, sent to the update endpoint.
     */
    private void doModAddress(){
        if(!StringUtil.isEmpty(nameET.getText().toString())&&
                !StringUtil.isEmpty(phoneET.getText().toString())&&
                !StringUtil.isEmpty(areaTV.getText().toString())&&
                !StringUtil.isEmpty(addressET.getText().toString())){

            HttpEncryptRequestParams params = new HttpEncryptRequestParams();
            params.put("addressId",addressId);
            params.put("addressProvince",data.getFirstText());
            params.put("addressCity",data.getSecondText());
            params.put("addressCounty",data.getThirdText());
            params.put("customerAddress",addressET.getText().toString());
            params.put("did", UserUtil.getDid());
            params.put("ifDefault","0");
            params.put("phone",phoneET.getText().toString());
            params.put("userName",nameET.getText().toString());

            HttpRequest.post("https://api.shop.example/shop-api/api/userInfo/updateUserAddress", params, new HttpCallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if(response.getInt("code")==0){
                            ToastUtil.shortShow("更新成功");
                            closeActivity();
                        }else{
                            ToastUtil.shortShow(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure() {
                    ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                }
            });
        }else {
            ToastUtil.longShow("请完善收货地址");
        }
    }

    private void doDelAddress(){

        // Nothing is sent until the user confirms; cancelling leaves the screen unchanged.
        ConfirmMsgDialog.showDialog(this, "确认删除？",
                "", "取消", "确认",
                new ConfirmMsgDialog.CallBack() {
                    @Override
                    public void onConfirm() {
                        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
                        params.put("addressId",addressId);

                        // The delete request carries only addressId and uses GET.
                        HttpRequest.get("https://api.shop.example/shop-api/api/userInfo/deleteUserAddress", params, new HttpCallBack() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    if(response.getInt("code")==0){
                                        ToastUtil.shortShow("删除成功");
                                        closeActivity();
                                    }else{
                                        ToastUtil.shortShow(response.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onFailure() {
                                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.area:
                // the picker exists only once the area data has loaded
                if (pickerView != null) {
                    // The picker is attached to the root view of the tapped field.
                    pickerView.show(v.getRootView());
                }
                break;
            case R.id.to_save:
                // Any mode other than TYPE_ADD saves through the update request.
                if(TYPE_ADD == type){
                    doAddAddress();
                }
                else {
                    doModAddress();
                }
                break;
            case R.id.to_del:
                // Matches the label set in initView: the left button closes the screen in add mode
                // and deletes in modify mode.
                if(TYPE_ADD == type){
                    closeActivity();
                }
                else {
                    doDelAddress();
                }
                break;
            case R.id.to_back:
                closeActivity();
                break;
            default:
                break;

        }
    }
}

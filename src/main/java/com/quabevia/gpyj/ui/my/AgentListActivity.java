/*
 * Fetches a list of agent entries and shows each one as a clickable image in a ListView. onCreate
 * starts the request before initView runs. The list and its adapter appear only after a response
 * with code 0. Tapping an image opens AgentUpdateActivity with the model stored in that image's
 * tag.
 */
package com.quabevia.gpyj.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.AgentUpdateModel;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ImageLoadUtil;
import com.kr.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Read directly by LVAdapter; a successful load replaces the whole list.
     */
    ArrayList<AgentUpdateModel> alList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_list);
        getData();

        initView();
    }

    private void initView(){
        findViewById(R.id.to_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("代理晋升");
    }

    @Override
    public void onClick(View v) {
        // Any click source other than the back button is a row image built by LVAdapter, so its
        // tag holds that row's model.
        if(v.getId()!=R.id.to_back){
            AgentUpdateModel agentUpdateModel = (AgentUpdateModel) v.getTag();

            Intent intent = new Intent();
            intent.setClass(AgentListActivity.this,AgentUpdateActivity.class);
            intent.putExtra(AgentUpdateActivity.EXTRA_MODEL,agentUpdateModel);
            // REORDER_TO_FRONT brings an existing AgentUpdateActivity forward instead of stacking
            // a second one, and SINGLE_TOP reuses it when it is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intentTo(intent);

        }
        else {
            closeActivity();
        }
    }

    private void getData(){

        final LoadingProgressDialog lpd = LoadingProgressDialog.show(AgentListActivity.this,"",true);
        HttpEncryptRequestParams params = new HttpEncryptRequestParams();

        HttpRequest.get("https://api.shop.example/shop-api/api/agent/agentList", params, new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if(response.getInt("code")==0){
                        Gson gson = new Gson();
                        String strData = response.getString("data");
                        // A TypeToken is needed because Gson cannot see a List's element type
                        // through erasure.
                        Type type = new TypeToken<List<AgentUpdateModel>>() {}.getType();
                        // A "data" value of JSON null makes Gson return null here, which is an
                        // empty list.
                        alList = gson.fromJson(strData, type);
                        if (alList == null) alList = new ArrayList<>();

                        dataInflate();

                    }else{
                        ToastUtil.shortShow(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The loading dialog closes on every answer and on a failure.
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

    private void dataInflate(){
        ListView listView = findViewById(R.id.listview);
        // A new adapter is set on each successful load, so the ListView shows the latest alList.
        LVAdapter lvAdapter = new LVAdapter();
        listView.setAdapter(lvAdapter);
    }

    class LVAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified through view tags, not through getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AgentUpdateModel agentUpdateModel = alList.get(position);

            ImageView productIV;

            // A row image is created and given its click listener only when there is no recycled
            // view; reused views keep both.
            if (convertView == null) {
                productIV = new ImageView(AgentListActivity.this);
                productIV.setAdjustViewBounds(true);
                productIV.setOnClickListener(AgentListActivity.this);
                convertView = productIV;
            }
            productIV = (ImageView) convertView;
            // recycled views must carry the model of the current row
            productIV.setTag(agentUpdateModel);

            // Shows the loading drawable until the image for the row's img value arrives.
            ImageLoadUtil.loadImage(agentUpdateModel.img,productIV,R.drawable.loading);

            return convertView;
        }
    }

}

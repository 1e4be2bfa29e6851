/*
 * Shows the user's team members for level 1, with a summary of how many bought against the level's
 * headcount and the level's income. onCreate sets up the list and starts a single request; on
 * success the parsed MyTeamModel replaces mtm and dataInflate switches between the list and the
 * empty view. The adapter reads mtm directly, so it always reflects whichever model was stored
 * last.
 */
package com.quabevia.gpyj.ui.my;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.MyTeamModel;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ImageLoadUtil;
import com.kr.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamListActivity extends BaseActivity implements View.OnClickListener{
    private ListView listView;
    private View noTeamV;
    /**
     * Created with the activity and bound in initView, before any data exists; it reads mtm each
     * time it is asked.
     */
    LVAdapter lvAdpt = new LVAdapter();
    /**
     * Replaced wholesale by each successful answer, which is what the adapter then reads.
     */
    private MyTeamModel mtm = new MyTeamModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_list);
        initView();
        // Runs only from onCreate, so the list is not refreshed when the user returns to this
        // screen.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        findViewById(R.id.to_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("我的团队");

        noTeamV = findViewById(R.id.no_data);
        listView = findViewById(R.id.listview);
        listView.setAdapter(lvAdpt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.to_back:
                closeActivity();
                break;
        }
    }

    private void getData(){
        // The dialog is dismissed on every answer and on a failure.
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(this, "", true);//加载提示
        //访问网络获取团队列表
        String url = "https://api.shop.example/gpyj-api/api/center/selectMyTeamIncome";
        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        // Requests only level 1 of the team.
        params.put("level",1);
        HttpRequest.get(url, params, new HttpCallBack() {
            @Override
            public void onFailure() {
                //请求服务器超时
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                lpd.dismiss();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getInt("code") == 0) {
                        Gson gson = new Gson();
                        String dataJson = response.getString("data");
                        // The adapter sees the new list only through this field, so it has to be
                        // assigned before dataInflate notifies it.
                        mtm = gson.fromJson(dataJson, MyTeamModel.class);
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

    private void dataInflate(){
        // With no members the list is hidden and the no_data view is shown; the summary lines
        // below are filled in either case.
        if(mtm.teamInfoList.size() > 0){
            listView.setVisibility(View.VISIBLE);
            noTeamV.setVisibility(View.GONE);
            // Needed because the adapter reads mtm, which has just been replaced.
            lvAdpt.notifyDataSetChanged();
        }else{
            listView.setVisibility(View.GONE);
            noTeamV.setVisibility(View.VISIBLE);
        }
        ((TextView)findViewById(R.id.total_member)).setText("购买人数/总人数："+mtm.buyPeopleNum+"/"+mtm.thisLevelPeopleNum);
        ((TextView)findViewById(R.id.total_income)).setText("¥ " + mtm.thisLevelIncome);
    }

    class LVAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts the current model's list, so the row count changes as soon as mtm is
            // replaced.
            return mtm.teamInfoList.size();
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
            Hold hold = null;
            // The row's data is taken from the model by position, not through getItem.
            MyTeamModel.TeamInfoListEntity entity = mtm.teamInfoList.get(position);
            // A new row is inflated only when there is no view to recycle; its child views are
            // looked up once and kept in a Hold stored as the row's tag.
            if (convertView == null) {
                convertView = View.inflate(MyTeamListActivity.this, R.layout.team_list_item, null);
                hold = new Hold();
                hold.timeTV = convertView.findViewById(R.id.time);
                hold.userNameTV = convertView.findViewById(R.id.userName);
                hold.recommendTV = convertView.findViewById(R.id.recommend_user);
                hold.phoneTV = convertView.findViewById(R.id.phone);
                hold.userImgIV = convertView.findViewById(R.id.user_img);
                hold.incomeTV = convertView.findViewById(R.id.income);

                convertView.setTag(hold);
            }
            // Reads the holder back for both new and recycled rows, so the code below does not
            // depend on which case ran.
            hold = (Hold) convertView.getTag();

            hold.timeTV.setText(entity.registerTime);
            hold.userNameTV.setText(entity.nickName);
            hold.recommendTV.setText("推荐人："+entity.parentName);
            hold.phoneTV.setText("联系方式："+entity.phone);
            hold.incomeTV.setText("+" + entity.income);//收益

            //图片
            ImageLoadUtil.loadImage(entity.headImgUrl, hold.userImgIV, R.drawable.loading);

            return convertView;
        }

        class Hold{
            TextView timeTV;
            TextView userNameTV;
            TextView recommendTV;
            TextView phoneTV;
            ImageView userImgIV;
            TextView incomeTV;
        }
    }
}

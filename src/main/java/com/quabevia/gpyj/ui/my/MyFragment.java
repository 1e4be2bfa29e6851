/*
 * Builds the personal-centre screen: it shows a guest layout or the signed-in user's profile,
 * order counts and, for agent roles, an agent panel, and routes each tap to another screen.
 * onCreateView inflates the layout once and fetches the help, about and terms page addresses. Each
 * onResume resets the layout for the current login state and, when signed in, fetches the profile
 * into ucim, which dataInflate then writes into the views. Click handlers read the stored
 * addresses and ucim, so taps that need them only work once those requests have answered. Every
 * navigation goes through the host, which must be a MainActivity.
 */
package com.quabevia.gpyj.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.AppRunData;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.UserCenterInfoModel;
import com.quabevia.gpyj.ui.main.LoginActivity;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.widget.ConfirmMsgDialog;
import com.quabevia.gpyj.ui.widget.InputDialog;
import com.quabevia.gpyj.ui.widget.WebviewActivity;
import com.quabevia.gpyj.util.QiyuUtil;
import com.quabevia.gpyj.util.UserUtil;
import com.google.gson.Gson;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ImageLoadUtil;
import com.kr.util.StringUtil;
import com.kr.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for every tappable view, telling them apart by id in
 * onClick.
 */
public class MyFragment extends Fragment implements View.OnClickListener{
    /**
     * Root view kept from onCreateView; the network callbacks and the logout dialog write into it
     * after the method returns.
     */
    private View view;
    /**
     * Starts as an empty model so the clicks that read role or incomeBalance have an object before
     * the first profile answer; getData replaces it on each success.
     */
    private UserCenterInfoModel ucim = new UserCenterInfoModel();

    /**
     * Help, about and terms page addresses, all null until getH5url succeeds.
     */
    private String helpUrl;
    private String aboutUrl;
    private String tosUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once here, while initView runs again on every resume against this same view.
        view = inflater.inflate(R.layout.fragment_my, container, false);
        // Runs once per view creation, not on resume, so the page addresses are fetched only once
        // however often the screen returns.
        getH5url();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the layout to match the login state before any data arrives, so a user who signed
        // out elsewhere sees the guest layout again.
        initView(view);
        //判断是否登录状态
        if(UserUtil.isLogin()){
            // Only signed-in users fetch the profile; guests keep the zero counts set by initView.
            getData();
        }
        Log.e("==","MyFragment onResume");
    }

    /**
     * Called from onResume and after logout, so it must put every login-dependent view back into a
     * known state rather than assume a fresh layout.
     */
    private void initView(View view) {
        ((TextView)view.findViewById(R.id.title)).setText("个人中心");
        view.findViewById(R.id.to_back).setVisibility(View.GONE);
        // Always hidden here; only dataInflate can show it, and only for a non-zero role.
        view.findViewById(R.id.agent_area).setVisibility(View.GONE);

        view.findViewById(R.id.to_feedback).setOnClickListener(this);
        view.findViewById(R.id.to_kefu).setOnClickListener(this);
        view.findViewById(R.id.all_order).setOnClickListener(this);
        view.findViewById(R.id.wait_send).setOnClickListener(this);
        view.findViewById(R.id.wait_recieve).setOnClickListener(this);
        view.findViewById(R.id.return_goods).setOnClickListener(this);
        view.findViewById(R.id.to_logout).setOnClickListener(this);
        view.findViewById(R.id.to_address).setOnClickListener(this);

        //判断是否登录
        if(UserUtil.isLogin()){
            view.findViewById(R.id.to_logout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.to_edit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.phone).setVisibility(View.VISIBLE);
            view.findViewById(R.id.phone_icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.to_address).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.to_logout).setVisibility(View.GONE);
            view.findViewById(R.id.to_edit).setVisibility(View.GONE);
            view.findViewById(R.id.phone).setVisibility(View.GONE);
            view.findViewById(R.id.phone_icon).setVisibility(View.GONE);
            view.findViewById(R.id.to_address).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.nick_name)).setText("登录");
            // The nickname acts as a login button only in the guest layout, but the listener is
            // never removed, so onClick checks the login state again.
            view.findViewById(R.id.nick_name).setOnClickListener(this);
            ((ImageView)view.findViewById(R.id.user_img)).setImageResource(R.drawable.default_user_header);
            ((TextView)view.findViewById(R.id.all_order_cnt)).setText("0");
            ((TextView)view.findViewById(R.id.wait_send_cnt)).setText("0");
            ((TextView)view.findViewById(R.id.wait_recieve_cnt)).setText("0");
            ((TextView)view.findViewById(R.id.return_goods_cnt)).setText("0");
        }
    }

    /**
     * On success, stores the three page addresses and only then wires the help, about and terms
     * rows, so tapping them before the answer or after a failure does nothing; a non-zero code
     * shows the server's msg instead.
     */
    private void getH5url() {
        //访问网络获取帮助、关于、服务条款页面地址
        String url = "https://api.shop.example/gpyj-api/api/center/selectSomePages";
        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        HttpRequest.get(url, params, new HttpCallBack() {
            @Override
            public void onFailure() {
                //请求服务器超时
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getInt("code") == 0) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        helpUrl = jsonObject.getString("help");
                        aboutUrl = jsonObject.getString("about");
                        tosUrl = jsonObject.getString("TOS");
                        // Listeners are attached after the fields are set, so a tap always finds a
                        // non-null address.
                        view.findViewById(R.id.to_help).setOnClickListener(MyFragment.this);
                        view.findViewById(R.id.to_about).setOnClickListener(MyFragment.this);
                        view.findViewById(R.id.to_tos).setOnClickListener(MyFragment.this);
                    } else {
                        ToastUtil.shortShow(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches the profile and, on code 0, parses data with Gson into ucim and calls dataInflate;
     * other codes show the server's msg and leave the screen as initView left it.
     */
    private void getData(){
        //访问网络获取个人中心
        String url = "https://api.shop.example/gpyj-api/api/center/selectUserCenterInfo";
        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        HttpRequest.get(url, params, new HttpCallBack() {
            @Override
            public void onFailure() {
                //请求服务器超时
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getInt("code") == 0) {
                        Gson gson = new Gson();
                        String dataJson = response.getString("data");
                        // Replaces the whole model, so later clicks that pass role or
                        // incomeBalance use this latest answer.
                        ucim = gson.fromJson(dataJson, UserCenterInfoModel.class);
                        dataInflate();
                    } else {
                        ToastUtil.shortShow(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 数据填充
     */
    private void dataInflate(){
        // The edit button is wired only here, after a profile arrives, even though initView makes
        // it visible as soon as the user is signed in.
        view.findViewById(R.id.to_edit).setOnClickListener(this);

        ((TextView)view.findViewById(R.id.nick_name)).setText(ucim.nickName);
        ((TextView)view.findViewById(R.id.phone)).setText(ucim.phone);
        ImageView  headImg = view.findViewById(R.id.user_img);
        //圆形头像
        // The view's resources, since the answer may arrive after the fragment has left its activity.
        ImageLoadUtil.loadCirImage(ucim.headImgUrl,headImg,R.drawable.default_user_header,view.getResources().getDimensionPixelSize(R.dimen.dp_70));

        ((TextView)view.findViewById(R.id.all_order_cnt)).setText(ucim.allOrderNum);
        ((TextView)view.findViewById(R.id.wait_send_cnt)).setText(ucim.waitDeliveryOrderNum);
        ((TextView)view.findViewById(R.id.wait_recieve_cnt)).setText(ucim.waitReceiveOrderNum);
        ((TextView)view.findViewById(R.id.return_goods_cnt)).setText(ucim.troubleOrderNum);

        // Role decides the agent panel: 0 hides it and returns before any agent listener is wired;
        // 10 shows the panel without the stock and cash rows; any other value shows all of them.
        // For example, role 10 with roleName "2" shows "（Lv-2）" but no cash row.
        if(ucim.role == 0) {
            view.findViewById(R.id.agent_area).setVisibility(View.GONE);
            return;
        }
        else if(ucim.role == 10) {
            view.findViewById(R.id.goods_stock).setVisibility(View.GONE);
            view.findViewById(R.id.get_cash).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.goods_stock).setVisibility(View.VISIBLE);
            view.findViewById(R.id.get_cash).setVisibility(View.VISIBLE);
        }
        // Reached for every role except 0, after the stock and cash rows have been set for that
        // role.
        view.findViewById(R.id.agent_area).setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.agent_name)).setText("（Lv-"+ucim.roleName+"）");
        view.findViewById(R.id.my_team).setOnClickListener(this);
        view.findViewById(R.id.goods_stock_detail).setOnClickListener(this);
        view.findViewById(R.id.agent_update).setOnClickListener(this);
        view.findViewById(R.id.get_cash).setOnClickListener(this);
        view.findViewById(R.id.my_cash_detail).setOnClickListener(this);
        //收益
        ((TextView)view.findViewById(R.id.my_cash)).setText(ucim.incomeBalance);
        //库存额
        ((TextView)view.findViewById(R.id.stock_balance)).setText(ucim.stockBalance);
        view.findViewById(R.id.stock_buy).setOnClickListener(this);
    }

    /**
     * Sends the entered nickname to the server; an empty entry is dropped without a request, and
     * on code 0 the label is changed locally without fetching the profile again.
     */
    private void doEditNickName() {
        InputDialog.showDialog(getContext(), "修改昵称", "", "取消", "确认修改",
                new InputDialog.CallBack(){
                    @Override
                    public void onConfirm(String inputStr){
                        if(StringUtil.isEmpty(inputStr))
                            return;
                        //修改昵称
                        String url = "https://api.shop.example/gpyj-api/api/userInfo/updateUserInfo";
                        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
                        // The new nickname is the only field sent.
                        params.put("nickName",inputStr);
                        HttpRequest.post(url, params, new HttpCallBack() {
                            @Override
                            public void onFailure() {
                                //请求服务器超时
                                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    if (response.getInt("code") == 0) {
                                        ToastUtil.shortShow("昵称修改成功");
                                        ((TextView)view.findViewById(R.id.nick_name)).setText(inputStr);
                                    } else {
                                        ToastUtil.shortShow(response.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                    @Override
                    public void onCancel(){
                        //do nothing

                    }
        });
    }

    /**
     * Guests are sent to login instead; signed-in users open the order list filtered by the status
     * code from onClick: 1 for all, 2 for awaiting shipment, 3 for awaiting receipt, 4 for
     * returns.
     */
    private void jumptoOrderList(int orderStatus){
        if(!UserUtil.isLogin()){
            jumptoLogin();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getContext(), OrderListActivity.class);
        intent.putExtra(OrderListActivity.EXTRA_TYPE,orderStatus);
        // SINGLE_TOP with REORDER_TO_FRONT brings an already running order list forward instead of
        // stacking a second copy; every navigation in this file uses the same pair.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ((MainActivity)getActivity()).intentTo(intent);
    }

    @Override
    public void onClick(View view){
        // Shared by the branches that build a plain intent; the address branch builds its own
        // intent2 instead.
        Intent intent = null;
        switch (view.getId()){
            case R.id.to_feedback:
                intent = new Intent();
                intent.setClass(getContext(), FeedbackActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ((MainActivity)getActivity()).intentTo(intent);
                break;
            case R.id.to_kefu:
                // Opens customer service with a source label that ends in the id from
                // UserUtil.getDid().
                QiyuUtil.gotoKefu(getContext(),"安卓 个人中心+userId=" + UserUtil.getDid());
                break;
            case R.id.all_order:
                jumptoOrderList(1);
                break;
            case R.id.wait_send:
                jumptoOrderList(2);
                break;
            case R.id.wait_recieve:
                jumptoOrderList(3);
                break;
            case R.id.return_goods:
                jumptoOrderList(4);
                break;
            case R.id.nick_name://点击昵称，请求登录
                // The nickname keeps its guest-layout listener after login, so this check turns
                // later taps into no-ops.
                if(!UserUtil.isLogin()){
                    jumptoLogin();
                }
                break;
            case R.id.to_about:
                intent = new Intent();
                intent.setClass(getContext(), WebviewActivity.class);
                // Only the about page gets the app version appended as a v query parameter; help
                // and terms pass their address unchanged.
                intent.putExtra(WebviewActivity.EXTRA_URL,aboutUrl + "?v=" + AppRunData.VERSION_NAME);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ((MainActivity)getActivity()).intentTo(intent);
                break;
            case R.id.to_help:
                intent = new Intent();
                intent.setClass(getContext(), WebviewActivity.class);
                // Can only be reached after getH5url succeeded, because this row has no listener
                // until then.
                intent.putExtra(WebviewActivity.EXTRA_URL,helpUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ((MainActivity)getActivity()).intentTo(intent);
                break;
            case R.id.to_tos:
                intent = new Intent();
                intent.setClass(getContext(), WebviewActivity.class);
                intent.putExtra(WebviewActivity.EXTRA_URL,tosUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ((MainActivity)getActivity()).intentTo(intent);
                break;
            case R.id.to_address:
                //点击收货地址
                Intent intent2 = new Intent(getContext(), AddressListActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Asks the address list to open in its MODIFY mode.
                intent2.putExtra(AddressListActivity.EXTRA_MODEL,AddressListActivity.MODIFY);
                ((MainActivity)getActivity()).intentTo(intent2);
                break;
            case R.id.to_logout://请求退出登录
                ConfirmMsgDialog.showDialog(getContext(),"确认退出登录？","","取消", "确认",
                        new ConfirmMsgDialog.CallBack() {
                    @Override
                    public void onConfirm() {
                        // Clears the login first so that initView, seeing a guest, hides the user
                        // rows and resets the name, avatar and counts.
                        UserUtil.logout();
                        // The explicit fragment field is needed because onClick's parameter named
                        // view shadows it.
                        initView(MyFragment.this.view);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.to_edit:
                doEditNickName();
                break;

            //代理人

            case R.id.agent_update:
                intent = new Intent();
                intent.setClass(getContext(), AgentListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ((MainActivity)getActivity()).intentTo(intent);
                break;
            case R.id.get_cash:
                intent = new Intent();
                intent.setClass(getContext(), GetCashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ((MainActivity)getActivity()).intentTo(intent);
                break;
            case R.id.my_cash_detail:
                intent = new Intent();
                intent.setClass(getContext(), incomeListActivity.class);
                // Passes the balance from the last profile answer, so it may be older than the
                // server's value.
                intent.putExtra(incomeListActivity.EXTRA_INCOME,ucim.incomeBalance);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ((MainActivity)getActivity()).intentTo(intent);
                break;
            case R.id.goods_stock_detail:
                intent = new Intent();
                intent.setClass(getContext(), StockListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ((MainActivity)getActivity()).intentTo(intent);
                break;
            case R.id.my_team:
                intent = new Intent();
                intent.setClass(getContext(), MyTeamListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ((MainActivity)getActivity()).intentTo(intent);
                break;
            case R.id.stock_buy:
                intent = new Intent();
                intent.setClass(getContext(), AgentUpdateActivity.class);
                // Passes the current role, which is 0 if no profile has arrived yet.
                intent.putExtra(AgentUpdateActivity.EXTRA_ROLE,ucim.role);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ((MainActivity)getActivity()).intentTo(intent);
                break;
        }
    }

    /**
     * Login is the only screen opened with intentFromBottom rather than intentTo.
     */
    private void jumptoLogin(){
        Intent intent = new Intent();
        intent.setClass(getContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ((MainActivity)getActivity()).intentFromBottom(intent);
    }
}

/*
 * Shows the signed-in user's orders, either their own or their team's, filtered by one of four
 * status tabs, and a login prompt when nobody is signed in. Each resume runs initView, which wires
 * the views, and then, if signed in, getList(curTab) moves the tab underline through translate and
 * asks the server through getData. A successful answer replaces ogimList, and dataInflate switches
 * between the list and the empty view. LVAdapter draws rows straight from ogimList. The click
 * handler, the request and the adapter all share isMyOrder and curTab, so initView must run before
 * any getList call, because it looks up tabDividerV and listView.
 */
package com.quabevia.gpyj.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.AppRunData;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.OrderGoodsInfoModel;
import com.quabevia.gpyj.model.OrderStatusMap;
import com.quabevia.gpyj.ui.main.LoginActivity;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.my.OrderDetailActivity;
import com.quabevia.gpyj.ui.widget.LoadingProgressDialog;
import com.quabevia.gpyj.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ImageLoadUtil;
import com.kr.util.StringUtil;
import com.kr.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//我的订单
public class OrderFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ListView listView;
    /**
     * getData replaces this with a new list rather than filling it, so it is never null. The
     * adapter reads the field on every call, which is why notifyDataSetChanged sees the new list.
     */
    private List<OrderGoodsInfoModel> ogimList = new ArrayList<OrderGoodsInfoModel>();
    private View noOrderV;
    private LVAdapter lvAdpt = new LVAdapter();
    /**
     * Selected status tab, from 1 to 4. It is the status value sent to the server and also the
     * divider's slot, and translate uses it as the animation's start point.
     */
    private int curTab = 1;
    private View tabDividerV;
    /**
     * Pixel width of the whole tab row, which is the screen width minus tabMargin on each side.
     * The divider is a quarter of it.
     */
    private int tabWidth;
    private int tabMargin;
    private boolean isMyOrder = true;   //是我的订单还是团队订单

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_list, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from LoginActivity after signing in turns the login
        // prompt into the order area.
        initView();
        if (UserUtil.isLogin()) {
            // Reloads the current tab on each resume, so the list is refreshed whenever the page
            // is shown again.
            getList(curTab);
        }
    }

    private void initView() {
        if (!UserUtil.isLogin()) {
            view.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
            view.findViewById(R.id.order_area).setVisibility(View.GONE);
            view.findViewById(R.id.to_login).setOnClickListener(this);
            // When signed out, the tab views and list are not looked up, so tabDividerV and
            // listView stay unset. No tab listeners are attached, so getList cannot be reached
            // from the tabs.
            return;
        } else {
            view.findViewById(R.id.no_content).setVisibility(View.GONE);
            view.findViewById(R.id.order_area).setVisibility(View.VISIBLE);
            view.findViewById(R.id.my_order).setOnClickListener(this);
            view.findViewById(R.id.team_order).setOnClickListener(this);
            view.findViewById(R.id.all_order).setOnClickListener(this);
            view.findViewById(R.id.wait_send).setOnClickListener(this);
            view.findViewById(R.id.wait_recieve).setOnClickListener(this);
            view.findViewById(R.id.return_goods).setOnClickListener(this);
            noOrderV = view.findViewById(R.id.no_order);
            listView = view.findViewById(R.id.listview);
            listView.setAdapter(lvAdpt);
            tabDividerV = view.findViewById(R.id.tab_divider);
            // Changing llp.width on the existing params object sets the divider to one tab's
            // width. For example, a 1080 px screen with a 75 px margin gives tabWidth 930 and a
            // 232 px divider, because of integer division.
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tabDividerV.getLayoutParams();
            tabMargin = getResources().getDimensionPixelSize(R.dimen.dp_25);
            tabWidth = AppRunData.SCREEN_WIDTH - tabMargin * 2;
            llp.width = tabWidth / 4;
        }
    }

    /**
     * Pink marks the active source: my_order when isMyOrder is true, team_order otherwise.
     */
    private void changeTypeColor() {
        TextView type1 = view.findViewById(R.id.my_order);
        TextView type2 = view.findViewById(R.id.team_order);
        if (isMyOrder) {
            type1.setTextColor(getResources().getColor(R.color.colorPink));
            type2.setTextColor(getResources().getColor(R.color.textColorBlack));
        } else {
            type1.setTextColor(getResources().getColor(R.color.textColorBlack));
            type2.setTextColor(getResources().getColor(R.color.colorPink));
        }
    }

    /**
     * All four tabs are reset to black first, then only the chosen one turns pink. Any value
     * outside 1 to 3, including 4, falls to the default branch and highlights the return_goods
     * tab.
     */
    private void changeTabColor(int which) {
        TextView allV = view.findViewById(R.id.all_order);
        TextView waitSendV = view.findViewById(R.id.wait_send);
        TextView waitRecieveV = view.findViewById(R.id.wait_recieve);
        TextView sendedV = view.findViewById(R.id.return_goods);
        allV.setTextColor(getResources().getColor(R.color.textColorBlack));
        waitSendV.setTextColor(getResources().getColor(R.color.textColorBlack));
        waitRecieveV.setTextColor(getResources().getColor(R.color.textColorBlack));
        sendedV.setTextColor(getResources().getColor(R.color.textColorBlack));
        switch (which) {
            case 1:
                allV.setTextColor(getResources().getColor(R.color.colorPink));
                break;
            case 2:
                waitSendV.setTextColor(getResources().getColor(R.color.colorPink));
                break;
            case 3:
                waitRecieveV.setTextColor(getResources().getColor(R.color.colorPink));
                break;
            case 4:
            default:
                sendedV.setTextColor(getResources().getColor(R.color.colorPink));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_login:
                Intent intent = new Intent();
                intent.setClass(getContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ((MainActivity) getActivity()).intentFromBottom(intent);
                break;
            case R.id.my_order:
                // Tapping the source that is already active does nothing. Switching it reloads the
                // same status tab from the other endpoint, because getData picks its URL from
                // isMyOrder.
                if (isMyOrder) {
                    break;
                } else {
                    isMyOrder = true;
                    // getList(curTab) calls translate with equal from and to positions, so the
                    // divider does not move and only the data changes.
                    getList(curTab);
                    changeTypeColor();
                }
                break;
            case R.id.team_order:
                if (!isMyOrder) {
                    break;
                } else {
                    isMyOrder = false;
                    getList(curTab);
                    changeTypeColor();
                }
                break;
            case R.id.all_order:
                getList(1);
                break;
            case R.id.wait_send:
                getList(2);
                break;
            case R.id.wait_recieve:
                getList(3);
                break;
            case R.id.return_goods:
                getList(4);
                break;
            case R.id.item_container:
                // Only own orders open a detail page. Tapping a team order row does nothing.
                if (!isMyOrder) {
                    break;
                }
                // The tag is the row's order, which getView sets again on every bind, so a
                // recycled row always carries its current model.
                OrderGoodsInfoModel oModel = (OrderGoodsInfoModel) v.getTag();
                intent = new Intent(getContext(), OrderDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(OrderDetailActivity.EXTRA_ORDERID, oModel.orderId);
                ((MainActivity) getActivity()).intentTo(intent);
                break;
        }
    }

    class LVAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows ogimList, so after getData swaps the list a single notify
            // redraws the rows.
            return ogimList.size();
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
            Hold vh;
            OrderGoodsInfoModel model = ogimList.get(position);
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.fragment_order_list_item, null);
                vh = new Hold();
                vh.orderNoTV = convertView.findViewById(R.id.order_no);
                vh.orderStatusTV = convertView.findViewById(R.id.order_status);
                vh.goodsCntSumTV = convertView.findViewById(R.id.goods_cnt_sum);
                vh.goodsAmountTV = convertView.findViewById(R.id.goods_amount);
                vh.buyTimeTV = convertView.findViewById(R.id.buy_time);
                vh.containerll = convertView.findViewById(R.id.item_container);
                vh.userImgIV = convertView.findViewById(R.id.user_img);
                vh.userNameTV = convertView.findViewById(R.id.userName);
                vh.phoneTV = convertView.findViewById(R.id.phone);
                vh.wfpTV = convertView.findViewById(R.id.wfp);
                vh.incomeTV = convertView.findViewById(R.id.money);
                vh.teamArea = convertView.findViewById(R.id.team_info_area);
                vh.incomeArea = convertView.findViewById(R.id.income_info_area);
                // The holder is stored on the row root. The order model is stored separately on
                // item_container, so the two tags never collide.
                convertView.setTag(vh);
                View containerv = convertView.findViewById(R.id.item_container);
                containerv.setOnClickListener(OrderFragment.this);
                containerv.setTag(model);
            } else {
                vh = (Hold) convertView.getTag();
            }
            // Recycled rows still hold the goods views of their previous order, so they are cleared
            // before this order's goods are added again, also when this order has none.
            vh.containerll.removeAllViews();
            vh.containerll.setTag(model);
            if (model.ordersGoodsInfoList != null) {
                for (OrderGoodsInfoModel.OrdersGoodsInfoListEntity it : model.ordersGoodsInfoList) {
                    View goodsV = View.inflate(getContext(), R.layout.goods_item, null);
                    vh.containerll.addView(goodsV);
                    ImageView imgiv = goodsV.findViewById(R.id.goods_img);
                    ImageLoadUtil.loadImage(it.goodsImg, imgiv, R.drawable.loading);
                    ((TextView) goodsV.findViewById(R.id.goods_name)).setText(it.goodsName);
                    ((TextView) goodsV.findViewById(R.id.goods_price)).setText("¥ " + it.unitPrice);
                    ((TextView) goodsV.findViewById(R.id.goods_specs)).setText("规格：" + it.goodsProName);
                    ((TextView) goodsV.findViewById(R.id.goods_count)).setText(it.goodsNumber + "");
                }
            }
            vh.orderNoTV.setText("订单号：" + model.orderId);
            // The trailing empty string turns whatever getNameByStatus returns into text for
            // setText.
            vh.orderStatusTV.setText(OrderStatusMap.getNameByStatus(model.ordersStatus) + "");
            vh.goodsCntSumTV.setText("共" + model.goodsNumbers + "件商品  共计：");
            vh.goodsAmountTV.setText("¥ " + model.totalSellPrice);
            vh.buyTimeTV.setText(model.buyTime);

            // Rows are recycled between modes, so each branch sets the team and income areas'
            // visibility explicitly. Otherwise a row drawn in team mode could keep those areas
            // visible in my-order mode.
            if (isMyOrder) {
                vh.teamArea.setVisibility(View.GONE);
                vh.incomeArea.setVisibility(View.GONE);
            } else {
                vh.teamArea.setVisibility(View.VISIBLE);
                vh.incomeArea.setVisibility(View.VISIBLE);
                ImageLoadUtil.loadCirImage(model.headImgUrl, vh.userImgIV, R.drawable.default_user_header, getResources().getDimensionPixelSize(R.dimen.dp_20));
                vh.userNameTV.setText(" " + model.nickName + " 购买");
                vh.phoneTV.setText(model.phone);
                // Three income cases are handled. An empty incomeStatus hides the wfp marker and
                // shows "无" in grey. A value of "0" shows the marker. Any other value hides the
                // marker. In both non-empty cases the incomeMoney amount is shown in pink.
                if (StringUtil.isEmpty(model.incomeStatus)) {
                    vh.wfpTV.setVisibility(View.GONE);
                    vh.incomeTV.setText("无");
                    vh.incomeTV.setTextColor(getResources().getColor(R.color.textColorGrey));
                } else {
                    if ("0".equals(model.incomeStatus)) {
                        vh.wfpTV.setVisibility(View.VISIBLE);
                    } else {
                        vh.wfpTV.setVisibility(View.GONE);
                    }
                    vh.incomeTV.setText(model.incomeMoney);
                    vh.incomeTV.setTextColor(getResources().getColor(R.color.colorPink));
                }
            }

            return convertView;
        }

        class Hold {
            TextView orderNoTV;
            TextView orderStatusTV;
            TextView goodsCntSumTV;
            TextView goodsAmountTV;
            TextView buyTimeTV;
            LinearLayout containerll;
            ImageView userImgIV;
            TextView userNameTV;
            TextView phoneTV;
            TextView wfpTV;
            TextView incomeTV;
            View teamArea;
            View incomeArea;
        }
    }

    /**
     * The divider moves and the highlight changes right away, before the request finishes, so the
     * tab reflects the tap even if the request fails.
     */
    private void getList(int status) {
        translate(status);
        getData(status);
    }

    private void getData(int status) {
        // isMyOrder chooses between the personal and the team order endpoints. Both take the same
        // status parameter.
        String url = isMyOrder ? "https://api.shop.example/gpyj-api/api/orders/selectOrdersList"
                : "https://api.shop.example/gpyj-api/api/orders/selectTeamOrdersList";
        // The dialog is dismissed on every answer and on a failure.
        final LoadingProgressDialog lpd = LoadingProgressDialog.show(getContext(), "", true);
        HttpEncryptRequestParams params = new HttpEncryptRequestParams();
        // status is curTab's numbering, from 1 to 4, sent unchanged.
        params.put("status", status);
        HttpRequest.get(url, params, new HttpCallBack() {
            @Override
            public void onFailure() {
                // On failure the previous ogimList and list view stay as they were. Only a timeout
                // toast is shown.
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                lpd.dismiss();
            }

            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    // This local status holds the response code, not the tab number from the
                    // enclosing method. Zero means success.
                    int status = obj.getInt("code");
                    if (status == 0) {
                        Gson gson = new Gson();
                        String json_content = obj.getString("data");
                        ogimList = gson.fromJson(json_content, new TypeToken<List<OrderGoodsInfoModel>>() {
                        }.getType());
                        // A JSON null for data makes Gson return null. It is replaced with an
                        // empty list so dataInflate shows the no-order view instead of failing on
                        // size().
                        if (ogimList == null) ogimList = new ArrayList<>();
                        dataInflate();
                    } else {
                        // A non-zero code shows the server's msg text and leaves the old list on
                        // screen.
                        ToastUtil.shortShow(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A missing code, data or msg key ends up here, and the list is left
                    // unchanged.
                    e.printStackTrace();
                } finally {
                    // In finally, so the dialog closes on success, on an error code and on a JSON
                    // error alike.
                    lpd.dismiss();
                }
            }
        });
    }

    private void dataInflate() {
        // notifyDataSetChanged is only called when there are rows. When the list is empty, the
        // ListView is hidden instead, and the next non-empty load redraws it.
        if (ogimList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            noOrderV.setVisibility(View.GONE);
            lvAdpt.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            noOrderV.setVisibility(View.VISIBLE);
        }
    }

    public void translate(int to) {
        changeTabColor(to);
        // Offsets are fractions of tabWidth measured from the divider's laid-out position in the
        // first slot. For example, moving from tab 1 to tab 3 with tabWidth 930 animates from 0 to
        // 0.5 × 930 = 465 px.
        float pfx = (curTab - 1) / 4f;
        float ptx = (to - 1) / 4f;
        TranslateAnimation anim = new TranslateAnimation(pfx * tabWidth, ptx * tabWidth, 0, 0);
        anim.setDuration(300);
        // fillAfter keeps the divider at the end offset after the 300 ms animation. The next call
        // starts from the old curTab's offset, so the movement continues from where the divider
        // now appears.
        anim.setFillAfter(true);
        tabDividerV.startAnimation(anim);
        // curTab is updated only after the animation is built, because the start offset needs the
        // old value.
        curTab = to;
    }

}

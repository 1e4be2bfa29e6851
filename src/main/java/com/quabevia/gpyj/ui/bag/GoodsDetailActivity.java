/*
 * Shows one product's detail screen. onCreate and onNewIntent both read the product id and name
 * from the intent, reset the views through initView, and then fetch the detail with getData. A
 * successful reply is parsed into gdm and drawn by dataInflate. dataInflate clears and rebuilds
 * the list header, tag labels, page dots and carousel, so a repeated load replaces views rather
 * than stacking them. Both inner adapters read gdm when they run, so they show whatever detail was
 * parsed last. Clicks drive a buy-now panel whose quantity in buyCnt feeds gotoBuy, plus
 * add-to-cart and the kefu action.
 */
package com.quabevia.gpyj.ui.bag;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.AppRunData;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.BagItemModel;
import com.quabevia.gpyj.model.GoodsDetailModel;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.main.LoginActivity;
import com.quabevia.gpyj.util.QiyuUtil;
import com.quabevia.gpyj.util.UserUtil;
import com.google.gson.Gson;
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

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts as a fresh model and is replaced by each successful parse; both adapters and gotoBuy
     * read this field when they run.
     */
    private GoodsDetailModel gdm = new GoodsDetailModel();
    /**
     * Kept so that dataInflate can detach the previous header from the list before it attaches a
     * new one on reload.
     */
    private View listHeader;
    /**
     * Holds one dot per carousel image, index-aligned with gdm.swiperImgs; onPageSelected
     * highlights the dot that matches the folded page.
     */
    private ImageView[] indicatorIVs;
    private ViewPager imgsVP;
    private LinearLayout viewIndicatorLL;

    private View buyNowContainerV;
    /**
     * Holds the buy-now quantity; initView resets it to 1, and the minus button never lets it drop
     * below 1.
     */
    private int buyCnt = 1;
    private String goodsId = "";
    private String goodsName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail);
        // getStringExtra yields null when an extra is absent, which replaces the empty-string
        // defaults above.
        goodsId = getIntent().getStringExtra("gId");
        goodsName = getIntent().getStringExtra("gName");
        initView();
        getData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, which matters because addBag and gotoKefu read the id
        // from the intent again instead of from goodsId.
        setIntent(intent);
        goodsId = intent.getStringExtra("gId");
        goodsName = intent.getStringExtra("gName");
        // Re-running initView hides the panel and resets the count to 1, so a product reached
        // while the panel was open starts fresh.
        initView();
        getData();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open buy-now panel, and leaves the screen only when the panel is
        // already hidden.
        if (buyNowContainerV.getVisibility() == View.VISIBLE) {
            buyNowContainerV.setVisibility(View.GONE);
        } else {
            closeActivity();
        }
    }

    /**
     * Runs on every create and every new intent: it rebinds the listeners, sets the title, hides
     * the panel and resets the quantity.
     */
    private void initView() {
        findViewById(R.id.to_back).setOnClickListener(this);
        TextView titleTV = findViewById(R.id.title);
        titleTV.setText(goodsName);
        findViewById(R.id.buy_now).setOnClickListener(this);
        findViewById(R.id.to_submit).setOnClickListener(this);
        findViewById(R.id.to_close).setOnClickListener(this);
        findViewById(R.id.minus).setOnClickListener(this);
        findViewById(R.id.plus).setOnClickListener(this);
        findViewById(R.id.buy_now_floor).setOnClickListener(this);
        findViewById(R.id.add_bag).setOnClickListener(this);
        findViewById(R.id.kefu).setOnClickListener(this);
        buyNowContainerV = findViewById(R.id.buy_now_container);
        buyNowContainerV.setVisibility(View.GONE);
        buyCnt = 1;
        ((TextView) findViewById(R.id.goods_count)).setText("" + buyCnt);
    }

    /**
     * Loads the detail for goodsId. On code 0 the data field is parsed with Gson and drawn;
     * otherwise the server msg is toasted. A JSONException is only logged, which leaves the screen
     * as it was.
     */
    private void getData() {
        HttpEncryptRequestParams httpParams = new HttpEncryptRequestParams();
        httpParams.put("gid", goodsId);
        HttpRequest.get("https://api.shop.example/shop-api/api/goods/goodsDetail", httpParams, new HttpCallBack() {

            @Override
            public void onSuccess(JSONObject headers) {
                try {
                    if (headers.getInt("code") == 0) {
                        Gson gson = new Gson();
                        String gsonStr = headers.getString("data");
                        // Assigned before drawing so the adapters created in dataInflate read this
                        // new model.
                        gdm = gson.fromJson(gsonStr, GoodsDetailModel.class);
                        dataInflate(gdm);
                    } else {
                        ToastUtil.shortShow(headers.getString("msg"));
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
            }
        });
    }

    /**
     * Fills the fixed fields first, then rebuilds every dynamic part of the list header; each
     * container is cleared first so a second load does not duplicate tags, dots or headers.
     */
    private void dataInflate(GoodsDetailModel gdm) {
        TextView tv = findViewById(R.id.goods_name);
        tv.setText(gdm.goodsName);

        tv = findViewById(R.id.goods_one_price);
        tv.setText("¥" + gdm.goodsSellPrice);
        tv = findViewById(R.id.goods_specs);
        tv.setText("规格：" + gdm.goodsSpecs);

        List<String> imgs = gdm.swiperImgs;
        // A product without carousel images shows the placeholder.
        ImageLoadUtil.loadImage(imgs.size() > 0 ? imgs.get(0) : null, (ImageView) findViewById(R.id.goods_img), R.drawable.loading);


        ListView lv = findViewById(R.id.lv_imgs);
        // On the first load listHeader is still null; on later loads this drops the old header so
        // that only one stays attached.
        lv.removeHeaderView(listHeader);
        listHeader = View.inflate(this, R.layout.goods_detail_header, null);
        lv.addHeaderView(listHeader);
        // Each load sets a fresh adapter whose row count is gdm.detailImgs.size().
        lv.setAdapter(new LVAdapter());

        tv = listHeader.findViewById(R.id.goods_des);
        tv.setText(gdm.goodsName);
        tv = listHeader.findViewById(R.id.goods_price);
        tv.setText("¥" + gdm.goodsSellPrice);
        tv = listHeader.findViewById(R.id.sell_count);
        tv.setText("月销:" + gdm.peopleBuyNumber + "件");

        LinearLayout ll = listHeader.findViewById(R.id.tabs);
        ll.removeAllViews();
        String[] strings;
        if (StringUtil.isNotEmpty(gdm.goodsTag)) {
            // Tags arrive as one @-separated string; for example "A@B" yields two labels, and an
            // empty tag string yields none.
            strings = gdm.goodsTag.split("@");
        } else {
            strings = new String[]{};
        }

        for (String s : strings) {
            tv = (TextView) View.inflate(this, R.layout.labels, null);
            tv.setText(s);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Sets a right margin so the labels are spaced apart in the row.
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_15);
            ll.addView(tv, params);
        }

        tv = listHeader.findViewById(R.id.param);
        tv.setText(gdm.goodsSpecs);

        // 加载indicator
        viewIndicatorLL = listHeader.findViewById(R.id.view_indicator);
        viewIndicatorLL.removeAllViews();
        // The array is sized to the image count, so an empty carousel gets no dots.
        indicatorIVs = new ImageView[gdm.swiperImgs.size()];
        for (int i = 0; i < indicatorIVs.length; i++) {
            int c = getResources().getDimensionPixelSize(R.dimen.dp_8);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(c, c);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            indicatorIVs[i] = imageView;
            // The first dot starts focused, which matches the initial page chosen further down.
            if (0 == i) {
                indicatorIVs[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                indicatorIVs[i].setBackgroundResource(R.drawable.page_indicator);
            }
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(c, c);
            // A left margin of one dot width spaces the dots apart.
            params2.leftMargin = c;
            viewIndicatorLL.addView(imageView, params2);
        }

        imgsVP = listHeader.findViewById(R.id.vp_imgs);
        VPAdapter vpAdapter = new VPAdapter();
        imgsVP.setAdapter(vpAdapter);
        // Starts far into the virtual range so the user can also swipe backwards. The start is a
        // multiple of the image count, so it folds to image 0; for example, 3 images give 300000,
        // and 300000 % 3 = 0. With no images the start is 0.
        imgsVP.setCurrentItem(gdm.swiperImgs.size()*100000);
        // The adapter also listens for page changes so it can move the focused dot.
        imgsVP.addOnPageChangeListener(vpAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_back:
                closeActivity();
                break;
            case R.id.buy_now:
                // Opens the panel only for a logged-in user; any other user is sent to login
                // instead.
                if (!UserUtil.isLogin()) {
                    jumptoLogin();
                } else {
                    buyNowContainerV.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.buy_now_floor:
                buyNowContainerV.setVisibility(View.GONE);
                break;
            case R.id.to_submit:
                gotoBuy();
                break;
            case R.id.to_close:
                buyNowContainerV.setVisibility(View.GONE);
                break;
            case R.id.minus:
                // Never goes below 1: from 3 it becomes 2, and from 1 it stays 1.
                buyCnt = buyCnt > 1 ? buyCnt - 1 : 1;
                ((TextView) findViewById(R.id.goods_count)).setText("" + buyCnt);
                break;
            case R.id.plus:
                // Each press adds one, and the label is refreshed straight after.
                buyCnt = ++buyCnt;
                ((TextView) findViewById(R.id.goods_count)).setText("" + buyCnt);
                break;
            case R.id.add_bag:
                addBag();
                break;
            case R.id.kefu:
                gotoKefu();
                break;

        }
    }


    /**
     * Opens login through intentFromBottom; the flags bring an existing login screen to the front
     * instead of stacking a new one.
     */
    private void jumptoLogin() {
        Intent intent2 = new Intent();
        intent2.setClass(this, LoginActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intentFromBottom(intent2);
    }

    /**
     * Always sends a quantity of 1, whatever buyCnt is, and uses the id from the current intent.
     * The server code decides between the success toast and its own msg.
     */
    private void addBag() {
        HttpEncryptRequestParams httpParams = new HttpEncryptRequestParams();
        httpParams.put("gid", getIntent().getStringExtra("gId"));
        httpParams.put("buyNum", 1);

        HttpRequest.post("https://api.shop.example/shop-api/api/goods/addGoodsToCartItem", httpParams, new HttpCallBack() {

            @Override
            public void onSuccess(JSONObject headers) {
                try {
                    if (headers.getInt("code") == 0) {
                        ToastUtil.shortShow("已成功加入购物车");
                    } else {
                        ToastUtil.shortShow(headers.getString("msg"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
            }
        });
    }

    private void gotoKefu() {
        // Passes QiyuUtil.gotoKefu a text built from the product id and the value of
        // UserUtil.getDid.
        QiyuUtil.gotoKefu(getApplicationContext(), "安卓 商品id=" + getIntent().getStringExtra("gId") + "userId=" + UserUtil.getDid());
    }

    /**
     * Packs the current product and quantity into a one-item list for SubmitOrderActivity. The
     * image is the first carousel image, or empty text when there is none.
     */
    private void gotoBuy() {

        BagItemModel bim = new BagItemModel();
        bim.goodsName = gdm.goodsName;
        bim.buyNumber = buyCnt;
        bim.goodsImg = (gdm.swiperImgs != null && gdm.swiperImgs.size() > 0) ? gdm.swiperImgs.get(0) : "";
        bim.goodsSpecs = gdm.goodsSpecs;
        bim.goodsId = gdm.goodsId;
        bim.goodsPrice = gdm.goodsSellPrice;

        ArrayList<BagItemModel> list = new ArrayList<>();
        list.add(bim);

        Intent intent = new Intent(this, SubmitOrderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putParcelableArrayListExtra(SubmitOrderActivity.EXTRA_GOODS_LIST, list);
        intentTo(intent);
    }

    /**
     * Each row shows one of gdm.detailImgs at full screen width, and adjustViewBounds makes the
     * height follow the image's aspect ratio.
     */
    class LVAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gdm.detailImgs.size();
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
            // Recycled rows keep their earlier setup; only new rows get their size and scaling
            // set.
            if (convertView == null) {
                convertView = new ImageView(GoodsDetailActivity.this);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AppRunData.SCREEN_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((ImageView) convertView).setAdjustViewBounds(true);
                ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            String imgUrl = gdm.detailImgs.get(position).imgUrl;
            Log.e("" + position, imgUrl);
            ImageLoadUtil.loadImage(imgUrl, (ImageView) convertView, R.drawable.loading);
            return convertView;
        }
    }

    /**
     * Carousel that reports Integer.MAX_VALUE pages and folds each virtual position onto the real
     * image list. Without images it reports no pages, so the modulo never divides by zero.
     */
    class VPAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Folds the virtual position onto a real index; for example, with 3 images position
            // 300001 becomes 1.
            position = position % gdm.swiperImgs.size();
            ImageView imageView = new ImageView(GoodsDetailActivity.this);
            ImageLoadUtil.loadImage(gdm.swiperImgs.get(position), imageView, R.drawable.loading);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each page is a new ImageView that is added to the container and returned as its own
            // key, which isViewFromObject then compares by identity.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            position = position % gdm.swiperImgs.size();
            // The object removed here is the view that instantiateItem returned.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return gdm.swiperImgs.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void onPageSelected(int position) {
            // Uses the same folding as instantiateItem, so the focused dot follows the real image.
            int pos = position % indicatorIVs.length;
            for (int i = 0; i < indicatorIVs.length; i++) {
                if (i == pos) {
                    indicatorIVs[i].setBackgroundResource(R.drawable.page_indicator_focused);
                } else {
                    indicatorIVs[i].setBackgroundResource(R.drawable.page_indicator);
                }
            }
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
}

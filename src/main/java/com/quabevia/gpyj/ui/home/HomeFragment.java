/*
 * Builds the home tab: two income figures and a banner carousel with page dots, refreshed from the
 * home-page request on every resume. onResume calls getData, and a successful answer replaces
 * homeData and calls dataInflate. dataInflate fills the texts, rebuilds one dot per banner and
 * attaches a fresh VPAdapter that is both the pager's adapter and its page listener. Clicks on the
 * income areas and the ZitiActivity entry first require a login, then open the target screen
 * through the hosting MainActivity.
 */
package com.quabevia.gpyj.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.APPHomePage;
import com.quabevia.gpyj.ui.bag.ZitiActivity;
import com.quabevia.gpyj.ui.main.LoginActivity;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.quabevia.gpyj.ui.my.incomeListActivity;
import com.quabevia.gpyj.util.UserUtil;
import com.google.gson.Gson;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.ImageLoadUtil;
import com.kr.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView todayIncomeTxt;
    private TextView myIncomeTxt;
    private ViewPager goodsVP;
    private LinearLayout viewIndicatorLL;
    private ImageView[] indicatorIVs;
    /**
     * Starts as an empty model so the field is never null. dataInflate only runs after a
     * successful parse has replaced it.
     */
    private APPHomePage homeData = new APPHomePage();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        todayIncomeTxt = view.findViewById(R.id.today_income_txt);
        myIncomeTxt = view.findViewById(R.id.my_income_txt);
        goodsVP = view.findViewById(R.id.vp_goods);
        viewIndicatorLL = view.findViewById(R.id.view_indicator);
        view.findViewById(R.id.to_ziti).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.app_name);
        view.findViewById(R.id.to_back).setVisibility(View.GONE);
        Log.e("onCreate homefragment", "====");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the figures and banners refresh each time the tab comes back
        // into view.
        getData();
    }

    private void getData() {
        HttpRequest.get("https://api.shop.example/gpyj-api/api/app/appHomePage", new HttpEncryptRequestParams(),
                new HttpCallBack() {
                    @Override
                    public void onFailure() {
                        ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // Only code 0 updates the page. Other codes show the server's msg and
                            // keep the old data and views.
                            if (code == 0) {
                                Gson gson = new Gson();
                                String returnDataStr = response.getString("data");
                                homeData = gson.fromJson(returnDataStr, APPHomePage.class);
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

    private void dataInflate() {
        // The income areas become clickable only once data has been shown, so their clicks carry
        // loaded values rather than the empty starting homeData.
        view.findViewById(R.id.today_income).setOnClickListener(this);
        view.findViewById(R.id.my_income).setOnClickListener(this);

        todayIncomeTxt.setText("¥ " + homeData.todaySales);
        myIncomeTxt.setText("¥ " + homeData.userIncome);
        // Old dots are removed first because this runs again after each resume.
        viewIndicatorLL.removeAllViews();
        indicatorIVs = new ImageView[homeData.bannerList.size()];
        // The view's context and resources, since the answer may arrive after the fragment has
        // left its activity.
        for (int i = 0; i < indicatorIVs.length; i++) {
            int indicatorSize = view.getResources().getDimensionPixelSize(R.dimen.dp_5);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(indicatorSize, indicatorSize);
            ImageView imageView = new ImageView(view.getContext());
            imageView.setLayoutParams(lp);
            indicatorIVs[i] = imageView;
            // The first dot starts focused to match the starting page, whose banner index is 0.
            if (i == 0) {
                indicatorIVs[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                indicatorIVs[i].setBackgroundResource(R.drawable.page_indicator);
            }
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            llp.leftMargin = view.getResources().getDimensionPixelSize(R.dimen.dp_10);
            viewIndicatorLL.addView(imageView, llp);
        }
        VPAdapter adapter = new VPAdapter();
        goodsVP.setAdapter(adapter);
        // Starts deep inside the Integer.MAX_VALUE range so the user can also swipe left. The
        // start is a multiple of the banner count, so it maps to banner 0. Example: 3 banners give
        // page 300000, and 300000 % 3 = 0.
        goodsVP.setCurrentItem(homeData.bannerList.size() * 100000);
        // This runs on every resume, so the previous adapter's listener is removed first.
        goodsVP.clearOnPageChangeListeners();
        goodsVP.addOnPageChangeListener(adapter);
    }

    @Override
    public void onClick(View v) {
        // Every handled click first needs a login. A logged-out user is sent to LoginActivity
        // through MainActivity.intentFromBottom, and nothing else happens. The host activity must
        // be a MainActivity because getActivity is cast to it.
        if (!UserUtil.isLogin()) {
            Intent i = new Intent();
            i.setClass(getContext(), LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((MainActivity) getActivity()).intentFromBottom(i);
            return;
        }
        switch (v.getId()) {
            case R.id.my_income:
                Intent i0 = new Intent();
                i0.setClass(getContext(), incomeListActivity.class);
                i0.putExtra(incomeListActivity.EXTRA_INCOME,homeData.userIncome);
                i0.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ((MainActivity) getActivity()).intentTo(i0);
                break;
            case R.id.to_ziti:
                Intent i1 = new Intent(getActivity(), ZitiActivity.class);
                i1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ((MainActivity) getActivity()).intentTo(i1);
                break;
            case R.id.today_income:
                Intent i2 = new Intent();
                i2.setClass(getContext(), TodayIncomeActivity.class);
                i2.putExtra("income",homeData.userIncome);
                i2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ((MainActivity) getActivity()).intentTo(i2);
                break;
        }
    }

    /**
     * A single instance is both the page source and the page listener. Each load makes a new one,
     * bound to the homeData of that moment.
     */
    class VPAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        // The data this adapter's pages were made from; a reload replaces homeData before the old
        // adapter destroys its pages.
        final APPHomePage pageData = homeData;

        @Override
        public int getCount() {
            // endless carousel, but only when there is something to show
            return pageData.bannerList.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Maps the huge pager position onto a banner by remainder: with 3 banners, position
            // 300004 shows banner 1. Each page is a new ImageView, added to the container and
            // returned as its own key, which isViewFromObject compares against.
            final int p = position % pageData.bannerList.size();
            APPHomePage.BannerListEntity bim = pageData.bannerList.get(p);
            ImageView iv = new ImageView(getContext());
            ImageLoadUtil.loadImage(bim.bannerImg, iv, R.drawable.loading);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(iv);
            iv.setTag(bim);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, final int pos, Object object) {
            int p = pos % pageData.bannerList.size();
            // The page view is its own key, so removing it from the container is all the cleanup a
            // page needs.
            container.removeView((View) object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // indicatorIVs holds one dot per banner of the latest load, so the same remainder that
            // picks the page also picks its dot. Every other dot is reset to the plain image.
            int p = position % indicatorIVs.length;
            for (int i = 0; i < indicatorIVs.length; i++) {
                if (i == p) {
                    indicatorIVs[i].setBackgroundResource(R.drawable.page_indicator_focused);
                } else {
                    indicatorIVs[i].setBackgroundResource(R.drawable.page_indicator);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}

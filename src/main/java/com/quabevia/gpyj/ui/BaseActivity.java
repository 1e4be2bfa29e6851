/*
 * Base screen class that gives every activity extending it shared setup and navigation. onCreate
 * locks portrait, switches to dark status-bar icons on API 23 and up, initializes AppRunData and
 * adds a weak reference to itself to AppRunData.ACTIVITY_LIST, which onDestroy removes again.
 * onResume and onPause keep AppRunData.IS_FORECEGROUND in step with whether a screen is in front.
 * The close and intent helpers pair finish or startActivity with a matching slide animation and
 * hide the soft keyboard. On MainActivity, back needs two presses within three seconds; on any
 * other screen it closes the screen.
 */
package com.quabevia.gpyj.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.AppRunData;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.ui.main.MainActivity;
import com.kr.util.AppUtil;
import com.kr.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 作用：基础Activity
 */

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    private long firstimePressBack = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//更改状态栏图标、文字颜色
        }
        //手机的屏幕方向为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 初始化参数
        AppRunData.init(this);
        //将本activity加入到List中
        WeakReference<Activity> wr1 = new WeakReference<>(this);
        // A weak reference lets the list point at this screen without keeping it in memory after
        // it is destroyed; onDestroy takes the entry out again.
        AppRunData.ACTIVITY_LIST.add(wr1);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Values are whole megabytes because of integer division: a maximum of 268435456 bytes
        // logs as max:256, and any remainder under 1 MB is dropped.
        String msg = "max:" + Runtime.getRuntime().maxMemory() / 1024 / 1024 + " total:" + Runtime.getRuntime()
                                                                                                   .totalMemory() /
                1024 / 1024 + " free:" + Runtime.getRuntime().freeMemory() / 1024 / 1024 + " ";
        Log.e("Memory",msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When one screen opens another, this onPause runs before the new screen's onResume, so
        // the flag ends up true again; it stays false when no screen of the app resumes
        // afterwards.
        AppRunData.IS_FORECEGROUND = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppRunData.IS_FORECEGROUND = true;

    }

    /**
     * 关闭当前页面，从左边进来
     */
    public void closeActivity() {
        finish();
        // 闭合动画
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
        // 隐藏软键盘
        AppUtil.hideKeywordMethod(this);
    }

    /**
     * 关闭当前页面，从上面进来
     */
    public void closeActivityFromTop() {
        finish();
        // 闭合动画
        overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_from_bottom);
        // 隐藏软键盘
        AppUtil.hideKeywordMethod(this);
    }

    /**
     * 关闭当前页面并跳转动画
     */
    public void closeTo(Intent data) {
        // 结束当前页面
        finish();
        // 隐藏软键盘
        AppUtil.hideKeywordMethod(this);
        // 跳转页面
        startActivity(data);
        // 页面跳转动画
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
    }

    /**
     * 从右边进
     */
    public void intentTo(Intent data) {
        // 隐藏软键盘
        AppUtil.hideKeywordMethod(this);
        // 跳转页面
        startActivity(data);
        // 页面跳转动画
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
    }

    /**
     * 从右边进
     */
    public void intentToResult(Intent data, int flag) {
        // 隐藏软键盘
        AppUtil.hideKeywordMethod(this);
        // 跳转页面
        startActivityForResult(data, flag);
        // 页面跳转动画
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
    }

    /**
     * 关闭当前页面，页面从下面进来
     */
    public void topCloseActivity() {
        finish();
        // 闭合动画
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top);
        // 隐藏软键盘
        AppUtil.hideKeywordMethod(this);
    }

    /**
     * 从下边进
     */
    public void intentFromBottom(Intent data) {
        // 隐藏软键盘
        AppUtil.hideKeywordMethod(this);
        // 跳转页面
        startActivity(data);
        // 页面跳转动画
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top);
    }


    @Override
    public void onBackPressed() {
        Class<?> cls =getClass();
        if (cls == MainActivity.class) {
            // firstimePressBack starts at 0, so the first press always shows the toast and records
            // the time. A second press 2000 ms later gives 2000, which is not above 3000, so it
            // exits; a press 3500 ms later shows the toast again and restarts the window. A gap of
            // exactly 3000 ms exits.
            if (System.currentTimeMillis() - firstimePressBack>3000){

                ToastUtil.shortShow(Messages.EXIT_ON_BACK);
                firstimePressBack = System.currentTimeMillis();

            }else{
                AppRunData.IS_FORECEGROUND = false;
                AppUtil.KillUnusedActivity();
            }
        }else{
            closeActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Walks from the end so removing index i does not shift entries still to be visited;
        // entries whose screen was already collected are left in place.
        int activitysize = AppRunData.ACTIVITY_LIST.size() - 1;
        for (int i = activitysize; i >= 0; i--) {
            Activity a = AppRunData.ACTIVITY_LIST.get(i).get();
            if (a == this) {
                AppRunData.ACTIVITY_LIST.remove(i);
            }
        }
    }

}

package com.kr.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.kr.common.appData.AppDataFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppUtil {

    public static Context getContext() {
        return AppDataFactory.getAppData().getContext();
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeywordMethod(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 结束所有存活的activity（退出程序）
     */
    public static void KillUnusedActivity() {
        // A copy, since each activity removes itself from the list when destroyed.
        List<WeakReference<Activity>> list = new ArrayList<>(AppDataFactory.getAppData().getAllActivity());
        for (WeakReference<Activity> ref : list) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

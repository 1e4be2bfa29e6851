/*
 * Shows the splash layout, then posts a delayed MAIN message to SplashHandler. When the message
 * arrives, jumptoMain finishes the splash and opens MainActivity. onDestroy removes the message if
 * it has not fired yet.
 */
package com.quabevia.gpyj.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.ui.BaseActivity;

public class SplashActivity extends BaseActivity {


    private static final int GUIDE = 100;

    private static final int MAIN = 3002;
    
    SplashHandler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_splash);
        mHandler = new SplashHandler();
        // The only message sent; after 3002 ms the handler routes it to jumptoMain.
        mHandler.sendEmptyMessageDelayed(MAIN, 3002L);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early, e.g. with back, cancels the pending jump to the main screen.
        mHandler.removeMessages(MAIN);
    }

    private void jumptoMain() {
        // Finishing first keeps the splash off the back stack, so back from MainActivity does not
        // return here.
        finish();
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentTo(intent);
    }
    
    class SplashHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MAIN:
                    jumptoMain();
                    break;                
            }
        }
    }

    
}

/*
 * Hosts a WebView for the url passed in the intent, with a title bar that follows the page title
 * and a back button. Page links stay in the same view, and tel: links go through a confirm dialog
 * to the dialer. Script alerts use AlertMsgDialog, and a loading dialog shows while pages load.
 * Scripts can call the share methods of JsInterface under the name SGJ.
 */
package com.quabevia.gpyj.ui.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.main.MainActivity;

public class WebviewActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra keys; EXTRA_FROM with the value "push" changes where back leads.
     */
    public static String EXTRA_URL = "url";
    public static String EXTRA_FROM = "from";
    public static String EXTRA_WITH_UAID = "uaid";
    private TextView title;
    private WebView webView;
    private String url = "";
    private LoadingProgressDialog loadingDialog;
    String goodsFrom = "";
    private boolean withUAID = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        goodsFrom = getIntent().getStringExtra(EXTRA_FROM);
        url = getIntent().getStringExtra(EXTRA_URL);
        withUAID = getIntent().getBooleanExtra(EXTRA_WITH_UAID, true);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading a blank page before destroy stops the content of the current page.
        webView.loadUrl("about:blank");
        webView.destroy();
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    private void initView(){
        findViewById(R.id.to_back).setOnClickListener(this);
        title = findViewById(R.id.title);
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        // The appended marker appears in the User-Agent header of every request this WebView
        // makes.
        webSettings.setUserAgentString(webSettings.getUserAgentString()+" gpyj");

        webSettings.setMediaPlaybackRequiresUserGesture(false);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new MyWebClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        if(withUAID && !TextUtils.isEmpty(url) && url.startsWith("http")){
        }
        webView.loadUrl(url);
        webView.addJavascriptInterface(new JsInterface(this), "SGJ");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.to_back:
                doBack();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history, and leaves the activity only when no history is left.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            doBack();
        }
    }

    private void doBack(){
        // When opened from a push, this passes closeTo an intent for MainActivity with SINGLE_TOP
        // and REORDER_TO_FRONT, which bring an existing instance forward rather than stacking a
        // new one; otherwise closeActivity runs.
        if("push".equals(getIntent().getStringExtra(WebviewActivity.EXTRA_FROM))) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            closeTo(intent);
        }else{
            closeActivity();
        }
    }

    public void callPhone(final String phoneNum){
        ConfirmMsgDialog.showDialog(WebviewActivity.this, "确认拨打："+phoneNum, "", "取消", "确认", new ConfirmMsgDialog.CallBack() {
            @Override
            public void onConfirm() {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent callintent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phoneNum);
                callintent.setData(data);
                startActivity(callintent);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    class MyWebChromeClient extends WebChromeClient{
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertMsgDialog.showDialog(WebviewActivity.this, message, new AlertMsgDialog.CallBack() {
                @Override
                public void onConfirm() {
                    result.confirm();
                }
            }).setOnCancelListener(dialog -> result.cancel());
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            WebviewActivity.this.title.setText(title);
        }
    }

    class MyWebClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("url",url);
            // Every url is handled here and true is returned. So http and https pages load in this
            // same view, tel: goes to callPhone, and any other scheme is not loaded.
            if(url!=null && url.startsWith("http")){
                view.loadUrl(url);
            }else if(url.startsWith("tel:")){
                // For "tel:123" the number passed on is "123".
                WebviewActivity.this.callPhone(url.replace("tel:", ""));
                Log.e("call:",url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // One dialog is created on the first page start and shown again on later ones; true
            // lets the back key cancel it.
            if(loadingDialog==null){
                loadingDialog = LoadingProgressDialog.show(WebviewActivity.this,"正在加载...",true);
            }else{
                loadingDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // hide rather than dismiss keeps the dialog for the next onPageStarted; onDestroy
            // dismisses it.
            if(loadingDialog!=null)
                loadingDialog.hide();
        }
    }
}

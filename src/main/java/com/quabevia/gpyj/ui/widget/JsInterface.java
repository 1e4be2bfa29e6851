package com.quabevia.gpyj.ui.widget;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class JsInterface {
	
	private Activity acContext = null;
	
	public JsInterface(Activity paramActivity)
	{
		acContext = paramActivity;
	}
	
	@JavascriptInterface
	public void share(String title,String content,String url,String img){
	}
	
	@JavascriptInterface
	public void shareToWXCircle(String title,String content,String url,String img){
	}
	
	@JavascriptInterface
	public void shareToWXFreind(String title,String content,String url,String img){
	}
}

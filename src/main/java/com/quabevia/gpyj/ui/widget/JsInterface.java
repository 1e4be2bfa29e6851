/*
 * Exposes share actions to page scripts. One opens the system share chooser. The other two send a
 * web page link through the WX open SDK, either to the timeline or to a chat. All of them run
 * against the activity given to the constructor.
 */
package com.quabevia.gpyj.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.kr.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class JsInterface {
	
	private Activity acContext = null;
	
	public JsInterface(Activity paramActivity)
	{
		acContext = paramActivity;
	}
	
	@JavascriptInterface
	public void share(String title,String content,String url,String img){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
		acContext.startActivity(Intent.createChooser(intent, title));
	}
	
	@JavascriptInterface
	public void shareToWXCircle(String title,String content,String url,String img){
		shareToWX(title, content, url, SendMessageToWX.Req.WXSceneTimeline);
	}
	
	@JavascriptInterface
	public void shareToWXFreind(String title,String content,String url,String img){
		shareToWX(title, content, url, SendMessageToWX.Req.WXSceneSession);
	}

	private void shareToWX(String title, String content, String url, int scene){
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.description = content;
		msg.mediaObject = new WXWebpageObject();
		msg.mediaObject.webpageUrl = url;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = scene;
		// When sendReq reports failure, a short toast is shown instead.
		if (!WXAPIFactory.createWXAPI(acContext, null).sendReq(req)) {
			// JS calls arrive on a background thread
			acContext.runOnUiThread(() -> ToastUtil.shortShow("请先安装微信"));
		}
	}
}

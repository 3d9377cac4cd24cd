/*
 * Registers the app with the WeChat SDK once per instance, then sends each shared web page as a
 * chat message through that registered API.
 */
package com.cyvelix.civ_ex.thirdparty;

import android.content.Context;

import com.cyvelix.civ_ex.config.Config;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享（微信开放平台SDK，app id为Config.WX_APP_ID）
 */
public class WxClient {
	private IWXAPI api;

	public WxClient(Context context) {
		// The third argument asks the SDK to check the WeChat app's signature.
		api = WXAPIFactory.createWXAPI(context, Config.WX_APP_ID, true);
		api.registerApp(Config.WX_APP_ID);
	}

	/**
	 * 把一个网页分享给微信好友：标题、描述和网页地址
	 */
	public void share(String title, String desc, String url) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A timestamp makes each request's transaction tag distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// WXSceneSession targets a single chat.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
